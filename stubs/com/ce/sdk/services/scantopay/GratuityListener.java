package com.ce.sdk.services.scantopay;

import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's gratuity listener (not available here).
 */
public interface GratuityListener {
    void onSuccessFullGratuityUpdate();

    void onFailedToUpdatedGratuity(IncentivioException error);
}
