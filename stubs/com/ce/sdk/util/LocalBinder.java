package com.ce.sdk.util;

import android.os.Binder;

/**
 * Stand-in for the SDK's binder (not available outside the SDK): an in-process binder that hands
 * the bound service itself to the client.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
