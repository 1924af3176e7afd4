/*
 * Holds one drawn shape and removes it on request. Only a Polyline is handled, so any other object
 * passed in is kept, and its remove call does nothing.
 */
package com.pelveren.map.impl;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.util.Tag;
import com.google.android.gms.maps.model.Polyline;

final class XGoogleOverlay
    implements IOverlay {
    private Object overlay;

    XGoogleOverlay(Object overlay) {
        this.overlay = overlay;
    }

    @Override
    public void remove() {
        if (overlay == null) {
            Logger.t(Tag.TAG).w("Google map overlay may have freed");
            return;
        }
        if (overlay instanceof Polyline) {
            ((Polyline) overlay).remove();
            overlay = null;
        }
    }
}
