package com.pelveren.map.abs;

/**
 * Something drawn on the map until removed.
 */
public interface IOverlay {
    void remove();
}
