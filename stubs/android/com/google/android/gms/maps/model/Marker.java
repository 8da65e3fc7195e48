package com.google.android.gms.maps.model;

/**
 * Stand-in: a marker on a map. Made by {@code GoogleMap.addMarker}; its changes show on the map
 * at once.
 */
public final class Marker {

    /** Told by the marker when it changes or is removed. */
    public interface Owner {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private boolean visible;
    private float alpha;
    private boolean infoWindowShown;
    private Object tag;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
        this.alpha = options.getAlpha();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Shows the title and snippet over the marker (only one marker's at a time). */
    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Called by the map when another marker's info window opens. */
    public void infoWindowClosedByMap() {
        infoWindowShown = false;
    }

    public void remove() {
        if (owner != null) {
            owner.markerRemoved(this);
        }
    }

    private void changed() {
        if (owner != null) {
            owner.markerChanged(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + position + ", " + title + "}";
    }
}
