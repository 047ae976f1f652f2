package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps Android API (Google Play services can't be had here): only the
 * members the app calls. The fragment shows a plain grey placeholder instead of tiles and hands out one map.
 */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.LTGRAY);
        return placeholder;
    }

    /**
     * Never null here, unlike the real getMap, which returns null until the fragment has gone
     * through onCreateView.
     */
    public GoogleMap getMap() {
        return map;
    }
}
