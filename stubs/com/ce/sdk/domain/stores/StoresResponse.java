package com.ce.sdk.domain.stores;

import java.util.List;

/**
 * Stand-in for the SDK's store search reply (not available outside the SDK): the stores found,
 * nearest first.
 */
public class StoresResponse {
    private final List<Store> stores;

    public StoresResponse(List<Store> stores) {
        this.stores = stores;
    }

    public List<Store> getStores() {
        return stores;
    }
}
