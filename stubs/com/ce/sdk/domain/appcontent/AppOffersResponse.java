package com.ce.sdk.domain.appcontent;

import com.ce.sdk.domain.Paging;

import java.util.List;

/**
 * Stand-in for the SDK's reply to an offers request (not available outside the SDK): one page of
 * the user's offers and the paging of that page.
 */
public class AppOffersResponse {
    private final List<Offer> offers;
    private final Paging paging;

    public AppOffersResponse(List<Offer> offers, Paging paging) {
        this.offers = offers;
        this.paging = paging;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public Paging getPaging() {
        return paging;
    }
}
