package com.ce.sdk.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Stand-in for Mapbox's geocoding server (it can't be reached here): a small HTTP server on this
 * machine's loopback that answers the forward geocoding requests of the real Mapbox client
 * (GET /geocoding/v5/{mode}/{query}.json?access_token=...) with the places of the data file
 * stubs/server-data.json whose address holds the query, as Carmen features. The app's settings
 * (strings mapbox_base_url, mapbox_access_token) point the client here; the start command and the
 * tests start it.
 */
public final class GeocodingStandInServer {
    private static HttpServer server;

    private GeocodingStandInServer() {
    }

    /** Starts the server on the port of the base URL, once per process. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        JsonArray places;
        try (InputStream in = GeocodingStandInServer.class.getResourceAsStream("/server-data.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            places = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("places");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(baseUrl).getPort()), 0);
        } catch (BindException e) {
            // another copy of this class (another test sandbox of this process) serves the same file
            return;
        }
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "geocoding-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/geocoding/v5/", exchange -> answer(exchange, places));
        server.start();
    }

    private static void answer(HttpExchange exchange, JsonArray places) throws IOException {
        // The access_token parameter is never read, so any token or none gets an answer, whereas
        // Mapbox answers a missing or invalid token with 401.
        String path = exchange.getRequestURI().getRawPath();
        String query = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", ""),
                StandardCharsets.UTF_8.name()).trim().toLowerCase(Locale.ROOT);
        JsonArray features = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            // Matching is a case-insensitive substring test on the whole address, and every hit
            // gets relevance 1.0; Mapbox ranks fuzzy matches and honours parameters such as limit
            // and proximity, which this server ignores.
            if (!query.isEmpty() && placeName(place).toLowerCase(Locale.ROOT).contains(query)) {
                features.add(feature(place));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", "FeatureCollection");
        JsonArray queryWords = new JsonArray();
        for (String word : query.split("\\s+")) {
            queryWords.add(word);
        }
        body.add("query", queryWords);
        body.add("features", features);
        body.addProperty("attribution", "geocoding stand-in");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A place as Mapbox describes an address: name, center [lon, lat] and its context. */
    private static JsonObject feature(JsonObject place) {
        String id = place.get("placeId").getAsString().replaceAll("\\D", "");
        JsonArray center = new JsonArray();
        center.add(place.get("lon").getAsDouble());
        center.add(place.get("lat").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Point");
        geometry.add("coordinates", center);
        JsonArray context = new JsonArray();
        String[][] parts = {{"postcode", "postalCode"}, {"place", "city"}, {"region", "state"}, {"country", "country"}};
        for (String[] part : parts) {
            String text = place.get(part[1]).getAsString();
            if (!text.isEmpty()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", part[0] + "." + id);
                entry.addProperty("text", text);
                context.add(entry);
            }
        }
        JsonArray placeType = new JsonArray();
        placeType.add("address");
        JsonObject feature = new JsonObject();
        feature.addProperty("id", "address." + id);
        feature.addProperty("type", "Feature");
        feature.add("place_type", placeType);
        feature.addProperty("relevance", 1.0);
        feature.add("properties", new JsonObject());
        feature.addProperty("text", place.get("street").getAsString());
        feature.addProperty("place_name", placeName(place));
        feature.add("center", center);
        feature.add("geometry", geometry);
        feature.add("context", context);
        return feature;
    }

    /**
     * A place's address as the place searches (this one and the Places stand-in) list it: "name,
     * city, state postal code, country", leaving out empty parts.
     */
    public static String placeName(JsonObject place) {
        String region = (place.get("state").getAsString() + " " + place.get("postalCode").getAsString()).trim();
        StringBuilder name = new StringBuilder(place.get("name").getAsString());
        for (String part : new String[]{place.get("city").getAsString(), region, place.get("country").getAsString()}) {
            if (!part.isEmpty()) {
                name.append(", ").append(part);
            }
        }
        return name.toString();
    }
}
