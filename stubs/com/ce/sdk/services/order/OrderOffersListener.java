package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's order offers listener (not available here).
 */
public interface OrderOffersListener {
    void onOrderOffersSuccess(OrderOffersResponse response);

    void onOrderOffersError(IncentivioException error);

    void onApplyOrderOfferSuccess(OrderOffer offer);

    void onApplyOrderOfferError(IncentivioException error);

    void onRemoveOrderOfferSuccess();

    void onRemoveOrderOfferError(IncentivioException error);
}
