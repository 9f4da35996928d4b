/*
 * Reads the last fix the system already holds for each enabled provider and keeps the most recent
 * one. No new fix is requested, so the result can be old.
 */
package com.ce.android.base.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ce.android.base.app.IncentivioAplication;

/**
 * The device's position, from Android's location service: the newest last known fix of its
 * providers, as a copy, or null when the device has none.
 */
public final class LocationUtil {
    private static final LocationUtil instance = new LocationUtil();

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        return instance;
    }

    /**
     * The location permission is not checked here; getLastKnownLocation throws a SecurityException
     * without it, so callers must hold it.
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        LocationManager manager = (LocationManager) IncentivioAplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? null : new Location(newest);
    }
}
