package com.ce.sdk.standin;

import android.os.Handler;
import android.os.Looper;

import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ordering server that the SDK talks to (the server can't be had here): an
 * in-process store seeded from the data file stubs/server-data.json. The SDK stand-in's services
 * read it and change it; a change lasts until the app starts again. Replies reach the app on the
 * main thread after the call has returned, as a server's would.
 */
public final class StandInServer {
    private static final String DATA_FILE = "/server-data.json";
    private static StandInServer instance;

    private final Gson gson = new Gson();
    private final JsonObject data;

    private StandInServer(JsonObject data) {
        this.data = data;
    }

    public static synchronized StandInServer get() {
        if (instance == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream(DATA_FILE);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                instance = new StandInServer(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("stand-in data file missing: " + DATA_FILE, e);
            }
        }
        return instance;
    }

    /** Starts again from the data file, as the app does when it starts. */
    public static synchronized void restart() {
        instance = null;
    }

    /** The whole store, to read and change. */
    public JsonObject data() {
        return data;
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The entries of that list whose "owner" is the signed-in user. */
    public List<JsonObject> ownedByUser(String name) {
        List<JsonObject> owned = new ArrayList<>();
        for (JsonElement element : list(name)) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("owner").isJsonNull() && getUserId().equals(entry.get("owner").getAsString())) {
                owned.add(entry);
            }
        }
        return owned;
    }

    public <T> T read(JsonElement json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public JsonElement toJson(Object value) {
        return gson.toJsonTree(value);
    }

    public AppConfigResponse getAppConfig() {
        return read(data.get("appConfig"), AppConfigResponse.class);
    }

    public UserDetailsResponse getUserDetails() {
        return read(data.get("user"), UserDetailsResponse.class);
    }

    public String getUserId() {
        return data.getAsJsonObject("user").get("userId").getAsString();
    }

    public String getClientId() {
        return data.get("clientId").getAsString();
    }

    /** Hands a reply to the app on the main thread, after the current call returns. */
    public static void reply(Runnable reply) {
        new Handler(Looper.getMainLooper()).post(reply);
    }
}
