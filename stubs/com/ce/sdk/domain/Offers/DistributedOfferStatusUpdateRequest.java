package com.ce.sdk.domain.Offers;

/**
 * Stand-in for the SDK's request to change the status of an offer given to the user (not available
 * outside the SDK).
 */
public class DistributedOfferStatusUpdateRequest {
    private final String distributedOfferId;
    private final String status;

    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String status) {
        this.distributedOfferId = distributedOfferId;
        this.status = status;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getStatus() {
        return status;
    }
}
