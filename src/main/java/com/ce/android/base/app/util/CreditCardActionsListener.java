/*
 * Callbacks a scan-to-pay card page sends to its screen; the four card actions pass the card they
 * concern, and the scroll request passes a pager position.
 */
package com.ce.android.base.app.util;

import com.ce.sdk.domain.scantopay.PaymentInstrument;

/**
 * What a scan-to-pay card page asks of its screen: the card's links, a tap on the card, and a
 * scroll of the pager.
 */
public interface CreditCardActionsListener {
    void viewCard(PaymentInstrument card);

    void addFundCreditCard(PaymentInstrument card);

    void manageCardTextView(PaymentInstrument card);

    void selectCard(PaymentInstrument card);

    void smoothScroll(int position);
}
