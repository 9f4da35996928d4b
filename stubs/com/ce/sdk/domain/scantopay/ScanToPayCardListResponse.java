package com.ce.sdk.domain.scantopay;

import java.util.List;

/**
 * Stand-in for the SDK's scan-to-pay card list (the SDK is not available here).
 */
public class ScanToPayCardListResponse {
    private final List<PaymentInstrument> paymentInstruments;

    public ScanToPayCardListResponse(List<PaymentInstrument> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    public List<PaymentInstrument> getPaymentInstruments() {
        return paymentInstruments;
    }
}
