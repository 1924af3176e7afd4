package com.pelveren.map.base;

/**
 * A marker of the older map layer.
 */
public interface IXMarker {
    void move(double latitude, double longitude);

    void remove();
}
