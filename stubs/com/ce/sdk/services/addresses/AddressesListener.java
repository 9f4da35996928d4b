package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of the saved-address list (the SDK is not available here).
 */
public interface AddressesListener {
    void onAddressListServiceSuccess(AddressListResponse addressListResponse);

    void onAddressListError(IncentivioException error);
}
