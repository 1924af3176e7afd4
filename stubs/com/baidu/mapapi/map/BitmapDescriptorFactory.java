package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): builds icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
