package com.ce.android.base.app.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.standin.GeocodingStandInServer;
import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Shared set-up of the delivery tests: the clock's zone is chosen so that it is around noon there
 * (the stores' hours then decide the times, whatever the hour of the run), the order is new, the
 * geocoding stand-in runs, and an unbind calls no onServiceDisconnected, as on Android.
 */
abstract class DeliveryTestBase {
    /**
     * Saved before the zone is changed, so that restoreZone can put it back after each test.
     */
    private TimeZone originalZone;
    /** The delivery screen that openFromLauncher opened, to destroy it. */
    static ActivityController<OrdersTabActivity> screen;

    @Before
    public void setUpDelivery() throws Exception {
        originalZone = TimeZone.getDefault();
        // Whole-hour offsets leave the minutes alone. For example, at 20:37 UTC the offset is 12 -
        // 20 = -8, so the zone is "GMT-08:00" and local time is 12:37. The range runs from GMT+12
        // at hour 0 to GMT-11 at hour 23; %+03d always gives a sign and two digits.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        OrderManager orders = OrderManager.getOrderManagerInstance();
        // The OrderManager is a singleton that outlives each test, so store, type, order id and
        // preparation time are cleared to keep one test's order out of the next.
        orders.clearDeliveryData();
        orders.setSelectedStore(null);
        orders.setOrderType(null);
        orders.setOrderID(null);
        orders.setPrepTime(0);
        GeocodingStandInServer.start(RuntimeEnvironment.getApplication().getString(R.string.mapbox_base_url));
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void restoreZone() {
        // The default zone is process-wide, so it is restored for the tests that run next.
        TimeZone.setDefault(originalZone);
    }

    /** The launcher, then its delivery button, with the extras of a flow. */
    static OrdersTabActivity openFromLauncher(Intent extras) {
        // The launcher runs its full lifecycle first, and its delivery button starts the delivery
        // screen. The started intent is taken and the flow's extras are merged into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_delivery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity().putExtras(extras);
        screen = Robolectric.buildActivity(OrdersTabActivity.class, intent).setup();
        settle();
        return screen.get();
    }

    /** Runs the replies of the stand-ins and the work of background threads. */
    static void settle() {
        // Fifteen rounds, each moving the main looper's clock 100 ms and then sleeping 30 ms of
        // real time. That totals 1.5 s of looper time and about 0.45 s of wall time, so replies
        // from other threads can post back and then be run.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The top dialog that shows. */
    static Dialog dialog() {
        Dialog top = null;
        // Dialogs come in the order they were shown, so the last one still showing wins. The
        // result is null if none shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** The message of the alert that shows. */
    static String alert() {
        // Throws NullPointerException when no dialog shows.
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** A store of the stand-in's data, to change for a test. */
    static JsonObject store(String storeId) {
        for (com.google.gson.JsonElement store : StandInServer.get().list("stores")) {
            if (store.getAsJsonObject().get("storeId").getAsString().equals(storeId)) {
                return store.getAsJsonObject();
            }
        }
        // No store with that id: the exception carries the id asked for.
        throw new IllegalArgumentException(storeId);
    }
}
