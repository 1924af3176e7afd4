/*
 * Callback pair for reporting a switch to portrait or landscape orientation.
 */
package com.tortetec.util;

public interface OnClickOrientationListener   {
    void portrait();
    void landscape();
}
