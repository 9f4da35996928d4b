package com.ce.sdk.domain.Offers;

/**
 * Stand-in for the SDK's reply to an offer status change (not available outside the SDK): the
 * server's HTTP status code.
 */
public class OfferStatusUpdateResponse {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
