/*
 * Holds one log tag; interface fields are implicitly public, static, final.
 */
package com.pelveren.android.base.permission;

public interface Tag {
    String TAG = "XPermission";
}
