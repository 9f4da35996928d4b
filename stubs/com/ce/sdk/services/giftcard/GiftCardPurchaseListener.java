package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's gift card purchase listener (not available here).
 */
public interface GiftCardPurchaseListener {
    void onGiftCardPurchaseSuccess(GiftCardResponse giftCard);

    void onGiftCardPurchaseError(IncentivioException exception);
}
