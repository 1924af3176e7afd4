/*
 * Holds one log tag; implementing classes can use TAG unqualified.
 */
package com.pelveren.android.corebase.share;

public interface Tag {
    String TAG = "XShare";
}
