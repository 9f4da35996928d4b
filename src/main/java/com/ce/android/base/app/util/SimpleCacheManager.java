/*
 * Stores objects in a plain hash map by string key, for as long as this instance lives.
 */
package com.ce.android.base.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the app, by key; for example the signed-in user's details under
 * "user_details_cache".
 */
public class SimpleCacheManager {
    private final Map<String, Object> entries = new HashMap<>();

    public Object get(String key) {
        // Gives null both for a missing key and for a key stored with null.
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }
}
