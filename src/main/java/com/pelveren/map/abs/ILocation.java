package com.pelveren.map.abs;

/**
 * A source of the phone's position: configure, start and stop it, and release it when done.
 */
public interface ILocation {
    void configure();

    void start();

    void stop();

    void release();
}
