package com.tortetec.util;

/**
 * Receives the result of a WPS connection attempt.
 */
public interface WifiListener {
    void onWpsCallback(String result);
}
