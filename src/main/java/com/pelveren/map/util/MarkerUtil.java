/*
 * Computes the direction of a move between two points given as {latitude, longitude} arrays, used
 * to turn map markers.
 */
package com.pelveren.map.util;

public final class MarkerUtil {

    /**
     * 斜率
     **/
    private static double slope(double[] p1, double[] p2) {
        // Equal longitudes mean a vertical line, and Double.MAX_VALUE marks that case for angle.
        if (p2[1] == p1[1]) {
            return Double.MAX_VALUE;
        } else {
            return (p2[0] - p1[0]) / (p2[1] - p1[1]);
        }
    }

    /**
     * 两点连线的方向角(度)
     */
    public static double angle(double[] p1, double[] p2) {
        double tan = slope(p1, p2);
        if (tan == Double.MAX_VALUE) {
            // Due north gives 0 and due south gives 180; two identical points also give 180.
            return p2[0] > p1[0] ? 0.0 : 180.0;
        }
        // atan only spans -90 to 90, so 180 is added when longitude decreases. For example, moving
        // due west gives atan(-0) = 0, plus 180, minus 90, which is 90 counterclockwise from
        // north.
        float diff = (float) (p2[1] - p1[1] < 0 ? 180 : 0);
        return Math.atan(tan) / Math.PI * 180 + diff - 90;
    }
}
