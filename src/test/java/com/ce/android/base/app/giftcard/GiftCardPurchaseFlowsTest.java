package com.ce.android.base.app.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GiftCardConfirmationActivity;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.OrderPaymentActivity;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The purchase flows: add value, buy a new card (both screens), add an existing card, cancel. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardPurchaseFlowsTest extends GiftCardTestBase {

    /** The view of the dialog or sheet that the screen shows (both use the amount dialog's tag). */
    private static View sheet(FragmentActivity screen) {
        // findFragmentByTag gives null when nothing is showing under that tag, and the cast and
        // call then throw.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(GiftCardPurchaseFragment.TAG)).requireView();
    }

    /**
     * Types an amount into the amount field and confirms it with OK; idle runs what the click
     * posted.
     */
    private static void typeAmount(FragmentActivity screen, String amount) {
        ((EditText) sheet(screen).findViewById(R.id.et_gift_card_amount)).setText(amount);
        sheet(screen).findViewById(R.id.btn_gift_card_amount_ok).performClick();
        idle();
    }

    private static void pickFirstAmount(FragmentActivity screen) {
        ((LinearLayout) sheet(screen).findViewById(R.id.gift_card_amounts)).getChildAt(0).performClick();
        idle();
    }

    /** Pays on the payment screen and hands its result back to the screen that asked for it. */
    private void pay(Activity screen) {
        OrderPaymentActivity payment = openForResult(screen, OrderPaymentActivity.class);
        ((EditText) payment.findViewById(R.id.et_payment_card_number)).setText("4111111111111111");
        payment.findViewById(R.id.btn_pay).performClick();
        returnResult(screen, payment);
    }

    private static void addCard(GiftCardViewActivity screen, String number, String pin) {
        screen.findViewById(R.id.gift_card_btn_add_card).performClick();
        idle();
        ((EditText) sheet(screen).findViewById(R.id.et_gift_card_number)).setText(number);
        ((EditText) sheet(screen).findViewById(R.id.et_gift_card_pin)).setText(pin);
        sheet(screen).findViewById(R.id.btn_add_gift_card_submit).performClick();
        idle();
    }

    @Test
    public void addValueOf25CreditsTheShownCard() {
        GiftCardViewActivity screen = openFromLauncher();
        screen.findViewById(R.id.btn_add_value).performClick();
        idle();
        // An amount of 600 is rejected in the field itself: the error is set and no payment screen
        // is started.
        typeAmount(screen, "600");
        assertNotNull(((EditText) sheet(screen).findViewById(R.id.et_gift_card_amount)).getError());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        typeAmount(screen, "25");
        OrderPaymentActivity payment = openForResult(screen, OrderPaymentActivity.class);
        assertEquals("Amount to pay: $25.00", text(payment, R.id.tv_payment_amount));
        ((EditText) payment.findViewById(R.id.et_payment_card_number)).setText("4111111111111111");
        payment.findViewById(R.id.btn_pay).performClick();
        returnResult(screen, payment);

        // 42.50, gc-1's balance before the test (see the cancel test), plus 25 gives 67.50, both
        // on screen and on the server.
        assertEquals("$67.50", text(screen, R.id.tv_balance_value));
        assertEquals("Your gift card has been updated.", dialogMessage());
        assertEquals("67.50", serverCard("gc-1").get("balance").getAsString());
    }

    @Test
    public void newCardEndsOnTheConfirmationAndTakesTheNextAddValue() {
        GiftCardViewActivity screen = openFromLauncher();
        screen.findViewById(R.id.btn_purchase).performClick();
        idle();
        pickFirstAmount(screen);
        pay(screen);

        // The confirmation is started for a result by the view screen, so its Done answer goes
        // back to it.
        GiftCardConfirmationActivity confirmation = openForResult(screen, GiftCardConfirmationActivity.class);
        JsonObject card = serverCard("gc-5");
        assertEquals("user-1001", card.get("owner").getAsString());
        assertEquals("10.00", card.get("balance").getAsString());
        // The screen shows the number in groups separated by spaces; with the spaces removed it
        // matches the server's cardIdentifier.
        assertEquals(card.get("cardIdentifier").getAsString(), text(screen, R.id.tv_card_no).replace(" ", ""));
        confirmation.findViewById(R.id.btn_done).performClick();
        returnResult(screen, confirmation);
        // Null means no toast at all, so neither the cancel toast nor any other appeared after
        // Done.
        assertNull(ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_add_value).performClick();
        idle();
        pickFirstAmount(screen);
        // The next add value targets gc-5, so the new card became the shown one.
        assertEquals("gc-5", shadowOf(screen).peekNextStartedActivityForResult().intent.getStringExtra("gift_card_identifier"));
    }

    @Test
    public void userWithoutCardsBuysOneOnThePurchaseScreen() {
        // Clears every card's owner so that the user has none. The view screen then starts the
        // purchase screen by itself.
        for (JsonElement card : StandInServer.get().list("giftCards")) {
            card.getAsJsonObject().add("owner", JsonNull.INSTANCE);
        }
        GiftCardViewActivity viewScreen = openFromLauncher();
        GiftCardPurchaseActivity screen = open(shadowOf(viewScreen).getNextStartedActivity(), GiftCardPurchaseActivity.class);
        screen.findViewById(R.id.btn_purchase).performClick();
        idle();
        typeAmount(screen, "40");
        pay(screen);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GiftCardConfirmationActivity.class.getName(), next.getComponent().getClassName());
        // The purchase screen closes as it starts the confirmation, rather than waiting for a
        // result.
        assertTrue(screen.isFinishing());
        JsonObject card = serverCard("gc-5");
        assertEquals("user-1001", card.get("owner").getAsString());
        assertEquals("40.00", card.get("balance").getAsString());
        assertTrue(card.get("isDefault").getAsBoolean());
    }

    @Test
    public void existingCardIsAddedWithItsPinOnly() {
        GiftCardViewActivity screen = openFromLauncher();
        // An empty PIN and a wrong PIN both give the same message. The shown card stays the old
        // one and gc-3 stays without an owner.
        addCard(screen, "6006497777888899", "");
        assertEquals("The card number or PIN is not valid.", dialogMessage());
        addCard(screen, "6006497777888899", "1111");
        assertEquals("The card number or PIN is not valid.", dialogMessage());
        assertEquals("6006 4912 3456 7890", text(screen, R.id.tv_card_no));
        assertTrue(serverCard("gc-3").get("owner").isJsonNull());

        // The right PIN adds gc-3 for the user, makes it the default card and shows it with its
        // 30.00 balance.
        addCard(screen, "6006497777888899", "4321");
        assertEquals("6006 4977 7788 8899", text(screen, R.id.tv_card_no));
        assertEquals("$30.00", text(screen, R.id.tv_balance_value));
        assertEquals("user-1001", serverCard("gc-3").get("owner").getAsString());
        assertTrue(serverCard("gc-3").get("isDefault").getAsBoolean());
    }

    @Test
    public void backingOutOfPaymentShowsTheCancelledToast() {
        GiftCardViewActivity screen = openFromLauncher();
        screen.findViewById(R.id.btn_add_value).performClick();
        idle();
        pickFirstAmount(screen);
        OrderPaymentActivity payment = openForResult(screen, OrderPaymentActivity.class);
        // Backing out of payment returns no payment; the balance stays at its starting 42.50.
        payment.onBackPressed();
        returnResult(screen, payment);

        assertEquals("Payment cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("42.50", serverCard("gc-1").get("balance").getAsString());
    }

    @Test
    public void purchaseScreenButtonsFollowConfigAndBrand() {
        // An explicit intent, not one started by another screen, so open's class check passes by
        // construction.
        Intent intent = new Intent(IncentivioAplication.getContext(), GiftCardPurchaseActivity.class);
        GiftCardPurchaseActivity plain = open(intent, GiftCardPurchaseActivity.class);
        assertEquals("Buy a gift card or add one you already have.", text(plain, R.id.tv_label_config));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.btn_purchase).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.btn_purchase_horizontal_view).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.btn_add_card).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.gift_card_btn_add_card).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.btn_close).getVisibility());

        // Set before the second open, because the purchase screen reads the brand as it is
        // created.
        ReflectionHelpers.setField(IncentivioAplication.getIncentivioAplicationInstance(), "brand", new BrandProperties() {
            @Override
            public boolean isSendAGiftCardHorizontalViewEnabled() {
                return true;
            }

            @Override
            public boolean hideGiftCardCloseButton() {
                return true;
            }
        });
        GiftCardPurchaseActivity horizontal = open(intent, GiftCardPurchaseActivity.class);
        // The label on this button breaks over two lines.
        assertEquals("Send a\ngift card", text(horizontal, R.id.btn_send_gift_card));
        assertEquals(View.GONE, horizontal.findViewById(R.id.btn_purchase).getVisibility());
        assertEquals(View.VISIBLE, horizontal.findViewById(R.id.btn_purchase_horizontal_view).getVisibility());
        assertEquals(View.GONE, horizontal.findViewById(R.id.btn_add_card).getVisibility());
        assertEquals(View.VISIBLE, horizontal.findViewById(R.id.gift_card_btn_add_card).getVisibility());
        assertEquals(View.GONE, horizontal.findViewById(R.id.btn_close).getVisibility());
    }
}
