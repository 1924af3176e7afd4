package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): an icon by its drawable resource.
 */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
