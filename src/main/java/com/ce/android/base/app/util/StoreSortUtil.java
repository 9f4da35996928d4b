/*
 * Sorts once, in the constructor, on its own list, and getStores returns that same list each time,
 * so changes made to it are seen by later callers.
 */
package com.ce.android.base.app.util;

import android.location.Location;

import com.ce.sdk.domain.stores.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stores nearest first, by the distance the store search reported. The delivery screen passes no
 * location.
 */
public class StoreSortUtil {
    private final List<Store> stores;

    public StoreSortUtil(List<Store> stores, Location location) {
        // Copied so the caller's list keeps its order; List.sort is stable, so stores at equal
        // distance keep their given order.
        this.stores = new ArrayList<>(stores);
        this.stores.sort(Comparator.comparingDouble(Store::getDistance));
    }

    public List<Store> getStores() {
        return stores;
    }
}
