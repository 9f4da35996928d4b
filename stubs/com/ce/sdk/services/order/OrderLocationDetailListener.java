package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of a store's details (the SDK is not available here).
 */
public interface OrderLocationDetailListener {
    void onOrderLocationDetailSuccess(Store store);

    void onOrderLocationDetailError(IncentivioException error);
}
