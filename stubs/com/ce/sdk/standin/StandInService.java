package com.ce.sdk.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.util.LocalBinder;

/**
 * Base of the SDK stand-in's bound services (the SDK is not available here): each binds in-process
 * and works on the {@link StandInServer}.
 */
public abstract class StandInService extends Service {
    private final IBinder binder = new LocalBinder<>(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected StandInServer server() {
        return StandInServer.get();
    }
}
