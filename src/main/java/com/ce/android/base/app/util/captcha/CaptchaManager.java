/*
 * Wraps the Play services reCAPTCHA client in three static calls that must run in order.
 * initCaptcha yields a handle for a site key, getCaptchaToken turns the handle into a token, and
 * closeCaptcha releases it. Results arrive on Task listeners, so callers continue from the
 * listener, not from the return.
 */
package com.ce.android.base.app.util.captcha;

import android.app.Activity;

import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * reCAPTCHA for the screens that send payments: set up a handle for the site key, get a token for a
 * request, close the handle. The token listener is always called, with null when no token came.
 */
public final class CaptchaManager {
    private CaptchaManager() {
    }

    public interface CaptchaHandleListener {
        void onCaptchaHandle(RecaptchaHandle handle);
    }

    public interface CaptchaTokenListener {
        void onCaptchaToken(String captchaToken);
    }

    public static void initCaptcha(Activity activity, String keyId, CaptchaHandleListener listener) {
        // The listener is added for success alone, so it runs only once a handle exists.
        Recaptcha.getClient(activity).init(keyId).addOnSuccessListener(listener::onCaptchaHandle);
    }

    public static void getCaptchaToken(Activity activity, RecaptchaHandle handle, CaptchaTokenListener listener) {
        // Every token request uses the OTHER action type.
        Recaptcha.getClient(activity).execute(handle, new RecaptchaAction(new RecaptchaActionType(RecaptchaActionType.OTHER)))
                .addOnSuccessListener(result -> listener.onCaptchaToken(result.getTokenResult()))
                .addOnFailureListener(e -> listener.onCaptchaToken(null));
    }

    public static void closeCaptcha(Activity activity, RecaptchaHandle handle) {
        Recaptcha.getClient(activity).close(handle);
    }
}
