package com.pelveren.map.util;

/**
 * Single log tag shared by the map classes.
 */
public interface Tag {
    String TAG = "XMap";
}
