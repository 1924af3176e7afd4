/*
 * Converts coordinates between three systems identified by the integers 1, 2 and 3, with transform
 * as the public entry point dispatching to private one-step converters. Conversions between 1 and
 * 2 chain through 3, going 1→3→2 or 2→3→1. The region test withInChina gates the 1→3 step and the
 * 1→2 branch, leaving points outside unchanged; the 3→1 step inverts 1→3 by reflection and so
 * inherits that gate. Every converter builds a new Coordinate with latitude first.
 */
package com.pelveren.map.util;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.util.Tag;

import java.util.Locale;


public class ConverUtil {

    private static double PI = 3.14159265358979324;
    /**
     * X_PI appears only in the 2↔3 perturbation terms; PI serves the correction polynomials and
     * the degree-to-radian conversion.
     */
    private static double X_PI = 52.35987755982988;
    /**
     * This and ECCENTRICITY_SQUARED are read only by wgs84ToGcj02 when scaling its offsets.
     */
    private static double SEMI_MAJOR_AXIS = 6378245.0;
    private static double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    public static Coordinate transform(int fromType, int toType, double latitude, double longitude) {
        if (fromType == 1 && toType == 2) {
            // Outside the region the input returns as is, so no 3→2 offset is added; from type 3
            // that offset is always applied.
            if (!withInChina(latitude, longitude)) {
                return new Coordinate(latitude, longitude);
            }
            Coordinate gcj02 = wgs84ToGcj02(latitude, longitude);
            return gcj02ToBd09(gcj02.getLatitude(), gcj02.getLongitude());
        } else if (fromType == 2 && toType == 1) {
            Coordinate gcj02 = bd09ToGcj02(latitude, longitude);
            Coordinate wgs84 = gcj02ToWgs84(gcj02.getLatitude(), gcj02.getLongitude());
            // Only this branch rounds: e.g. 39.9087654 becomes 39.908765.
            return new Coordinate(roundToSixDecimals(wgs84.getLatitude()),
                    roundToSixDecimals(wgs84.getLongitude()));
        } else if (fromType == 1 && toType == 3) {
            return wgs84ToGcj02(latitude, longitude);
        } else if (fromType == 3 && toType == 1) {
            return gcj02ToWgs84(latitude, longitude);
        } else if (fromType == 2 && toType == 3) {
            return bd09ToGcj02(latitude, longitude);
        } else if (fromType == 3 && toType == 2) {
            return gcj02ToBd09(latitude, longitude);
        } else {
            // Reached for equal types such as 1→1 and for any other id; the error is logged, not
            // thrown, and the input comes back unchanged.
            Logger.t(Tag.TAG).e(new IllegalStateException("Parameter not supported"), "Latitude and longitude transform");
            return new Coordinate(latitude, longitude);
        }
    }

    private static double transformLatitude(double x, double y) {
        // Called with x = longitude − 105 and y = latitude − 35; at x = y = 0 every sine term is
        // zero and the result is −100.
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    private static double transformLongitude(double x, double y) {
        // At x = y = 0 this gives 300, since all the sine terms vanish.
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return lon;
    }

    private static Coordinate wgs84ToGcj02(double latitude, double longitude) {
        if (!withInChina(latitude, longitude)) {
            return new Coordinate(latitude, longitude);
        }
        double dLat = transformLatitude(longitude - 105.0, latitude - 35.0);
        double dLon = transformLongitude(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * PI;
        double magic = sin(radLat);
        // magic = 1 − ECCENTRICITY_SQUARED·sin²(latitude), reused below in both divisors.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        // The cos(radLat) divisor makes the same raw offset a wider longitude shift at higher
        // latitudes.
        dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * cos(radLat) * PI);
        return new Coordinate((latitude + dLat), (longitude + dLon));
    }

    private static Coordinate gcj02ToWgs84(double latitude, double longitude) {
        // One-step inverse: compute the forward shift at the given point and subtract it; if
        // forward maps 30.0 to 30.002, the result is 30.0 × 2 − 30.002 = 29.998. Outside the
        // region forward returns the input, so nothing changes.
        Coordinate gps = wgs84ToGcj02(latitude, longitude);
        return new Coordinate((latitude * 2 - gps.getLatitude()),
                (longitude * 2 - gps.getLongitude()));
    }

    private static Coordinate gcj02ToBd09(double latitude, double longitude) {
        // Treats (longitude, latitude) as planar x, y: takes radius z and angle theta, nudges each
        // by a small term, converts back and adds fixed offsets. There is no region test, so every
        // input shifts.
        double z = sqrt(longitude * longitude + latitude * latitude) + 0.00002 * sin(latitude * X_PI);
        double theta = atan2(latitude, longitude) + 0.000003 * cos(longitude * X_PI);
        double bdLon = z * cos(theta) + 0.0065;
        double bdLat = z * sin(theta) + 0.006;
        return new Coordinate(bdLat, bdLon);
    }

    private static Coordinate bd09ToGcj02(double latitude, double longitude) {
        // Undoes gcj02ToBd09 in reverse order: remove the offsets, then subtract the nudges, which
        // are evaluated on the already shifted values.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI);
        double theta = atan2(y, x) - 0.000003 * cos(x * X_PI);
        double gLon = z * cos(theta);
        double gLat = z * sin(theta);
        return new Coordinate(gLat, gLon);
    }

    /**
     * wgs84 转百度坐标系
     */
    private static Coordinate wgs84ToBd09(double latitude, double longitude) {
        // Same steps as transform's 1→2 branch.
        if (!withInChina(latitude, longitude)) {
            return new Coordinate(latitude, longitude);
        }
        Coordinate gps = wgs84ToGcj02(latitude, longitude);
        return gcj02ToBd09(gps.getLatitude(), gps.getLongitude());
    }

    /**
     * 百度坐标系 转 wgs84
     */
    private static Coordinate bd09ToWgs84(double latitude, double longitude) {
        // Matches transform's 2→1 branch, rounding included.
        Coordinate gcj02 = bd09ToGcj02(latitude, longitude);
        Coordinate wgs84 = gcj02ToWgs84(gcj02.getLatitude(), gcj02.getLongitude());
        return new Coordinate(roundToSixDecimals(wgs84.getLatitude()), roundToSixDecimals(wgs84.getLongitude()));
    }

    private static double roundToSixDecimals(double value) {
        // Locale.US fixes '.' as the decimal separator, so parseDouble can read the text under any
        // default locale.
        return Double.parseDouble(String.format(Locale.US, "%.6f", value));
    }

    public static boolean withInChina(double latitude, double longitude) {
        // Delegates to Polygon; transform's 1→2 branch, wgs84ToGcj02 and wgs84ToBd09 all call it.
        return Polygon.isCoordinateInPoly(latitude, longitude);
    }
}
