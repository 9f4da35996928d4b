/*
 * Keeps a single ServiceConnection for the app content service and records the service it yields.
 * The connection object is handed to whatever binds the service. When the system connects it, the
 * service is stored, and any action queued with setOnAppContentServiceConnected runs once.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.util.LocalBinder;

/**
 * Holds the services that the application binds for all screens, and says whether each is
 * connected.
 */
public class ServiceConnectionsHolder {
    private static final ServiceConnectionsHolder instance = new ServiceConnectionsHolder();

    private AppContentService appContentService;
    private Runnable onAppContentServiceConnected;

    private final ServiceConnection appContentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a LocalBinder that returns an AppContentService, or the cast
            // fails.
            appContentService = (AppContentService) ((LocalBinder<?>) service).getService();
            // The pending action is cleared before it runs, so it runs once, and an action queued
            // from inside it waits for the next connection instead of being wiped.
            Runnable action = onAppContentServiceConnected;
            onAppContentServiceConnected = null;
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection only drops the service; a queued action stays pending.
            appContentService = null;
        }
    };

    public static ServiceConnectionsHolder getInstance() {
        return instance;
    }

    public boolean isAppContentServiceConnected() {
        return appContentService != null;
    }

    public AppContentService getAppContentService() {
        return appContentService;
    }

    public ServiceConnection getAppContentServiceConnection() {
        return appContentServiceConnection;
    }

    /** Runs the action once, when the app content service next connects. */
    public void setOnAppContentServiceConnected(Runnable action) {
        // Replaces any action already queued; if the service is already connected, the action does
        // not run now.
        onAppContentServiceConnected = action;
    }
}
