/*
 * Supplies the single log tag that the networking classes pass to Logger.
 */
package com.pelveren.android.base.net;

public interface Tag {
    String TAG = initTag();

    static String initTag() {
        return "XHttp";
    }
}
