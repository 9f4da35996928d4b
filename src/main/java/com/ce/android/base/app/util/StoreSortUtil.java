package com.ce.android.base.app.util;

import android.location.Location;

import com.ce.sdk.domain.stores.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stores nearest first: by their distance from the given point, or without one by the distance
 * the store search reported.
 */
public class StoreSortUtil {
    private final List<Store> stores;

    public StoreSortUtil(List<Store> stores, Location location) {
        this.stores = new ArrayList<>(stores);
        this.stores.sort(Comparator.comparingDouble(store -> distance(store, location)));
    }

    public List<Store> getStores() {
        return stores;
    }

    private static double distance(Store store, Location location) {
        if (location == null) {
            return store.getDistance();
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), store.getLatitude(),
                store.getLongitude(), distance);
        return distance[0];
    }
}
