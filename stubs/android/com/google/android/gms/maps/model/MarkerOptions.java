package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls.
 */
public final class MarkerOptions {

    private LatLng position;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
