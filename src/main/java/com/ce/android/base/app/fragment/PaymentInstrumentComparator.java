/*
 * Orders payment instruments by card type, then by nickname, both ignoring case. A null nickname
 * counts as an empty string, so it sorts first within its type, for example ("VISA", null) before
 * ("VISA", "home").
 */
package com.ce.android.base.app.fragment;

import com.ce.sdk.domain.scantopay.PaymentInstrument;

import java.util.Comparator;

/**
 * The order of the scan-to-pay cards that are not pinned: by card type, then by nickname, both
 * ignoring case.
 */
public class PaymentInstrumentComparator implements Comparator<PaymentInstrument> {
    @Override
    public int compare(PaymentInstrument first, PaymentInstrument second) {
        int byType = first.getCardType().compareToIgnoreCase(second.getCardType());
        return byType != 0 ? byType : nickname(first).compareToIgnoreCase(nickname(second));
    }

    private static String nickname(PaymentInstrument card) {
        return card.getNickname() == null ? "" : card.getNickname();
    }
}
