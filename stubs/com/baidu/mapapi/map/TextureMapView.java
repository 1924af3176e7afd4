package com.baidu.mapapi.map;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): the map view drawn into a texture; here the same as MapView.
 */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }
}
