package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of a store search (the SDK is not available here).
 */
public interface OrderLocationListener {
    void onOrderLocationSuccess(StoresResponse storesResponse);

    void onOrderLocationError(IncentivioException error);
}
