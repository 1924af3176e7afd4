package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK (not served by any registry): receives fixes.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
