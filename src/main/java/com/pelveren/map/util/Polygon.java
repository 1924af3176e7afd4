package com.pelveren.map.util;

/**
 * Whether a point lies in mainland China, where maps use shifted (GCJ-02) coordinates: inside
 * China's bounding box, but not in Hong Kong, Macau or Taiwan.
 */
public class Polygon {
    private static final double[][] EXCLUDED = {
            {22.13, 113.83, 22.43, 114.44},   // Hong Kong, south of Deep Bay
            {22.43, 113.96, 22.51, 114.44},   // Hong Kong, up to the Shenzhen River
            {22.10, 113.52, 22.22, 113.60},   // Macau
            {21.87, 119.30, 25.33, 122.10}};  // Taiwan

    public static boolean isCoordinateInPoly(double latitude, double longitude) {
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            return false;
        }
        for (double[] box : EXCLUDED) {
            if (latitude >= box[0] && latitude <= box[2] && longitude >= box[1] && longitude <= box[3]) {
                return false;
            }
        }
        return true;
    }
}
