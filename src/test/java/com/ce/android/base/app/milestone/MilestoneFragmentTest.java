/*
 * Starts MainActivity with Robolectric and checks the milestone part of the launcher: the arc's
 * values read by reflection, the tier sheet opened by a tap near the arc's bottom, the list of
 * open offers with its refresh and no-connection paths, and the loyalty card sheet under different
 * app config flags. setUp fixes offer end dates on StandInServer, and tests change the shared app
 * config before start(). Every controller built goes into started, and tearDown closes them all.
 * Main-looper work runs only when idle() or idleFor is called, so most steps idle before they
 * assert.
 */
package com.ce.android.base.app.milestone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.adapters.MileStoneMessageAdapter;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The loyalty milestone screen on the launcher: arc, open offers, tier and loyalty card sheets. */
@RunWith(RobolectricTestRunner.class)
public class MilestoneFragmentTest {
    /**
     * Every controller built through started(), closed in tearDown so no activity or its receivers
     * outlives the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The application's shared config object; changes made to it affect every start() that follows
     * in the same test.
     */
    private final AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

    @Before
    public void setUp() {
        // The holder is static: each test starts with the service not yet connected, as the app does.
        ServiceConnectionsHolder.getInstance().getAppContentServiceConnection().onServiceDisconnected(null);
        // End dates relative to today, as in the data file: do-5 has ended, the others are open.
        endsInDays("do-1", 90);
        endsInDays("do-2", 45);
        endsInDays("do-3", 30);
        endsInDays("do-5", -1);
        endsInDays("do-7", 160);
    }

    @After
    public void tearDown() {
        started.forEach(ActivityController::close);
    }

    @Test
    public void arcShowsUserPointsMilestonesAndTierAndTierTapOpensSheet() {
        MainActivity activity = start();
        View arc = activity.findViewById(R.id.arcProgress);
        // The arc's fields are private and read by name through ReflectionHelpers; the names used
        // here, tireText and textCase included, must match the view's fields or getField throws.
        assertEquals(420, (int) ReflectionHelpers.getField(arc, "currentValues"));
        assertEquals(1000, (int) ReflectionHelpers.getField(arc, "maxValues"));
        assertTrue(Arrays.equals(new int[]{250, 500, 750, 1000}, ReflectionHelpers.getField(arc, "milestones")));
        assertEquals("Silver", ReflectionHelpers.getField(arc, "tireText"));
        assertEquals(1, (int) ReflectionHelpers.getField(arc, "textCase"));

        // A tap at the centre must not open the tier sheet; a tap one pixel above the bottom edge
        // does, under the tag tire_detail_fragment.
        tap(arc, arc.getWidth() / 2f, arc.getHeight() / 2f);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tire_detail_fragment"));
        tap(arc, arc.getWidth() / 2f, arc.getHeight() - 1);
        View sheet = shownSheet(activity.getSupportFragmentManager().findFragmentByTag("tire_detail_fragment"));
        assertEquals("Your tier: Silver", text(sheet, R.id.tier_title));
        assertEquals("file:///android_asset/loyalty_tiers.html",
                shadowOf((WebView) sheet.findViewById(R.id.tier_description)).getLastLoadedUrl());
    }

    @Test
    public void offersLoadOnceServiceConnectsWithoutRedeemedOrExpiredAndSorted() {
        MainActivity activity = start();
        // do-5 ended a day ago according to setUp and is left out; the expected order is not the
        // end-date order from setUp, since do-3 ends in 30 days but do-1 ends in 90 and comes
        // before do-2 at 45.
        assertEquals(Arrays.asList("do-3", "do-1", "do-2", "do-7"), shownOfferIds(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rewardsListTitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressIndicator).getVisibility());
    }

    @Test
    public void eligibleOfferOpensItsDetailsOthersDoNot() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.appContentList);
        // Scroll and idle first, because findViewHolderForAdapterPosition returns null for a
        // position that has no bound holder; the item at position 2 must start nothing when
        // clicked.
        list.scrollToPosition(2);
        idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("do-3", intent.getStringExtra("distributed_offer_id"));
        // The detail screen is built from the captured intent and registered through started so
        // tearDown closes it too.
        OfferDetailActivity detail = started(Robolectric.buildActivity(OfferDetailActivity.class, intent)).get();
        assertEquals("Double points day", text(detail.getWindow().getDecorView(), R.id.detail_title));
        assertEquals("Status: ACTIVE", text(detail.getWindow().getDecorView(), R.id.detail_status));
        // Only the start of the date line is fixed, because the end date moves with the day the
        // test runs.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.detail_dates).startsWith("Valid from 2026-12-01 to "));
    }

    @Test
    public void refreshBroadcastReloadsAndDropsOffersNoLongerOpen() {
        MainActivity activity = start();
        // Marking every offer USER_REDEEMED on the server before the refresh broadcast makes the
        // reload return no open offer.
        for (JsonElement offer : StandInServer.get().list("offers")) {
            offer.getAsJsonObject().addProperty("status", "USER_REDEEMED");
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh"));
        idle();
        // The progress indicator shows right after the broadcast, but the list only updates once
        // the looper clock is advanced three seconds.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressIndicator).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(new ArrayList<>(), shownOfferIds(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.rewardsListTitle).getVisibility());
    }

    @Test
    public void withoutConnectionRetryOfTheDialogLoadsOffers() {
        ConnectivityManager manager = (ConnectivityManager) IncentivioAplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_no_internet_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(new ArrayList<>(), shownOfferIds(activity));

        shadowOf(manager).setActiveNetworkInfo(network);
        // The negative button is the retry; with the network back, one idle is enough to load the
        // four open offers.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, shownOfferIds(activity).size());
    }

    @Test
    public void bottomActionOpensLoyaltyCardWithQrCode() {
        MainActivity activity = start();
        assertEquals("Scan your loyalty card", text(activity.getWindow().getDecorView(), R.id.tv_bottom_action));
        View sheet = openLoyaltyCard(activity);
        assertEquals("7001 0020 0300 4005", text(sheet, R.id.loyalty_card_number));
        BitmapDrawable code = (BitmapDrawable) ((ImageView) sheet.findViewById(R.id.loyalty_card_code)).getDrawable();
        // The default code type gives a square bitmap.
        assertEquals(code.getBitmap().getWidth(), code.getBitmap().getHeight());
    }

    @Test
    public void loyaltyCardFollowsAppConfig() {
        // CODE128 is expected to give a bitmap wider than it is tall.
        appConfig.setLoyaltyCardCodeType("CODE128");
        BitmapDrawable code = (BitmapDrawable) ((ImageView) openLoyaltyCard(start())
                .findViewById(R.id.loyalty_card_code)).getDrawable();
        assertTrue(code.getBitmap().getWidth() > code.getBitmap().getHeight());

        // Hiding the scan code changes the bottom label and hides the code view, while the card
        // number stays.
        appConfig.setHideLoyaltyScanCode(true);
        MainActivity activity = start();
        assertEquals("Show your loyalty card", text(activity.getWindow().getDecorView(), R.id.tv_bottom_action));
        View sheet = openLoyaltyCard(activity);
        assertEquals("7001 0020 0300 4005", text(sheet, R.id.loyalty_card_number));
        assertEquals(View.GONE, sheet.findViewById(R.id.loyalty_card_code).getVisibility());

        // With the loyalty card turned off, the bottom action is gone from a freshly started
        // activity.
        appConfig.setLoyaltyCard(false);
        assertEquals(View.GONE, start().findViewById(R.id.bottom_action).getVisibility());
    }

    private MainActivity start() {
        // start() builds, sets up and idles MainActivity, so pending loads have already run when
        // the test asserts.
        MainActivity activity = started(Robolectric.buildActivity(MainActivity.class)).get();
        idle();
        return activity;
    }

    /**
     * Adds the controller to the list before setup, so it is closed in tearDown even if setup
     * throws.
     */
    private <T extends ActivityController<?>> T started(T controller) {
        started.add(controller);
        controller.setup();
        return controller;
    }

    /**
     * The loyalty sheet is a child of the fragment in milestone_container, so it is looked up in
     * that fragment's child manager and not the activity's.
     */
    private static View openLoyaltyCard(MainActivity activity) {
        activity.findViewById(R.id.bottom_action).performClick();
        idle();
        Fragment milestone = activity.getSupportFragmentManager().findFragmentById(R.id.milestone_container);
        return shownSheet(milestone.getChildFragmentManager().findFragmentByTag("cardBottomSheetFragment"));
    }

    /**
     * Fails if the fragment's dialog is not showing; a null or non-DialogFragment argument throws
     * instead.
     */
    private static View shownSheet(Fragment sheet) {
        assertTrue(((DialogFragment) sheet).getDialog().isShowing());
        return sheet.requireView();
    }

    /**
     * Reads ids from the adapter instead of from row views, so rows scrolled off screen still
     * count and the order is the adapter's.
     */
    private static List<String> shownOfferIds(MainActivity activity) {
        MileStoneMessageAdapter adapter = (MileStoneMessageAdapter) ((RecyclerView) activity
                .findViewById(R.id.appContentList)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getDistributedItemID());
        }
        return ids;
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; the idle afterwards lets any
        // posted click handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void endsInDays(String distributedOfferId, int days) {
        // Takes the current UTC time plus the given days, for example -1 gives this time
        // yesterday, and formats it as yyyy-MM-dd'T'HH:mm:ss.
        String end = LocalDateTime.now(ZoneOffset.UTC).plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        for (JsonElement element : StandInServer.get().list("offers")) {
            JsonObject offer = element.getAsJsonObject();
            // Every offer with a matching distributedOfferId gets the new end date; an unknown id
            // changes nothing.
            if (offer.get("distributedOfferId").getAsString().equals(distributedOfferId)) {
                offer.addProperty("redemptionEndDate", end);
            }
        }
    }
}
