package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): a marker to add.
 */
public class MarkerOptions {
    /**
     * These fields are public here, while Google Maps keeps them private behind getters such as
     * getPosition().
     */
    public LatLng position;
    public BitmapDescriptor icon;
    public boolean flat;
    public float anchorU = 0.5f, anchorV = 1f, rotation;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions rotation(float rotation) { this.rotation = rotation; return this; }
}
