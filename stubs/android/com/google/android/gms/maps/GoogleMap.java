package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls. The map keeps the camera position and the markers it is given.
 */
public class GoogleMap {

    private CameraPosition cameraPosition;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Moves the camera at once; the duration is not played.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.cameraPosition;
        if (callback != null) {
            // The callback runs before animateCamera returns and any duration is accepted, unlike
            // the real map, which calls back when the animation ends and rejects a duration that
            // is not positive.
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getSnippet());
        markers.add(marker);
        return marker;
    }

    /**
     * No such method exists on the real GoogleMap; only this stub lets callers read back the added
     * markers.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
