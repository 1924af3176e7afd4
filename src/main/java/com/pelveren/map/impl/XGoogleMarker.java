/*
 * Wraps one map Marker so that moving it also turns it to face the direction of travel, and
 * removing it drops the reference so later calls only log a warning. Incoming coordinates are
 * converted the same way XGoogleMap converts them, so markers and polylines share one coordinate
 * system.
 */
package com.pelveren.map.impl;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.util.ConvertUtil;
import com.pelveren.map.util.Coordinate;
import com.pelveren.map.util.MarkerUtil;
import com.pelveren.map.util.Tag;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class XGoogleMarker
    implements IMarker {
    private Marker marker;

    XGoogleMarker(Marker marker) {
        this.marker = marker;
    }

    private Coordinate convert(double latitude, double longitude) {
        // if inChina , use wgs84 to GCJ02 algorithm (1 = WGS84, 2 = GCJ02)
        return ConvertUtil.withInChina(latitude, longitude) ? ConvertUtil.transform(
            1,
            2,
            latitude,
            longitude) : new Coordinate(latitude, longitude);
    }

    @Override
    public void move(double latitude, double longitude) {
        if (marker == null) {
            Logger.t(Tag.TAG).w("Google map marker may have freed");
            return;
        }
        Coordinate coordinate = convert(latitude, longitude);
        // Must run before setPosition, because it reads the old, already converted position from
        // the marker. MarkerUtil.angle gives degrees counterclockwise from north, and 360 minus
        // that gives the clockwise rotation the marker uses. For example, moving due east gives
        // angle -90 and rotation 450, which is the same as 90.
        marker.setRotation(
            (float) (360 - MarkerUtil.angle(
                new double[] { marker.getPosition().latitude, marker.getPosition().longitude },
                new double[] { coordinate.getLatitude(), coordinate.getLongitude() })));
        marker.setPosition(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
    }

    @Override
    public void remove() {
        if (marker == null) {
            Logger.t(Tag.TAG).w("Google map marker may have freed");
            return;
        }
        marker.remove();
        marker = null;
    }
}
