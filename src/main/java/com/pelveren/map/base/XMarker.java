/*
 * Gives marker subclasses a heading angle in degrees between two points read as [index 0, index
 * 1].
 */
package com.pelveren.map.base;

public abstract class XMarker implements IXMarker {

    protected static double calculateAngle(double[] src, double[] des) {

        double k = calculateSlope(src, des);
        if (k == Double.MAX_VALUE) {
            if (des[0] > src[0]) return 0;
            else return 180;
        }

        // q adds 180 when index 1 decreases and index 0 changes; e.g. {0,0}→{1,1}: k=1, q=0,
        // result −45; {0,0}→{1,−1}: q=180, result 45.
        float q = (k * (des[0] - src[0]) < 0) ? 180 : 0;
        return (Math.atan(k) / 3.141592653589793D) * 180 + q - 90;
    }

    private static double calculateSlope(double[] src, double[] des) {
        if (des[1] == src[1]) return Double.MAX_VALUE;
        return (des[0] - src[0]) / (des[1] - src[1]);
    }
}
