package com.pelveren.map.base;

import android.view.View;

import java.util.List;

/**
 * A map of the older map layer: its view, where it looks, markers and a track.
 */
public interface IXMap {
    View getMapView();

    void setMapStatus(double latitude, double longitude);

    IXMarker addMarker(double latitude, double longitude, int bitmapId);

    void drawPolyline(List<Double> gpsPointLats, List<Double> gpsPointLongs, int width, int color);

    /** Told when the map can be used. */
    interface OnMapReadyCallback {
        void onMapReady();
    }
}
