/*
 * Declares six callbacks in success and failure pairs for loading, applying and removing offers;
 * only the load success carries data, the offers response.
 */
package com.ce.android.base.app.util.scantopayinterfaces;

import com.ce.sdk.domain.order.OrderOffersResponse;

/**
 * Told by the scan-to-pay screen how loading, applying and removing order offers went.
 */
public interface ScanToPayOfferStatusListener {
    void onOfferLoadIsCompleted(OrderOffersResponse offersResponse);

    void onFailedToLoadOffers();

    void onOfferIsAppliedSuccessfully();

    void onFailedToApplyOffer();

    void onOfferSuccessfullyRemove();

    void onFailedToRemoveOffer();
}
