package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Stand-in for the SDK's gift card listener (not available here).
 */
public interface GiftCardListener {
    /** The card asked for, or null when the user has none. */
    void onGiftCardSuccess(GiftCardResponse giftCard);

    void onGiftCardError(IncentivioException exception);
}
