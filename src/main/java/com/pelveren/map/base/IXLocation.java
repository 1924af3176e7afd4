/*
 * Location source lifecycle contract, with a callback receiving each coordinate plus its
 * coordinate type.
 */
package com.pelveren.map.base;

import com.pelveren.map.util.Coordinate;

public interface IXLocation {

    void configure();

    void start();

    void stop();

    void release();

    interface XLocationCallback {
        void onResult(Coordinate coordinate, int coordinateType);
    }

}
