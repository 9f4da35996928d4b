/*
 * Declares the one callback a screen implements to reload its scan-to-pay cards.
 */
package com.ce.android.base.app.util.scantopayinterfaces;

/**
 * Told when the scan-to-pay cards changed (funds added, default card changed), to load them again.
 */
public interface RefreshScanToPayListener {
    void refreshTheList();
}
