package com.google.android.gms.maps.model;

/** Stand-in: a marker icon, either a drawable resource or a default marker of some hue. */
public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable resource, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    /** The hue of a default marker (0..360). */
    public float getHue() {
        return hue;
    }
}
