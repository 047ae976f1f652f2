package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls.
 */
public final class Marker {

    private final LatLng position;
    private final String snippet;

    public Marker(LatLng position, String snippet) {
        this.position = position;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
