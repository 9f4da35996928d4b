package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of offer status changes (not available outside the SDK).
 */
public interface DistributedOfferUpdateStatusListener {
    void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response);

    void onDistributedOfferUpdateStatusError(IncentivioException error);
}
