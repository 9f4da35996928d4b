package com.ce.sdk.domain.user;

/**
 * Stand-in for the SDK's signed-in user (not available outside the SDK), filled from the stand-in's
 * data file.
 */
public class UserDetailsResponse {
    private String userId;
    private String sessionToken;
    private int loyaltyPoints;
    private String loyaltyTier;
    private String loyaltyCardNumber;

    public String getUserId() {
        return userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public String getLoyaltyTier() {
        return loyaltyTier;
    }

    public String getLoyaltyCardNumber() {
        return loyaltyCardNumber;
    }
}
