package com.ce.android.base.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTimeTest extends DeliveryTestBase {

    /** Gives the store these delivery hours every day. */
    static void hours(String storeId, String open, String close) {
        // One entry per DayOfWeek, named like MONDAY, all with the same hours. They replace the
        // store's deliveryOrderHours as a whole.
        JsonArray days = new JsonArray();
        for (DayOfWeek day : DayOfWeek.values()) {
            JsonObject hours = new JsonObject();
            hours.addProperty("day", day.name());
            hours.addProperty("openTime", open);
            hours.addProperty("closeTime", close);
            days.add(hours);
        }
        store(storeId).add("deliveryOrderHours", days);
    }

    /** The time field opens the time picker, and the picked time shows on the screen. */
    @Test
    public void pickedTimeShows() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        click(activity, R.id.order_delivery_time_edit_text);
        ListView times = dialog().findViewById(android.R.id.list);
        // Read before the click; the screen is expected to show this title in upper case.
        String picked = ((TimePickerAdaptor.TimePickerItem) times.getAdapter().getItem(2)).getDisplayTitle();
        // The view argument is not needed for the click listener here; position and id are both 2,
        // the third item.
        times.performItemClick(null, 2, 2);
        settle();
        assertEquals(picked.toUpperCase(), text(activity.getWindow().getDecorView(), R.id.order_delivery_time_edit_text));
    }

    /** A store taking orders days ahead opens the schedule sheet; a later day's time shows. */
    @Test
    public void storeTakingOrdersDaysAheadOpensScheduleSheet() {
        OrdersTabActivity activity = openFromLauncher(new Intent());
        DeliveryAddressTest.pickPlace(activity, "Saint-Laurent").findViewById(R.id.btn_address_apply).performClick();
        settle();
        // The Saint-Laurent address moves the order to Plateau, which is the store whose schedule
        // sheet is tested.
        assertEquals("Plateau", text(activity.getWindow().getDecorView(), R.id.text_store_title));
        click(activity, R.id.order_delivery_time_edit_text);
        Dialog sheet = dialog();
        ((Spinner) sheet.findViewById(R.id.schedule_date_spinner)).setSelection(1);
        settle();
        ((ListView) sheet.findViewById(R.id.schedule_time_list)).setItemChecked(0, true);
        sheet.findViewById(R.id.btn_schedule_apply).performClick();
        settle();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.order_delivery_time_edit_text).endsWith(" 11:00 AM"));
    }

    /** With one time left and no ASAP the time is set by itself and can't be changed. */
    @Test
    public void singleSlotIsSetByItself() {
        // Example: at 12:07 the value is 12:37, rounded down to the quarter 12:30, then plus 15
        // gives 12:45. That closing time leaves a single slot. Since local time is around noon,
        // the additions never cross midnight.
        LocalTime last = LocalTime.now().plusMinutes(30);
        last = last.withMinute(last.getMinute() / 15 * 15).plusMinutes(15);
        hours("store-1", "00:00", last.toString());
        store("store-1").addProperty("deliveryAsapSupported", false);
        OrdersTabActivity activity = openFromLauncher(new Intent());
        View screen = activity.getWindow().getDecorView();
        assertTrue(text(screen, R.id.order_delivery_time_edit_text).startsWith("TODAY "));
        click(activity, R.id.order_delivery_time_edit_text);
        // A locked time field opens no dialog, so dialog() finds none.
        assertNull(dialog());
    }

    /** A store closed for the rest of the day gives the not-available message. */
    @Test
    public void storeClosedForTheDayIsNotAvailable() {
        // Open only from midnight to 1 AM while local time is about noon, so nothing remains for
        // today.
        hours("store-1", "00:00", "01:00");
        openFromLauncher(new Intent());
        assertEquals("Delivery is not available for this location right now.", alert());
    }
}
