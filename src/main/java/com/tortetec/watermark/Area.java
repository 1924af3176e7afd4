package com.tortetec.watermark;

/**
 * Where an overlay is drawn on the video frame, in video pixels.
 */
public class Area {
    public int x;
    public int y;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "Area{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
