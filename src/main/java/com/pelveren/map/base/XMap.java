package com.pelveren.map.base;

/**
 * Base of the older map layer's maps; it holds the ready callback until the map is destroyed.
 */
public abstract class XMap implements IXMap, IXMapLifecycle {
    protected IXMap.OnMapReadyCallback callback;

    protected XMap(IXMap.OnMapReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        callback = null;
    }
}
