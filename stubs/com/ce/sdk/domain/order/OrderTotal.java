package com.ce.sdk.domain.order;

/**
 * Stand-in for the SDK's order total (not available outside the SDK).
 */
public class OrderTotal {
    private double displayTotal;

    public double getDisplayTotal() {
        return displayTotal;
    }

    public void setDisplayTotal(double displayTotal) {
        this.displayTotal = displayTotal;
    }
}
