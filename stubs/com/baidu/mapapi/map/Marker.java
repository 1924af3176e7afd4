package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): a marker on the map.
 */
public class Marker extends Overlay {
    private LatLng position;
    private float rotate;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        position = options.position;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        map.invalidate();
    }

    public float getRotate() { return rotate; }
}
