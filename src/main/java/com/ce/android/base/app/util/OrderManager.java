package com.ce.android.base.app.util;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;

/**
 * The order being put together, shared by the screens that build it: store, total and merchant.
 */
public class OrderManager {
    private static final OrderManager instance = new OrderManager();

    private Store selectedStore;
    private OrderTotal orderTotal;
    private String merchantId;

    public static OrderManager getOrderManagerInstance() {
        return instance;
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
