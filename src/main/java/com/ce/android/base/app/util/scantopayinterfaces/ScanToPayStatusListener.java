/*
 * Declares two callbacks: one when the QR codes finish loading, one for a tap on the offers
 * banner.
 */
package com.ce.android.base.app.util.scantopayinterfaces;

/**
 * Told by the scan-to-pay cards when their QR codes have loaded and when the offers banner is tapped.
 */
public interface ScanToPayStatusListener {
    void onScanToPayQRLoadCompleted();

    void onClickOfferBanner();
}
