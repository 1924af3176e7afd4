/*
 * Hosts a pluggable map inside a RelativeLayout and forwards the IMap calls to the XMap that
 * MapFactory builds. Style, zoom, alpha and the texture flag are kept in fields, so values set
 * before init are applied to the new map, and setters called later also reach the map directly.
 * The view first gets the owner's Lifecycle through its own onCreate, then init registers the map
 * as an observer of that Lifecycle; reset and onDestroy undo that registration. Calls that need a
 * map do nothing or return null until init has created one.
 */
package com.pelveren.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.XMap;
import com.pelveren.map.abs.IMap;
import com.pelveren.map.abs.IMapStyle;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.callback.ISnapshotCallback;
import com.pelveren.map.callback.XMapCallback;
import com.pelveren.map.impl.MapFactory;
import com.pelveren.map.util.Tag;

import java.util.List;

public class XMapView extends RelativeLayout implements IMap<IMapStyle>, DefaultLifecycleObserver {

    /**
     * Null before init, after reset and after onDestroy; every forwarding method checks it first.
     */
    private XMap mMap = null;
    private float zoom = 15.0F;
    private float alpha = 1.0F;
    private IMapStyle iMapStyle = null;
    private XMapCallback mUserMapCallback = null;
    private boolean useTexture = false;
    /**
     * Set in onCreate. init registers the map with it only if onCreate has already run, so this
     * view must observe the owner's lifecycle before init is called.
     */
    private Lifecycle lifecycle = null;

    public XMapView(Context context) {
        super(context);
    }

    public XMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The map implementation calls this when its view is ready. It attaches that view to fill this
     * layout, then passes the map to the user's callback if one is set.
     */
    private final XMapCallback mapCallback = iMap -> {
        addView(iMap.getMapView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(mUserMapCallback != null) {
            mUserMapCallback.onReady(iMap);
        }
    };

    public void setMapCallback(XMapCallback callback) {
        this.mUserMapCallback = callback;
    }

    /**
     * Supplier 0 builds a Baidu map, the only one given the texture flag, and 1 builds a Google
     * map. Any other value leaves mMap null, logs a failure and returns. A call while a map exists
     * is ignored, so call reset before switching supplier.
     */
    public void init(int supplier) {
        if (mMap != null) {
            return;
        }

        switch (supplier) {
            case 0:
                mMap = MapFactory.createBaiduMap(getContext(), mapCallback, useTexture);
                break;
            case 1:
                mMap = MapFactory.createGoogleMap(getContext(), mapCallback);
                break;
        }

        if (mMap == null) {
            Logger.t(Tag.TAG).e("map create failed");
            return;
        }

        // Applies the stored settings; if nothing was set, zoom 15 and alpha 1 are applied.
        mMap.setMapStyle(iMapStyle);
        mMap.setMapZoom(zoom);
        mMap.setMapAlpha(alpha);
        mMap.setUseTexture(useTexture);
        if (lifecycle != null) {
            lifecycle.addObserver(mMap);
        }
    }

    @Override
    public void snapshot(ISnapshotCallback callback) {
        if (mMap != null) {
            mMap.snapshot(callback);
            return;
        }
        // With no map the callback still gets an answer, a null snapshot.
        callback.onSnapshot(null);
    }

    @Override
    public void setUseTexture(boolean use) {
        this.useTexture = use;
        if (mMap != null) {
            mMap.setUseTexture(use);
        }
    }

    @Override
    public void setMapAlpha(float alpha) {
        this.alpha = alpha;
        if (mMap != null) {
            mMap.setMapAlpha(alpha);
        }
    }

    @Override
    public void setMapZoom(float zoom) {
        this.zoom = zoom;
        if (mMap != null) {
            mMap.setMapZoom(zoom);
        }
    }

    @Override
    public void setMapStyle(IMapStyle style) {
        this.iMapStyle = style;
        if (mMap != null) {
            mMap.setMapStyle(style);
        }
    }

    @Override
    public View getMapView() {
        if (mMap == null) {
            Logger.t(Tag.TAG).e("initialize first");
            return null;
        }
        return mMap.getMapView();
    }

    @Override
    public void setMapStatus(double longitude, double latitude) {
        if(mMap != null) {
            mMap.setMapStatus(longitude, latitude);
        }
    }

    @Override
    public IMarker addMarker(double longitude, double latitude, int resId) {
        if(mMap == null) {
            return null;
        }
        return mMap.addMarker(longitude, latitude, resId);
    }

    @Override
    public IOverlay drawPolyline(List<Double> latitude, List<Double> longitude, int width, int color) {
        if(mMap == null) {
            return null;
        }
        return mMap.drawPolyline(latitude, longitude, width, color);
    }

    /**
     * Undoes init in reverse order: stop lifecycle delivery, detach the view, destroy the map,
     * then clear mMap so init can create a new one.
     */
    public void reset() {
        if (mMap == null) {
            return;
        }

        if (lifecycle != null) {
            lifecycle.removeObserver(mMap);
        }

        removeView(mMap.getMapView());
        mMap.onDestroy();
        mMap = null;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Keeps only the first non-null owner's Lifecycle.
        if (lifecycle == null && owner != null) {
            lifecycle = owner.getLifecycle();
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Unregisters the map from the Lifecycle and clears the map, the user callback and the
        // Lifecycle, so a later init starts without any of them.
        if (mMap != null) {
            if (lifecycle != null) {
                lifecycle.removeObserver(mMap);
            }
            mMap = null;
        }
        mUserMapCallback = null;
        lifecycle = null;
    }
}
