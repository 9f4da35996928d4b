/*
 * Opens ScanToPayActivity the way the launcher does, by clicking btn_scan_and_pay on MainActivity
 * and building the activity from the intent it starts. The tests cover the payment card carousel,
 * tips, adding funds, managing gift cards, order offers and the scroll hint. Server state in
 * StandInServer is edited and read back through server() and giftCard(), and the shared app config
 * is changed before open(). Every controller goes into screens for closeScreens. Keyboard state
 * reaches the fragments as a local broadcast, and page contents are compared as bar-separated text
 * from texts().
 */
package com.ce.android.base.app.scanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.ScanToPayActivity;
import com.ce.android.base.app.adapters.QRCardAdapter;
import com.ce.android.base.app.fragment.ScanAndPayFragment;
import com.ce.sdk.domain.scantopay.PaymentInstrument;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Scan and pay, opened from the launcher's button as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndPayTest {
    /**
     * Controllers in build order: each open() adds MainActivity and then ScanToPayActivity, so the
     * first scan-to-pay screen of a test sits at index 1.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The scan-to-pay screen from the latest open(); every open() replaces it.
     */
    private ScanToPayActivity activity;

    /** Closes the screens, so their fragments stop taking the keyboard broadcasts of later tests. */
    @After
    public void closeScreens() {
        screens.forEach(ActivityController::close);
    }

    @Test
    public void carouselPinsDefaultsSortsAndNumbersTheRestWithDotsFollowingThePage() {
        open();
        ViewPager pager = activity.findViewById(R.id.viewpager_qr_cards);
        List<PaymentInstrument> cards = ((QRCardAdapter) pager.getAdapter()).getData();
        List<String> order = new ArrayList<>();
        for (PaymentInstrument card : cards) {
            order.add(card.getPaymentInstrumentId() + " " + card.getNickname());
        }
        // Gift cards and payment cards share one list; gc-1 and pc-1 lead as the defaults, and the
        // rest follow in the order the screen puts them in.
        assertEquals(List.of("gc-1 Birthday card", "pc-1 Everyday Visa", "pc-3 Travel", "gc-2 Gift card 1",
                "pc-2 Bank card 1"), order);

        String giftPage = texts(pager.getChildAt(0));
        // Each check matches an exact text between bars, and giftPage is passed as the failure
        // message so every collected text shows when a check fails.
        assertTrue(giftPage, giftPage.contains("|Default gift card|Birthday card|") && giftPage.contains("|6006491234567890|")
                && giftPage.contains("|$42.50|") && giftPage.contains("|Add funds|"));
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.qr_image_view)).getDrawable());
        String bankPage = texts(pager.getChildAt(1));
        assertTrue(bankPage, bankPage.contains("|Everyday Visa|") && bankPage.contains("|Alex Martin|")
                && bankPage.contains(activity.getString(R.string.credit_card_detail_text, "4242", 8, 2029)));

        LinearLayout dots = activity.findViewById(R.id.dot_indicator_view);
        assertEquals(5, dots.getChildCount());
        pager.setCurrentItem(2);
        idle();
        // Drawables from the same resource share a constant state, so comparing constant states
        // tells the selected dot from the rest; after paging to 2, only dot 2 may match.
        Object selected = activity.getDrawable(R.drawable.credit_card_item_selected).getConstantState();
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2, ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == selected);
        }
    }

    @Test
    public void noCardsShowsTheEmptyMessage() {
        // Moving every card to another owner, with reloads also turned off, leaves the screen with
        // no card to show.
        server().list("paymentCards").forEach(card -> card.getAsJsonObject().addProperty("owner", "someone-else"));
        server().list("giftCards").forEach(card -> card.getAsJsonObject().addProperty("owner", "someone-else"));
        IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().setReloadGiftCard(false);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_cards_error_messages).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_to_pay_content_layout).getVisibility());
    }

    @Test
    public void tipPresetZeroAndCustomGoToTheGratuityServiceAndTheQrReloadsWithThem() {
        open();
        // The third preset is expected to send 2000 to the gratuity service and to reload the
        // first card's token ending in :2000.
        activity.findViewById(R.id.tip_option3).performClick();
        idle();
        assertEquals(2000, server().data().get("gratuity").getAsInt());
        assertTrue(firstToken().endsWith(":2000"));

        activity.findViewById(R.id.tip_option5).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_tip_insert_section).getVisibility());
        EditText custom = activity.findViewById(R.id.tip_edit_text);
        // The asserts expect the typed amount times 1000: $4.25 arrives as 4250, and $2,50 in the
        // French test as 2500.
        custom.setText("$4.25");
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(4250, server().data().get("gratuity").getAsInt());
        assertTrue(firstToken().endsWith(":4250"));
        // the keyboard closing right after Done keeps the custom tip
        keyboardClosed();
        assertEquals(4250, server().data().get("gratuity").getAsInt());

        activity.findViewById(R.id.tip_option1).performClick();
        idle();
        assertEquals(0, server().data().get("gratuity").getAsInt());
        assertTrue(firstToken().endsWith(":0"));

        // closing the screen unbinds the card list and tip services
        screens.remove(1).close();
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            assertNotSame(ScanAndPayFragment.class, connection.getClass().getEnclosingClass());
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void customTipWithTheFrenchDecimalCommaIsTakenAsTyped() {
        open();
        activity.findViewById(R.id.tip_option5).performClick();
        EditText custom = activity.findViewById(R.id.tip_edit_text);
        // Under the fr qualifier the field starts with a decimal comma, and the typed comma must
        // be read as a decimal point.
        assertEquals("$0,00", custom.getText().toString());
        custom.setText("$2,50");
        custom.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(2500, server().data().get("gratuity").getAsInt());
    }

    @Test
    public void keyboardClosedWithoutDoneResetsTheTipToZero() {
        open();
        activity.findViewById(R.id.tip_option5).performClick();
        EditText custom = activity.findViewById(R.id.tip_edit_text);
        custom.setText("$7.00");
        // Closing the keyboard without Done resets the tip to 0, puts $0.00 back in the field and
        // hides the custom section.
        keyboardClosed();
        assertEquals(0, server().data().get("gratuity").getAsInt());
        assertEquals("$0.00", custom.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.custom_tip_insert_section).getVisibility());
    }

    @Test
    public void lowBalancePromptOpensOnceAndAddingFundsRaisesTheBalanceShown() {
        // At a balance of 3.00 the prompt opens by itself on open(), with the heads-up shown;
        // adding 5 must give 8.00 both on the server and on the first page.
        giftCard("gc-1").addProperty("balance", "3.00");
        open();
        DialogFragment prompt = sheet("AddFundBottomSheet");
        assertEquals(View.VISIBLE, prompt.requireView().findViewById(R.id.add_fund_heads_up).getVisibility());
        ((EditText) prompt.requireView().findViewById(R.id.add_fund_amount)).setText("5");
        prompt.requireView().findViewById(R.id.add_fund_button).performClick();
        idle();
        assertEquals("8.00", giftCard("gc-1").get("balance").getAsString());
        assertTrue(texts(((ViewPager) activity.findViewById(R.id.viewpager_qr_cards)).getChildAt(0)).contains("|$8.00|"));
        // still below the prompt amount, but the prompt does not open again
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddFundBottomSheet"));
    }

    @Test
    public void addFundsLinkRefusesAnAmountOutsideTheConfigLimits() {
        open();
        ((ViewPager) activity.findViewById(R.id.viewpager_qr_cards)).getChildAt(0).findViewById(R.id.add_funds_text_view).performClick();
        idle();
        View sheet = sheet("AddFundBottomSheet").requireView();
        assertEquals(View.GONE, sheet.findViewById(R.id.add_fund_heads_up).getVisibility());
        EditText amount = sheet.findViewById(R.id.add_fund_amount);
        // 501 is expected to be refused: the field gets an error and the balance stays 42.50.
        amount.setText("501");
        sheet.findViewById(R.id.add_fund_button).performClick();
        idle();
        assertNotNull(amount.getError());
        assertEquals("42.50", giftCard("gc-1").get("balance").getAsString());
    }

    @Test
    public void placeholderGiftCardRendersAndATapBuysTheUsersFirstCard() {
        // With no gift card owned, the first page is a placeholder with the add image shown and
        // the QR invisible; buying 25 through it puts the new card first as the default.
        server().list("giftCards").forEach(card -> card.getAsJsonObject().add("owner", null));
        open();
        ViewPager pager = activity.findViewById(R.id.viewpager_qr_cards);
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_gift_card_image_view).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.qr_image_view).getVisibility());
        page.findViewById(R.id.card_layout).performClick();
        idle();
        View sheet = sheet("AddFundBottomSheet").requireView();
        ((EditText) sheet.findViewById(R.id.add_fund_amount)).setText("25");
        sheet.findViewById(R.id.add_fund_button).performClick();
        idle();
        PaymentInstrument first = ((QRCardAdapter) pager.getAdapter()).getData().get(0);
        assertEquals("Gift card 1", first.getNickname());
        assertTrue(first.isDefault());
        assertEquals("25.00", first.getExtendedAttributes().getGIFTCARDBALANCE());
    }

    @Test
    public void manageCardMakesTheCardTheDefaultOne() {
        open();
        ViewPager pager = activity.findViewById(R.id.viewpager_qr_cards);
        // Paging to 3 makes the pager build that page; pages are found by their text because child
        // order need not match adapter order, and page stays null if none matches.
        pager.setCurrentItem(3);
        idle();
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains("|Gift card 1|")) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.manage_card_text_view).performClick();
        idle();
        View sheet = sheet("ManageGiftCardBottomSheet").requireView();
        assertTrue(texts(sheet), texts(sheet).contains("6006 4900 0011 1122") && texts(sheet).contains("$5.00"));
        sheet.findViewById(R.id.manage_card_default_button).performClick();
        idle();
        assertTrue(giftCard("gc-2").get("isDefault").getAsBoolean());
        assertFalse(giftCard("gc-1").get("isDefault").getAsBoolean());
        assertTrue(texts(pager.getChildAt(0)), texts(pager.getChildAt(0)).contains("|Default gift card|Gift card 1|"));
    }

    @Test
    public void offersBannerCountsNonVariableOffersAppliesKeepsOnReopenAndRemovesOne() {
        open();
        TextView banner = activity.findViewById(R.id.offer_text_view);
        // Three offers are counted; the same three fill the dialog's list.
        assertEquals(activity.getString(R.string.apply_offer_counts_text, "3"), banner.getText().toString());

        activity.findViewById(R.id.offer_layout).performClick();
        AlertDialog offers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, offers.getListView().getAdapter().getCount());
        // Clicking item 0 applies oo-1 on the server; the banner switches to the change text and
        // the applied icon shows.
        offers.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("oo-1", server().data().get("appliedOrderOffer").getAsString());
        assertEquals(activity.getString(R.string.scan_to_pay_apply_offers_change), banner.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applied_offer_icon).getVisibility());

        // opened again, the screen knows the offer that is still applied
        activity.onBackPressed();
        open();
        banner = activity.findViewById(R.id.offer_text_view);
        assertEquals(activity.getString(R.string.scan_to_pay_apply_offers_change), banner.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applied_offer_icon).getVisibility());
        activity.findViewById(R.id.offer_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(server().data().has("appliedOrderOffer"));
        assertNull(activity.getSelectedOrderOffer());
        assertEquals(activity.getString(R.string.apply_offer_counts_text, "3"), banner.getText().toString());
    }

    @Test
    public void scrollIndicatorShowsWhileMoreIsBelowAndHidesAtTheBottom() {
        open();
        View indicator = activity.findViewById(R.id.scroll_indicator);
        NestedScrollView scrollView = activity.findViewById(R.id.scroll_view);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        indicator.performClick();
        idle();
        assertTrue(scrollView.getScrollY() > 0);
        // Scrolls to the last position; requestLayout and idle let the indicator update its
        // visibility.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        scrollView.requestLayout();
        idle();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    @Test
    public void giftCardsAreLeftOutWhenPayingWithGiftCardsIsOffOrTheConfigHasNoGiftCardSection() {
        // With gift card payment turned off, only the three payment cards remain.
        IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().setPurchaseWithGiftCard(false);
        open();
        assertBankCardsOnly();

        // no gift card section, and a user with no gift card: no placeholder either
        server().list("giftCards").forEach(card -> card.getAsJsonObject().add("owner", null));
        // Setting giftCard to null by reflection removes the section from the configs; together
        // with no owned gift card, not even a placeholder may appear.
        ReflectionHelpers.setField(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs(), "giftCard", null);
        open();
        assertBankCardsOnly();
    }

    private void assertBankCardsOnly() {
        List<PaymentInstrument> cards = ((QRCardAdapter) ((ViewPager) activity.findViewById(R.id.viewpager_qr_cards))
                .getAdapter()).getData();
        assertEquals(3, cards.size());
        assertEquals("pc-1", cards.get(0).getPaymentInstrumentId());
        for (PaymentInstrument card : cards) {
            assertEquals("CREDIT_CARD", card.getPaymentType());
        }
    }

    private void open() {
        // MainActivity must be set up so the button exists; its click only records the intent it
        // starts, which is then used to build the scan-to-pay screen before idle runs the posted
        // loads.
        MainActivity main = screen(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.btn_scan_and_pay).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        activity = screen(Robolectric.buildActivity(ScanToPayActivity.class, started)).get();
        idle();
    }

    /**
     * Adds the controller before setup, so closeScreens closes it even if setup throws.
     */
    private <T extends Activity> ActivityController<T> screen(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup();
    }

    private void keyboardClosed() {
        // Sends the soft_keyboard_event action with is_open false, then idles so receivers on the
        // main looper handle it before the next assert.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("soft_keyboard_event").putExtra("is_open", false));
        idle();
    }

    private DialogFragment sheet(String tag) {
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // assertSame compares the autoboxed Boolean, which is the cached Boolean.TRUE whenever the
        // dialog is showing.
        assertSame(true, sheet.requireDialog().isShowing());
        return sheet;
    }

    private String firstToken() {
        ViewPager pager = activity.findViewById(R.id.viewpager_qr_cards);
        // The scan-to-pay token of the card at adapter position 0; after a tip change the tests
        // expect it to end with the tip amount.
        return ((QRCardAdapter) pager.getAdapter()).getData().get(0).getExtendedAttributes().getSCANTOPAYTOKEN();
    }

    private static JsonObject giftCard(String id) {
        for (JsonElement card : server().list("giftCards")) {
            if (card.getAsJsonObject().get("paymentInstrumentId").getAsString().equals(id)) {
                return card.getAsJsonObject();
            }
        }
        // null when no gift card has that id, so a caller chaining get() fails with
        // NullPointerException.
        return null;
    }

    private static StandInServer server() {
        return StandInServer.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the view, each between bars. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder("|");
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Views that are not VISIBLE are skipped along with all their children, and empty
        // TextViews are skipped too, so a page showing A and B gives |A|B|.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
