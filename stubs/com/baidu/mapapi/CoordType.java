package com.baidu.mapapi;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): the coordinate systems.
 */
public enum CoordType {
    BD09LL, GCJ02
}
