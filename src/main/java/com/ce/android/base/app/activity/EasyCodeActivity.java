/*
 * Static helpers with no instances: the TimeSelection values that a preset's time selection mode
 * takes, and the preset's requested fulfil time as a Calendar.
 */
package com.ce.android.base.app.activity;

import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The easy-order (preset order) helpers that the order screens use: how a preset chooses its date
 * and time, and its requested time as a date.
 */
public final class EasyCodeActivity {
    private EasyCodeActivity() {
    }

    /** How a preset order's date or time is chosen, by its value in the preset. */
    public enum TimeSelection {
        /**
         * Each constant carries its name as the string the preset uses.
         */
        FIXED("FIXED"), ASAP("ASAP"), USER_SELECT("USER_SELECT"), TIME_SELECT("TIME_SELECT");

        public final String value;

        TimeSelection(String value) {
            this.value = value;
        }
    }

    /** The preset's requested time ("yyyy-MM-ddTHH:mm:ss"); now when it has none. */
    public static Calendar getFormattedTime(PresetOrderConfig presetOrderConfig) {
        // Starts at the current time, which is returned unchanged when the preset or its requested
        // time is null.
        Calendar calendar = Calendar.getInstance();
        if (presetOrderConfig != null && presetOrderConfig.getRequestedFulfillTime() != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        .parse(presetOrderConfig.getRequestedFulfillTime()));
            } catch (ParseException e) {
                // A time that does not parse gives null, unlike a missing one, so callers must
                // handle null. For example, a value without the 'T' separator gives null.
                return null;
            }
        }
        return calendar;
    }
}
