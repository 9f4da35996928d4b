package com.google.android.gms.recaptcha;

/**
 * Stand-in for the Play Services reCAPTCHA action (not served here): what a token is asked for.
 */
public class RecaptchaAction {
    private final RecaptchaActionType actionType;

    public RecaptchaAction(RecaptchaActionType actionType) {
        this.actionType = actionType;
    }

    public RecaptchaActionType getActionType() {
        return actionType;
    }
}
