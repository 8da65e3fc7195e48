package com.google.android.gms.maps;

/** Stand-in: which controls and gestures the map offers; the map view follows them. */
public final class UiSettings {

    private final Runnable onChange;
    private boolean zoomControls;
    private boolean myLocationButton = true;
    private boolean compass = true;
    private boolean rotateGestures = true;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean mapToolbar = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        changed();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        changed();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
        changed();
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = zoomGestures = scrollGestures = tiltGestures = enabled;
    }
}
