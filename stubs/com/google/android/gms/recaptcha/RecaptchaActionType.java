package com.google.android.gms.recaptcha;

/**
 * Stand-in for the Play Services reCAPTCHA action type (not served here): the action's name.
 */
public class RecaptchaActionType {
    public static final String OTHER = "other";

    final String name;

    public RecaptchaActionType(String name) {
        this.name = name;
    }
}
