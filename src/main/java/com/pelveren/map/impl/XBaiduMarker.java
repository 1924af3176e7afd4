/*
 * Wraps a Baidu Marker so callers move and remove it using GPS coordinates, which are converted
 * through its own converter. Once remove() has run, the reference is dropped and later move or
 * remove calls only log a warning.
 */
package com.pelveren.map.impl;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.util.MarkerUtil;
import com.pelveren.map.util.Tag;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

final class XBaiduMarker implements IMarker {

    private Marker marker;

    private CoordinateConverter converter;

    /**
     * Each marker owns its converter, so it shares no conversion state with XBaiduMap.
     */
    XBaiduMarker(@NonNull Marker marker) {
        this.marker = marker;
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
    }

    @Override
    public void move(double latitude, double longitude) {
        if (marker == null) {
            Logger.t(Tag.TAG).w("Baidu map marker may have freed");
            return;
        }

        final LatLng markerSource = new LatLng(latitude, longitude);
        converter.coord(markerSource);
        final LatLng markerDesLatLng = converter.convert();

        // The heading runs from the marker's current position to the converted new one and is
        // taken before setPosition, so it follows the step just made.
        final double angle = MarkerUtil.angle(new double[]{marker.getPosition().latitude, marker.getPosition().longitude},
                new double[]{markerDesLatLng.latitude, markerDesLatLng.longitude});

        marker.setRotate((float) angle);
        marker.setPosition(new LatLng(markerDesLatLng.latitude, markerDesLatLng.longitude));
    }

    @Override
    public void remove() {
        if (marker == null) {
            Logger.t(Tag.TAG).w("Baidu map marker may have freed");
            return;
        }
        marker.remove();
        marker = null;
    }
}
