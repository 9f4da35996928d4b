package com.ce.sdk.services.addresses;

import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of changes to the saved addresses (the SDK is not available
 * here).
 */
public interface AddressActionsListener {
    void onAddAddressSuccess();

    void onAddAddressError(IncentivioException error);

    void onEditAddressSuccess();

    void onEditAddressError(IncentivioException error);

    void onDeleteAddressSuccess();

    void onDeleteAddressError(IncentivioException error);
}
