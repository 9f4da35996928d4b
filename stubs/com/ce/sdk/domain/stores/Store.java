package com.ce.sdk.domain.stores;

/**
 * Stand-in for the SDK's store (not available outside the SDK), filled from the stand-in's data
 * file.
 */
public class Store {
    private String storeId;
    private String storeName;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
