package com.google.android.gms.recaptcha;

/**
 * Stand-in for the Play Services reCAPTCHA handle (not served here): the site key that a client
 * was set up for.
 */
public class RecaptchaHandle {
    private final String siteKey;

    public RecaptchaHandle(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }
}
