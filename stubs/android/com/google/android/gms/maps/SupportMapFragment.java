package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the map fragment (a support-library Fragment, usable from a layout's
 * {@code <fragment class=...>}). It owns one {@link GoogleMap} from the start, so
 * {@link #getMap()} answers right away and {@link #getMapAsync} calls back on the main thread.
 * Its view draws the map's markers on a plain grid and passes taps, long presses, drags and the
 * my-location and zoom buttons to the map.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler main = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** The map, available at once. */
    public GoogleMap getMap() {
        // Never null here; the real getMap could return null while the fragment's map view was not
        // yet ready.
        return map;
    }

    /** Calls back with the map on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurfaceView(inflater.getContext(), map);
    }
}
