package com.ce.sdk.domain.appconfig;

/**
 * Stand-in for the SDK's reCAPTCHA settings in the app config (not available outside the SDK).
 */
public class Recaptcha {
    private boolean isActive;
    private String keyId;
    private EnableFor enableFor;

    public boolean getIsActive() {
        return isActive;
    }

    public String getKeyId() {
        return keyId;
    }

    public EnableFor getEnableFor() {
        return enableFor;
    }

    /** The flows that ask for a reCAPTCHA token. */
    public static class EnableFor {
        private boolean payment;
        private boolean addGiftCard;

        public boolean isPayment() {
            return payment;
        }

        public boolean isAddGiftCard() {
            return addGiftCard;
        }
    }
}
