package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): told when the map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
