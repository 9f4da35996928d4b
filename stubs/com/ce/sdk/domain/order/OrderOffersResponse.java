package com.ce.sdk.domain.order;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's order offers (not available outside the SDK): the offers that apply to
 * the order as it is, and those that need an item in it, and the one applied to the next payment
 * (null when none is). The lists can be changed.
 */
public class OrderOffersResponse {
    private final List<OrderOffer> applicableOffers = new ArrayList<>();
    private final List<OrderOffer> itemRequiredOffers = new ArrayList<>();
    private OrderOffer appliedOffer;

    public List<OrderOffer> getApplicableOffers() {
        return applicableOffers;
    }

    public List<OrderOffer> getItemRequiredOffers() {
        return itemRequiredOffers;
    }

    public OrderOffer getAppliedOffer() {
        return appliedOffer;
    }

    public void setAppliedOffer(OrderOffer appliedOffer) {
        this.appliedOffer = appliedOffer;
    }
}
