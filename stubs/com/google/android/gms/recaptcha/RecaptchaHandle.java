package com.google.android.gms.recaptcha;

/**
 * Stand-in for the Play Services reCAPTCHA handle (not served here): the site key that a client
 * was set up for, and the app that set it up.
 */
public class RecaptchaHandle {
    private final String siteKey;
    private final String clientPackageName;

    public RecaptchaHandle(String siteKey, String clientPackageName) {
        this.siteKey = siteKey;
        this.clientPackageName = clientPackageName;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public String getClientPackageName() {
        return clientPackageName;
    }
}
