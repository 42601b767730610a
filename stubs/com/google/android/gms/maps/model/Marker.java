// Stand-in for the Maps SDK's Marker (play-services-maps): a marker kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> shownOn;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;
    private boolean flat;

    /** Made by GoogleMap.addMarker; shownOn is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.shownOn = shownOn;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The anchor only places the drawn image, and nothing is drawn here. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public void remove() {
        shownOn.remove(this);
    }

    /** For tests: the marker's image. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
