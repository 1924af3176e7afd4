package com.pelveren.map.abs;

/**
 * Marker type only; Baidu styles carry a file path and Google styles a raw resource id.
 */
public interface IMapStyle {
    // marker map style interface
}
