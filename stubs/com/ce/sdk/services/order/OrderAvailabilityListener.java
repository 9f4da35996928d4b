package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of an availability check (the SDK is not available here).
 */
public interface OrderAvailabilityListener {
    void onOrderAvailabilitySuccess(OrderAvailabilityResponse response);

    void onOrderAvailabilityError(IncentivioException error);
}
