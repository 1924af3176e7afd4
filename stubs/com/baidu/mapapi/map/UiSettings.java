package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): the map's gesture settings.
 */
public class UiSettings {
    private boolean rotateGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }
}
