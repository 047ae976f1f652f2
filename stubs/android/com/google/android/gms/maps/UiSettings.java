package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls.
 */
public class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
