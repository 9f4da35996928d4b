package com.google.android.gms.recaptcha;

import android.app.Activity;

/**
 * Stand-in for Play Services reCAPTCHA (play-services-recaptcha is not served here): the entry
 * point that hands out the client the app's CaptchaManager calls.
 */
public final class Recaptcha {
    private Recaptcha() {
    }

    public static RecaptchaClient getClient(Activity activity) {
        return new RecaptchaClient();
    }
}
