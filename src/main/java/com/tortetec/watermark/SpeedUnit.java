/*
 * Integer speed unit codes; BitmapFilter defaults to kmh.
 */
package com.tortetec.watermark;

public interface SpeedUnit {
    int kmh = 0;
    int mph = 1;
}
