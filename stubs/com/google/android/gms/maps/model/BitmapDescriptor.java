package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): an icon by its drawable resource.
 */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
