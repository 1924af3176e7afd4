/*
 * Converts a watermark size into view pixels relative to the frame width, with a base of 150 or,
 * for frames of at least 1280×720, 300.
 */
package com.tortetec.watermark.hfk.util;

public class WatermarkSizeUtil {
    /**
     * Rounds up the float result of getCircleViewSizeF; e.g. size 100 on 1920×1080 gives
     * 300*100/1920 = 15.625, so 16.
     */
    public static int getCircleViewSizeI(int size, int re, int width, int height){
        int raw = 150;
        if ((width >= 1920 && height >= 1080) || (width >= 1280 && height >= 720)){
             raw = 300;
        }
        return (int) Math.ceil((raw*size*1.00f)/width);

    }

    public static float getCircleViewSizeF(int size, int re, int width, int height){
        int raw = 150;
        if ((width >= 1920 && height >= 1080) || (width >= 1280 && height >= 720)){
            raw = 300;
        }
        return (raw*size*1.00f)/width;
    }
}
