/*
 * Converts latitude and longitude between three systems coded 1 = WGS84, 2 = GCJ02 and 3 =
 * BD-09LL, and transform picks a path from the code pair. The base step, WGS84 to GCJ02, adds an
 * offset built from polynomial and sine terms, then scales it into degrees using ellipsoid radii.
 * The GCJ02 and BD-09LL steps are a small shift in polar form, and the remaining pairs chain these
 * steps. Points outside the region tested by withInChina are left unshifted by the WGS84/GCJ02
 * steps.
 */
package com.pelveren.map.util;

import com.pelveren.android.base.logger.Logger;

import java.util.Locale;

public class ConvertUtil {
    private static final double pi                   = 3.14159265358979324;               /*圆周率*/
    private static final double x_pi                 = pi * 3000.0 / 180.0;
    private static final double primeVerticalRadius  = 6378245.0;                         /*地球长半径*/
    private static final double eccentricitySquared  = 0.00669342162296594323;           /*偏心率平方*/

    /**
     * 坐标系转换. 类型: 1 = WGS84, 2 = GCJ02, 3 = BD-09LL
     */
    public static Coordinate transform(int type,
                                       int dstType,
                                       double lat,
                                       double lon) {
        // Pairs not listed, including a type converted to itself such as 1 to 1, log an error and
        // fall through to return the input unchanged.
        if (type == 1 && dstType == 3) {
            return gps84ToBd09ll(lat, lon);
        } else if (type == 3 && dstType == 1) {
            return bd09llToGps84(lat, lon);
        } else if (type == 1 && dstType == 2) {
            return gps84ToGcj02(lat, lon);
        } else if (type == 2 && dstType == 1) {
            return gcj02ToGps84(lat, lon);
        } else if (type == 3 && dstType == 2) {
            return bd09llToGcj02(lat, lon);
        } else if (type == 2 && dstType == 3) {
            return gcj02ToBd09ll(lat, lon);
        } else {
            Logger.t(Tag.TAG)
                .e(
                    new IllegalStateException("Parameter not supported"),
                    "Latitude and longitude transform");
        }
        return new Coordinate(lat, lon);
    }

    /**
     * 纬度转换
     *
     * @param lon 经度
     * @param lat 纬度
     * @return double 转换后的纬度
     */
    private static double transformLat(double lon, double lat) {
        // The caller has already offset the inputs (longitude minus 105, latitude minus 35); the
        // result is an offset that gps84ToGcj02 later scales into degrees.
        double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2 * Math
            .sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(2.0 * lon * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret +=
            (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(lat * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度转换
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 转换后的经度 double
     */
    private static double transformLon(double lon, double lat) {
        // Same shape as transformLat but with its own coefficients, giving the east-west offset.
        double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1 * Math
            .sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(2.0 * lon * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * pi) + 40.0 * Math.sin(lon / 3.0 * pi)) * 2.0 / 3.0;
        ret +=
            (150.0 * Math.sin(lon / 12.0 * pi) + 300.0 * Math.sin(lon / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 坐标系(BD-09LL)转换(GCJ02)
     *
     * @param bd_lat 百度坐标纬度
     * @param bd_lon 百度坐标经度
     * @return Coordinate
     */
    private static Coordinate bd09llToGcj02(double bd_lat, double bd_lon) {
        // Undoes gcj02ToBd09ll: it removes the fixed shift first, then subtracts the small radius
        // and angle perturbations in polar form.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new Coordinate(gg_lat, gg_lng);
    }

    /**
     * 坐标系(GCJ02)转换(BD-09LL)
     *
     * @param lat 高德纬度
     * @param lon 高德经度
     * @return Coordinate
     */
    private static Coordinate gcj02ToBd09ll(double lat, double lon) {
        // Converts the point to polar form around the origin, nudges the radius and angle by small
        // position-dependent terms, then adds a fixed shift.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Coordinate(bd_lat, bd_lng);
    }

    /**
     * (WGS84)转(GCJ02)
     *
     * @param lat 纬度
     * @param lon 经度
     * @return Coordinate 高德坐标
     */
    private static Coordinate gps84ToGcj02(double lat, double lon) {
        // Returns the point unchanged outside the polygon, which also makes gcj02ToGps84 return
        // its input there.
        if (!withInChina(lat, lon)) {
            return new Coordinate(lat, lon);
        }
        /*确定偏移*/
        double latOffset = transformLat(lon - 105.0, lat - 35.0);
        double lonOffset = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        /*sin^2*/
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees by dividing by a radius of curvature. For latitude,
        // magic*sqrtMagic is (1 - e²sin²φ)^1.5, giving the meridian radius. For longitude,
        // primeVerticalRadius/sqrtMagic times cos φ gives the radius of the parallel.
        // offset*180/(R*pi) is the arc-to-degrees step.
        latOffset =
            (latOffset * 180.0) / ((primeVerticalRadius * (1 - eccentricitySquared)) / (magic
                * sqrtMagic) * pi);
        lonOffset = (lonOffset * 180.0) / (primeVerticalRadius / sqrtMagic * Math.cos(radLat) * pi);
        return new Coordinate(lat + latOffset, lon + lonOffset);
    }

    /**
     * (GCJ02)转(WGS84)
     *
     * @param lat 纬度
     * @param lon 经度
     * @return Coordinate
     */
    private static Coordinate gcj02ToGps84(double lat, double lon) {
        // Inverts by reflection: it computes the forward shift at the given GCJ02 point and
        // subtracts it, so result = 2*input - forward(input), taking the offset there as the
        // offset at the WGS84 point.
        Coordinate coordinate = gps84ToGcj02(lat, lon);
        return new Coordinate(2 * lat - coordinate.getLatitude(),
            2 * lon - coordinate.getLongitude());
    }

    /**
     * (WGS84)转(BD-09LL)
     *
     * @param lat 纬度
     * @param lon 经度
     * @return Coordinate
     */
    private static Coordinate gps84ToBd09ll(double lat, double lon) {
        Coordinate coordinate = gps84ToGcj02(lat, lon);
        return gcj02ToBd09ll(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * (BD-09LL)转(WGS84)
     *
     * @param lat 纬度
     * @param lon 经度
     * @return Coordinate
     */
    private static Coordinate bd09llToGps84(double lat, double lon) {
        Coordinate coordinate = bd09llToGcj02(lat, lon);
        coordinate = gcj02ToGps84(coordinate.getLatitude(), coordinate.getLongitude());

        // Only this path rounds, so the other pairs keep full double precision.
        double retain6Latitude = retain6(coordinate.getLatitude());
        double retain6Longitude = retain6(coordinate.getLongitude());
        return new Coordinate(retain6Latitude, retain6Longitude);
    }

    /**
     * 保留小数点后六位
     */
    private static double retain6(double num) {
        // Locale.ROOT fixes '.' as the decimal separator, so parseDouble can read the text
        // whatever the device locale; for example, 116.3974567 becomes 116.397457.
        return Double.parseDouble(String.format(Locale.ROOT, "%.6f", num));
    }

    /**
     * 判断是否在中国
     */
    public static boolean withInChina(double latitude, double longitude) {
        // XGoogleMap and XGoogleMarker call this before converting, and gps84ToGcj02 calls it
        // again inside.
        return Polygon.isCoordinateInPoly(latitude, longitude);
    }
}
