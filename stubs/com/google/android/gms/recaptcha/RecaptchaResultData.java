package com.google.android.gms.recaptcha;

/**
 * Stand-in for the Play Services reCAPTCHA result (not served here): the token to send with a
 * request.
 */
public class RecaptchaResultData {
    private final String token;

    public RecaptchaResultData(String token) {
        this.token = token;
    }

    public String getTokenResult() {
        return token;
    }
}
