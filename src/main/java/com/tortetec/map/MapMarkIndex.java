/*
 * Integer ids 0 to 3 for a polyline and three marks. Lint checks them wherever the IntDef
 * annotation is applied, and since each id is distinct, none collides with another.
 */
package com.tortetec.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        MapMarkIndex.Polyline,
        MapMarkIndex.PolyLine_Start_Mark,
        MapMarkIndex.PolyLine_End_Mark,
        MapMarkIndex.Location_Move_Mark,
}, flag = true)
@Retention(RetentionPolicy.CLASS)
public @interface MapMarkIndex {
    int Polyline = 0x0000_0000;
    int PolyLine_Start_Mark = 0x0000_0001;
    int PolyLine_End_Mark = 0X0000_0002;
    int Location_Move_Mark = 0X0000_0003;
}
