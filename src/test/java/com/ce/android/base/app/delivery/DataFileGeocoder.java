/*
 * Replaces Geocoder under Robolectric with lookups over the places list that StandInServer holds.
 * A name query returns the places whose name the query contains; a point query returns the places
 * at that point. One helper builds each match into an Address. StartApp and the delivery tests
 * install it through the shadows setting of Config.
 */
package com.ce.android.base.app.delivery;

import android.location.Address;
import android.location.Geocoder;

import com.ce.sdk.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's geocoding backend, which Robolectric lacks (its Geocoder waits for a
 * provider that never answers): Geocoder's name and point lookups answer from the places of the
 * stand-in's data file.
 */
@Implements(Geocoder.class)
public class DataFileGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (JsonElement element : StandInServer.get().list("places")) {
            JsonObject place = element.getAsJsonObject();
            String name = place.get("name").getAsString().toLowerCase(Locale.ROOT);
            // The match runs one way: the query must contain the place name, both lowercased. A
            // place named Queen matches "55 queen st", but the query "Que" matches nothing. At
            // most maxResults places are returned, in list order.
            if (found.size() < maxResults && locationName.toLowerCase(Locale.ROOT).contains(name)) {
                found.add(address(place));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (JsonElement element : StandInServer.get().list("places")) {
            JsonObject place = element.getAsJsonObject();
            // Both coordinates must lie within 1e-4 degrees of the place, about 11 m of latitude.
            if (found.size() < maxResults && Math.abs(place.get("lat").getAsDouble() - latitude) < 1e-4
                    && Math.abs(place.get("lon").getAsDouble() - longitude) < 1e-4) {
                found.add(address(place));
            }
        }
        return found;
    }

    private static Address address(JsonObject place) {
        Address address = new Address(Locale.getDefault());
        // Every place needs name, city, streetNumber, street, state, country, postalCode, lat and
        // lon; a missing key makes get return null and the call fail.
        address.setAddressLine(0, place.get("name").getAsString() + ", " + place.get("city").getAsString());
        String number = place.get("streetNumber").getAsString();
        // An empty number becomes null rather than an empty string, so the place reads as having
        // no street number.
        address.setFeatureName(number.isEmpty() ? null : number);
        address.setThoroughfare(place.get("street").getAsString());
        address.setLocality(place.get("city").getAsString());
        address.setAdminArea(place.get("state").getAsString());
        address.setCountryName(place.get("country").getAsString());
        address.setPostalCode(place.get("postalCode").getAsString());
        address.setLatitude(place.get("lat").getAsDouble());
        address.setLongitude(place.get("lon").getAsDouble());
        return address;
    }
}
