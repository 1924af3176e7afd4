package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): builds icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
