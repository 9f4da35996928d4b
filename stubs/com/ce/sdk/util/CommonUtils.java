package com.ce.sdk.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for the SDK's utilities (not available outside the SDK): only the members the app calls.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Sets the window brightness, from 0 (dark) to 1 (full). */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
