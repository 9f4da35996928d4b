package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for Google Places' entry point (the Places SDK is not served here): only whether it was
 * initialized with an API key, which the delivery screen checks before it opens the place search.
 */
public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * Ignores the context, unlike the Places SDK.
     */
    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null && !apiKey.isEmpty();
    }
}
