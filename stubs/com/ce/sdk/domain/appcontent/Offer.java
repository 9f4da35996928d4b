package com.ce.sdk.domain.appcontent;

/**
 * Stand-in for the SDK's offer distributed to a user (not available outside the SDK), filled from
 * the stand-in's data file. Dates are in yyyy-MM-dd'T'HH:mm:ss form, UTC.
 */
public class Offer {
    private String distributedOfferId;
    private String offerId;
    private String title;
    private String description;
    private String status;
    private boolean eligible;
    private String redemptionStartDate;
    private String redemptionEndDate;

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** For example ACTIVE, USER_REDEEMED, SYSTEM_REDEEMED or EXPIRED. */
    public String getStatus() {
        return status;
    }

    /** Whether the user can redeem it now. */
    public boolean isEligible() {
        return eligible;
    }

    public String getRedemptionStartDate() {
        return redemptionStartDate;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }
}
