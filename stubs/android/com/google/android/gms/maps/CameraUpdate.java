package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in: a change of camera, made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition from);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    /** The camera after this change is applied to the given one. */
    public CameraPosition applyTo(CameraPosition from) {
        return change.apply(from);
    }
}
