package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a map. It holds its camera, markers, settings and listeners in memory, so a test
 * can read them ({@link #getCameraPosition()}, {@link #getMarkers()}) and act as the user would
 * ({@link #performMapClick}, {@link #performMyLocationButtonClick}, ...). The view a
 * {@link SupportMapFragment} shows draws this state and turns taps and drags into the same calls.
 *
 * Camera moves take effect at once (animations included) and then tell the camera change
 * listener.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed bounds in this stub; the library's minimum and maximum zoom depend on the map type and
     * the place shown.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings(new Runnable() {
        @Override
        public void run() {
            changed();
        }
    });
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextMarkerId;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void markerChanged(Marker marker) {
            if (marker.isInfoWindowShown()) {
                for (Marker other : markers) {
                    if (other != marker) {
                        other.infoWindowClosedByMap();
                    }
                }
            }
            changed();
        }

        @Override
        public void markerRemoved(Marker marker) {
            markers.remove(marker);
            changed();
        }
    };

    public GoogleMap() {
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The duration is ignored: the camera jumps at once and onFinish is called before this
     * returns.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /**
     * Does nothing, since every animation has already finished; unlike the library, no callback's
     * onCancel is ever called here.
     */
    public void stopAnimation() {
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    private void setCamera(CameraPosition to) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom));
        camera = zoom == to.zoom ? to : new CameraPosition(to.target, zoom, to.tilt, to.bearing);
        changed();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        Marker m = new Marker("m" + nextMarkerId++, options, markerOwner);
        markers.add(m);
        changed();
        return m;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        changed();
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    // ---- listeners ----

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // ---- acting as the user ----

    /** A tap on the map at the point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public void performMapLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A tap on a marker: the listener decides; when there is none or it returns false the
     * marker's info window opens and the camera centres on it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** A tap on the my-location button; returns what the listener returned (false without one). */
    public boolean performMyLocationButtonClick() {
        // When this gives false the camera stays put, unlike the library, which then centres on
        // the user's location.
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }

    // ---- for the map view ----

    void addOnChangeListener(Runnable r) {
        changeListeners.add(r);
    }

    void removeOnChangeListener(Runnable r) {
        changeListeners.remove(r);
    }

    private void changed() {
        for (Runnable r : changeListeners) {
            r.run();
        }
    }

    // ---- listener types ----

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
