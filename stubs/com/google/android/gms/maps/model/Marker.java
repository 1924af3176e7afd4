package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): a marker on the map.
 */
public class Marker {
    private final GoogleMap map;
    private LatLng position;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() { return position; }
    public float getRotation() { return rotation; }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    /**
     * The rotation is only stored, because the sketch never turns a marker, unlike Google Maps.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.invalidate();
    }

    public void remove() {
        map.remove(this);
    }
}
