/*
 * Request and result code constants, 1 and 2, which lint checks wherever the IntDef annotation is
 * applied.
 */
package com.tortetec.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
    MapComponentExtra.REQUEST_CODE,
    MapComponentExtra.RESULT_CODE,
}, flag = true)
@Retention(RetentionPolicy.CLASS)
public @interface MapComponentExtra {
    int REQUEST_CODE = 0x0000_0001;
    int RESULT_CODE = 0x0000_0002;
}
