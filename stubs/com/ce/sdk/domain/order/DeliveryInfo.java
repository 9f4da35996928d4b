package com.ce.sdk.domain.order;

import com.ce.sdk.domain.Address;

/**
 * Stand-in for the SDK's delivery part of a preset order (not available outside the SDK).
 */
public class DeliveryInfo {
    private Address deliveryAddress;

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
