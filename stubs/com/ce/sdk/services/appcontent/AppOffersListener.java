package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's listener of offers replies (not available outside the SDK).
 */
public interface AppOffersListener {
    void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse);

    void onAppOffersServiceError(IncentivioException error);
}
