package com.google.android.libraries.places.widget.model;

/**
 * Stand-in for Google Places' search screen modes (the Places SDK is not served here).
 */
public enum AutocompleteActivityMode {
    /**
     * No FULLSCREEN here.
     */
    OVERLAY
}
