package com.ce.sdk.domain.stores;

import android.location.Location;

import com.ce.sdk.domain.Paging;

/**
 * Stand-in for the SDK's store search (not available outside the SDK): the page, the point and the
 * radius in meters around it, catering, and whether the stores must deliver to the point (custom
 * catalog configs make no difference here).
 */
public class StoresRequest {
    private final Paging paging;
    private final Location location;
    private final int radius;
    private final boolean isCatering;
    private final boolean isDelivery;

    public StoresRequest(Paging paging, Location location, int radius, boolean isCatering, boolean hasCcaConfigs,
                         boolean isDelivery) {
        this.paging = paging;
        this.location = location;
        this.radius = radius;
        this.isCatering = isCatering;
        this.isDelivery = isDelivery;
    }

    public Paging getPaging() {
        return paging;
    }

    public Location getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isCatering() {
        return isCatering;
    }

    public boolean isDelivery() {
        return isDelivery;
    }
}
