/*
 * Holds the state that every screen reads through the static instance. onCreate runs before any
 * screen and does the setup: it restarts the SDK's server and copies the app config, client id and
 * user details from it. It caches the user under "user_details_cache" and keeps the user's session
 * token. Screens then read these through the getters, share the delivery point and the requested
 * date and time through the setters, and ask for app-wide services through bindService(int), whose
 * connection lives in ServiceConnectionsHolder. The static instance and getContext() work only
 * once onCreate has run.
 */
package com.ce.android.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.SimpleCacheManager;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.standin.StandInServer;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * The app-wide hub: the app config, the brand, the cache with the signed-in user's details, the
 * client id, the language, the delivery point and the services bound for the whole app.
 */
public class IncentivioAplication extends Application {

    /** {@link #bindService(int)} code of the app content service. */
    public static final int APP_CONTENT_SERVICE = 7;

    /**
     * Set at the start of onCreate and null before it, so both static accessors depend on the
     * application having been created.
     */
    private static IncentivioAplication instance;

    /**
     * The brand and the cache are created with the application and live as long as the process.
     */
    private final IBrandProperties brand = new BrandProperties();
    private final SimpleCacheManager simpleCacheManager = new SimpleCacheManager();
    private AppConfigResponse appConfigs;
    private String clientID;
    /**
     * Taken from the cached user's session token in onCreate; nothing here changes it afterwards.
     */
    private String authenticationSession;
    /**
     * The delivery point and the requested time and date stay null until an ordering screen sets
     * them. They are shared because the application object is one per process.
     */
    private LatLng deliveryLatLng;
    private String requestedTime;
    private String requestedDate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getIncentivioAplicationInstance() and getContext() work for
        // everything that runs from here on.
        instance = this;
        // The server is restarted and then fetched once; the config, the client id and the user
        // below all come from that one object.
        StandInServer.restart();
        StandInServer server = StandInServer.get();
        appConfigs = server.getAppConfig();
        clientID = server.getClientId();
        UserDetailsResponse user = server.getUserDetails();
        // The key must match the one MainActivity reads back to build its milestones.
        simpleCacheManager.put("user_details_cache", user);
        authenticationSession = user.getSessionToken();
        // The image loader is configured once for the process with default settings; it must be
        // initialised before any screen displays images through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static IncentivioAplication getIncentivioAplicationInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public AppConfigResponse getAppConfigs() {
        return appConfigs;
    }

    public IBrandProperties getBrand() {
        return brand;
    }

    public String getClientID() {
        return clientID;
    }

    public SimpleCacheManager getSimpleCacheManager() {
        return simpleCacheManager;
    }

    /**
     * Read on each call, so it follows locale changes; only the language part is returned, for
     * example "en" for English (United States).
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** The signed-in user's session, or null for a guest. */
    public String getAuthenticationSession() {
        return authenticationSession;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    /**
     * Binds an app-wide service for the screens; {@link ServiceConnectionsHolder} reports it once
     * connected.
     */
    public void bindService(int serviceCode) {
        // Only APP_CONTENT_SERVICE binds; any other code does nothing. Binding from the
        // application rather than an activity means no screen's lifecycle ends the binding.
        if (serviceCode == APP_CONTENT_SERVICE) {
            bindService(new Intent(this, AppContentService.class),
                    ServiceConnectionsHolder.getInstance().getAppContentServiceConnection(), BIND_AUTO_CREATE);
        }
    }
}
