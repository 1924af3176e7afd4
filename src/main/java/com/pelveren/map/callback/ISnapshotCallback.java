package com.pelveren.map.callback;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * XMap snapshot  callback
 *
 */
public interface ISnapshotCallback {

    /**
     * On map snapshot completed
     *
     * @param bitmap map snapshot
     */
    void onSnapshot(@Nullable Bitmap bitmap);
}
