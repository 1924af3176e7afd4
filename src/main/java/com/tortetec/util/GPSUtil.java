package com.tortetec.util;

import com.google.android.gms.maps.model.LatLng;
import com.pelveren.map.util.Coordinate;
import com.pelveren.map.util.ConvertUtil;

import java.util.Collections;
import java.util.List;

/**
 * GPS (WGS-84) to the GCJ-02 coordinates that maps of mainland China use.
 */
public class GPSUtil {
    /** The one converted point, as a list. */
    public static List<LatLng> gps84_To_Gcj02(double latitude, double longitude) {
        Coordinate c = ConvertUtil.transform(1, 2, latitude, longitude);
        return Collections.singletonList(new LatLng(c.getLatitude(), c.getLongitude()));
    }
}
