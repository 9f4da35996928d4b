package com.ce.sdk.services.appcontent;

/**
 * Stand-in for the SDK's listener of app content (message) replies (not available outside the
 * SDK). The app asks for offers only and clears this listener, so it has no calls here.
 */
public interface AppContentListener {
}
