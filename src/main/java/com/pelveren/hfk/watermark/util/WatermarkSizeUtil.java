/*
 * Scales num by baseWidth / limit, with baseWidth 300 when limit and maxVideoHeight reach at least
 * 1280 and 720, and 150 otherwise.
 */
package com.pelveren.hfk.watermark.util;

public class WatermarkSizeUtil {


    public static int getCircleViewSizeI(int num, int start, int limit, int maxVideoHeight) {
        int baseWidth = 150;
        if (limit >= 1920 && maxVideoHeight >= 1080) {
            baseWidth = 300;
        } else if (limit >= 1280 && maxVideoHeight >= 720) {
            baseWidth = 300;
        }
        // Example: num 100, limit 1920, height 1080 gives 100 * 300 / 1920 = 15.625, rounded up to
        // 16, while the float version returns 15.625.
        return (int) Math.ceil(num * baseWidth * 1.0f / limit);
    }

    public static float getCircleViewSizeF(int num, int start, int limit, int maxVideoHeight) {
        int baseWidth = 150;
        if (limit >= 1920 && maxVideoHeight >= 1080) {
            baseWidth = 300;
        } else if (limit >= 1280 && maxVideoHeight >= 720) {
            baseWidth = 300;
        }
        return (num * baseWidth * 1.0f / limit);

    }
}
