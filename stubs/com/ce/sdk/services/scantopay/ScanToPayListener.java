package com.ce.sdk.services.scantopay;

import com.ce.sdk.domain.scantopay.ScanToPayCardListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's scan-to-pay listener (not available here).
 */
public interface ScanToPayListener {
    void onRetrieveScanToPayListSuccess(ScanToPayCardListResponse response);

    void onFailedToRetrieveScanToPayList(IncentivioException error);
}
