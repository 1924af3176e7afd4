package com.pelveren.map.callback;

import com.pelveren.map.abs.IMap;

/**
 * Told when a map is ready to use.
 */
public interface XMapCallback {
    void onReady(IMap<?> map);
}
