/*
 * Drives GiftCardViewActivity with Robolectric the way the launcher opens it, checking the card
 * number, PIN, balance and code image, and how the screen reacts to config flags, a user with no
 * card, the card chooser, the send-gift-card page and a missing network. Each test edits
 * StandInServer data or the shared IncentivioAplication config before it calls openFromLauncher,
 * so every change must come before the screen opens. Opening, passing results back, reading text
 * and reading dialogs go through helpers inherited from GiftCardTestBase.
 */
package com.ce.android.base.app.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.CommonWebViewActivity;
import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gift card screen: showing the card, changing it, sending a gift card, no connection. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardViewActivityTest extends GiftCardTestBase {

    /**
     * Returns the gift card section of the app configs held by the application instance; the tests
     * call its setters before opening a screen so that screen picks up the change.
     */
    private static AppConfigResponse.GiftCard config() {
        return IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard();
    }

    /**
     * Casts the iv_qr drawable to BitmapDrawable, so this throws ClassCastException if the screen
     * set any other kind of drawable; tests use the returned bitmap's size to tell one code type
     * from another.
     */
    private static Bitmap codeImage(GiftCardViewActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
    }

    @Test
    public void launcherShowsTheDefaultCardWithItsQrCode() {
        GiftCardViewActivity screen = openFromLauncher();

        assertEquals("Gift Cards", text(screen, R.id.action_bar_title));
        assertEquals("6006 4912 3456 7890", text(screen, R.id.tv_card_no));
        assertEquals("PIN: 1234", text(screen, R.id.tv_card_security_code));
        assertEquals("$42.50", text(screen, R.id.tv_balance_value));
        // The default code type is expected to render a square image, 800 by 800.
        assertEquals(800, codeImage(screen).getWidth());
        assertEquals(800, codeImage(screen).getHeight());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void codeFollowsTheConfig() {
        // The code type is set on the app configs, not on the gift card section; BARCODE is
        // expected to give a wide 900 by 250 image instead of the square one.
        IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().setLoyaltyCardCodeType("BARCODE");
        GiftCardViewActivity barcode = openFromLauncher();
        assertEquals(900, codeImage(barcode).getWidth());
        assertEquals(250, codeImage(barcode).getHeight());

        // With the QR hidden, the whole vw_main block is swapped for vw_no_qr, which repeats the
        // number, PIN and balance in its own views.
        config().setHideQrCode(true);
        GiftCardViewActivity noQr = openFromLauncher();
        assertEquals(View.GONE, noQr.findViewById(R.id.vw_main).getVisibility());
        assertEquals(View.VISIBLE, noQr.findViewById(R.id.vw_no_qr).getVisibility());
        assertEquals("Show this card at the counter", text(noQr, R.id.tv_message_no_qr));
        assertEquals("6006 4912 3456 7890", text(noQr, R.id.tv_card_no_qr));
        assertEquals("PIN: 1234", text(noQr, R.id.tv_card_no_qr_security_code));
        assertEquals("$42.50", text(noQr, R.id.tv_balance_value_no_qr));
    }

    @Test
    public void userWithoutGiftCardIsSentToThePurchaseScreen() {
        // Setting owner to JSON null on every gift card leaves the user with no card, and the
        // screen is expected to start the purchase screen and finish itself.
        for (JsonElement card : StandInServer.get().list("giftCards")) {
            card.getAsJsonObject().add("owner", JsonNull.INSTANCE);
        }
        GiftCardViewActivity screen = openFromLauncher();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GiftCardPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeShowsTheCardChosenInTheChooser() {
        GiftCardViewActivity screen = openFromLauncher();
        // The chooser is opened for a result; openForResult and returnResult carry the picked card
        // back to this screen.
        screen.findViewById(R.id.tv_change_text).performClick();
        CreditCardPaymentActivity chooser = openForResult(screen, CreditCardPaymentActivity.class);

        LinearLayout cards = chooser.findViewById(R.id.gift_card_list);
        // With the default data the chooser lists a single card; picking it finishes the chooser,
        // and once the result is returned the screen shows gc-2 and the server has made it the
        // default.
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        returnResult(screen, chooser);

        assertEquals("6006 4900 0011 1122", text(screen, R.id.tv_card_no));
        assertEquals("$5.00", text(screen, R.id.tv_balance_value));
        assertTrue(serverCard("gc-2").get("isDefault").getAsBoolean());
    }

    /** The server refuses to show a card it holds inactive; the screen shows its message. */
    @Test
    public void inactiveCardChosenInTheChooserShowsTheServersMessage() {
        // Giving gc-4 to user-1001 adds it to the chooser as the second entry, index 1, which is
        // the one clicked below.
        serverCard("gc-4").addProperty("owner", "user-1001");
        GiftCardViewActivity screen = openFromLauncher();
        screen.findViewById(R.id.tv_change_text).performClick();
        CreditCardPaymentActivity chooser = openForResult(screen, CreditCardPaymentActivity.class);
        ((LinearLayout) chooser.findViewById(R.id.gift_card_list)).getChildAt(1).performClick();
        returnResult(screen, chooser);

        assertEquals("This gift card is inactive and can't be shown. Choose another card.", dialogMessage());
    }

    @Test
    public void sendAGiftCardOpensTheBrandsPage() {
        GiftCardViewActivity screen = openFromLauncher();
        screen.findViewById(R.id.btn_send_gift_card).performClick();
        CommonWebViewActivity page = open(shadowOf(screen).getNextStartedActivity(), CommonWebViewActivity.class);

        assertEquals("Send a gift card", text(page, R.id.action_bar_title));
        assertEquals("file:///android_asset/send_gift_card.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void withoutConnectionOkOnTheAlertOpensTheChooser() {
        Context app = IncentivioAplication.getContext();
        // A null active network makes the screen see no connection as soon as it opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GiftCardViewActivity screen = openFromLauncher();

        assertEquals(app.getString(R.string.alert_no_internet_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreditCardPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_other_gift_card", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutSendByEmailTheAddValueButtonFollowsReloads() {
        // With send by email off, the send button is hidden and the add-value button follows the
        // reload flag, showing a two-line label when it is on.
        config().setSendByEmailIsActive(false);
        config().setReloadGiftCard(false);
        GiftCardViewActivity noReload = openFromLauncher();
        assertEquals(View.GONE, noReload.findViewById(R.id.btn_add_value_with_gift_card).getVisibility());
        assertEquals(View.GONE, noReload.findViewById(R.id.btn_send_gift_card).getVisibility());

        config().setReloadGiftCard(true);
        GiftCardViewActivity reload = openFromLauncher();
        assertEquals(View.VISIBLE, reload.findViewById(R.id.btn_add_value_with_gift_card).getVisibility());
        assertEquals("Add\nvalue", text(reload, R.id.btn_add_value_with_gift_card));
    }
}
