package com.pelveren.map.callback;

import com.pelveren.map.util.Coordinate;

/**
 * {@link com.pelveren.map.XLocation} get location callback.
 *
 */
public interface XLocationCallback {

    /**
     * Location callback
     *
     * @param type        coordinate type: 1 WGS-84, 2 GCJ-02, 3 BD-09
     * @param coordinates coordinate location
     */
    void onResult(int type, Coordinate coordinates);
}
