/*
 * Holds a Baidu overlay so it can be removed once; afterwards the reference is null and further
 * remove() calls only log a warning.
 */
package com.pelveren.map.impl;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.util.Tag;
import com.baidu.mapapi.map.Overlay;

/**
 * Baidu map overlay wrapper.
 *
 */
final class XBaiduOverlay implements IOverlay {

    private Overlay overlay;

    XBaiduOverlay(@NonNull Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void remove() {
        if (overlay == null) {
            Logger.t(Tag.TAG).w("Baidu map overlay may have freed");
            return;
        }
        overlay.remove();
        overlay = null;
    }
}
