/*
 * Static helpers with no instances. Both format through TimePickerFragment.getItemDisplayTitle, so
 * the order screens show times exactly as the time picker does.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;

import com.ce.android.base.app.fragment.TimePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The order-time texts that the order screens share: a time as the time picker shows it.
 */
public final class OfficeOrderingActivity {
    private OfficeOrderingActivity() {
    }

    public static String getItemDisplayTitle(Calendar date, Activity activity) {
        return TimePickerFragment.getItemDisplayTitle(date, activity);
    }

    /** A requested time "yyyy-MM-ddTHH:mm:ss" as the time picker shows it; null when it is not one. */
    public static String getFormattedTime(String requestedTime, Activity activity) {
        try {
            Calendar date = Calendar.getInstance();
            // Parsed with the same pattern as EasyCodeActivity.getFormattedTime; a value that does
            // not parse gives null.
            date.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(requestedTime));
            return getItemDisplayTitle(date, activity);
        } catch (ParseException e) {
            return null;
        }
    }
}
