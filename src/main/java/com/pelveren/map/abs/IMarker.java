package com.pelveren.map.abs;

/**
 * A marker on the map that can move.
 */
public interface IMarker extends IOverlay {
    void move(double latitude, double longitude);
}
