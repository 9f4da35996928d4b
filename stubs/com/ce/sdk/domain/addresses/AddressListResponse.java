package com.ce.sdk.domain.addresses;

import com.ce.sdk.domain.Address;

import java.util.List;

/**
 * Stand-in for the SDK's reply with the signed-in user's saved delivery addresses (not available
 * outside the SDK).
 */
public class AddressListResponse {
    private final List<Address> deliveryAddressList;

    public AddressListResponse(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }

    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }
}
