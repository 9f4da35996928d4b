package com.google.android.libraries.places.api.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Places' place (the Places SDK is not served here): the fields the delivery
 * screen reads from a picked place.
 */
public class Place {

    /** The fields a place search is asked to return. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** Not kept for the places of the stand-in. */
    public String getPhoneNumber() {
        // Always null here and in getWebsiteUri; the Places SDK gives both when they were
        // requested and are known.
        return null;
    }

    /** Not kept for the places of the stand-in. */
    public Uri getWebsiteUri() {
        return null;
    }
}
