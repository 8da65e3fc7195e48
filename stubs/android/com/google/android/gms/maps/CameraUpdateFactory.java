/*
 * Builds updates as functions of the current camera and works without the maps API being
 * initialized, unlike Play services, whose factory throws until it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in: makes camera changes. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from) {
                return camera;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from) {
                return new CameraPosition(target, from.zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from) {
                return new CameraPosition(target, zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from) {
                return new CameraPosition(from.target, zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from) {
                return new CameraPosition(from.target, from.zoom + amount, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }
}
