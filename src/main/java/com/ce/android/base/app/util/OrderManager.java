/*
 * Keeps the state of the order in progress in one process-wide instance, which every screen that
 * builds the order reads and writes through plain getters and setters. Nothing is checked or
 * derived on set, so a value stays until a screen overwrites it or clearDeliveryData resets the
 * delivery part. A few readers return fixed values instead of stored state.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.Store;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

/**
 * The order being put together, shared by the screens that build it: store, total and merchant.
 */
public class OrderManager {
    /**
     * Created eagerly with the class, so getOrderManagerInstance always returns this same object,
     * and its fields survive moving between screens.
     */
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

    // The delivery order: point, address, type, time, option, and the preset of an easy order.
    private LatLng deliveryLatLng;
    private Address address;
    private OrdersBaseFragment.OrderType orderType;
    private PresetOrderConfig presetOrderConfig;
    private String orderID;
    private String orderFulfillTime;
    private String aptSuite;
    private String fullAddress;
    private OrderOptionInfo orderOptionDelivery;
    private String orderOptionDeliveryInstructions;
    private String requestedFulFillTime;
    private Calendar deliveryTime;
    /**
     * CommonUtils.getFormattedAsapDuration reads this as minutes; 0, the default, means no
     * duration is shown there.
     */
    private int prepTime;
    private String timeSelectionMode;
    private boolean easyOrder;
    private boolean selectedDeliveryAddress;

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    public PresetOrderConfig getPresetOrderConfig() {
        return presetOrderConfig;
    }

    public void setPresetOrderConfig(PresetOrderConfig presetOrderConfig) {
        this.presetOrderConfig = presetOrderConfig;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public OrderOptionInfo getOrderOptionDelivery() {
        return orderOptionDelivery;
    }

    public void setOrderOptionDelivery(OrderOptionInfo orderOptionDelivery) {
        this.orderOptionDelivery = orderOptionDelivery;
    }

    public void setOrderOptionDeliveryInstructions(String orderOptionDeliveryInstructions) {
        this.orderOptionDeliveryInstructions = orderOptionDeliveryInstructions;
    }

    public String getRequestedFulFillTime() {
        return requestedFulFillTime;
    }

    public void setRequestedFulFillTime(String requestedFulFillTime) {
        this.requestedFulFillTime = requestedFulFillTime;
    }

    public Calendar getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Calendar deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public String getTimeSelectionMode() {
        return timeSelectionMode;
    }

    public void setTimeSelectionMode(String timeSelectionMode) {
        this.timeSelectionMode = timeSelectionMode;
    }

    /** The user's address book; no screen of this app keeps one, so there is none. */
    public List<Address> getAddressList() {
        // Callers get null, not an empty list, and must check for it.
        return null;
    }

    public boolean isEasyOrder() {
        return easyOrder;
    }

    public void setEasyOrder(boolean easyOrder) {
        this.easyOrder = easyOrder;
    }

    public boolean isSelectedDeliveryAddress() {
        return selectedDeliveryAddress;
    }

    public void setSelectedDeliveryAddress(boolean selectedDeliveryAddress) {
        this.selectedDeliveryAddress = selectedDeliveryAddress;
    }

    public boolean hasOrderID() {
        // Only null counts as no order ID; an empty string counts as one.
        return orderID != null;
    }

    /** Items in the cart; the cart is not part of this app, so it stays empty. */
    public int getTotalItemCount() {
        // Always 0, whatever else is set here.
        return 0;
    }

    /** Forgets where, when and how the order is delivered. */
    public void clearDeliveryData() {
        // Only the delivery point, the address and its text parts, the time, and the option with
        // its instructions are reset. Order type, preset, order ID, fulfil times, prep time,
        // selection mode, the easy-order and selected-address flags, and store, total and merchant
        // are kept.
        deliveryLatLng = null;
        address = null;
        aptSuite = null;
        fullAddress = null;
        deliveryTime = null;
        orderOptionDelivery = null;
        orderOptionDeliveryInstructions = null;
    }
}
