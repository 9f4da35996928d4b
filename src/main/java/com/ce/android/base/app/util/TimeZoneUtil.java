/*
 * Formats an epoch time in milliseconds with the caller's pattern, in the store's time zone or,
 * when the store names none, the device's. It works through one shared instance that holds no
 * state.
 */
package com.ce.android.base.app.util;

import com.ce.sdk.domain.stores.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes instants as a store's wall-clock time, in the store's time zone (the device's when the
 * store names none).
 */
public final class TimeZoneUtil {
    private static final TimeZoneUtil instance = new TimeZoneUtil();

    private TimeZoneUtil() {
    }

    public static TimeZoneUtil getInstance() {
        return instance;
    }

    public String getStoreTimeWithLocale(long timeMillis, Store store, String pattern) {
        // A new formatter is made for each call, so calls on different threads never share one
        // SimpleDateFormat; the device locale chooses the month and day names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(store.getTimeZone() == null ? TimeZone.getDefault() : TimeZone.getTimeZone(store.getTimeZone()));
        return format.format(new Date(timeMillis));
    }
}
