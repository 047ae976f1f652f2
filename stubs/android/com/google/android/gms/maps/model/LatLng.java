package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, unlike the real LatLng, which clamps latitude to -90..90 and wraps
     * longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
