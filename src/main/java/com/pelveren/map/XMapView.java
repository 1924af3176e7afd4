/*
 * A layout that picks a Baidu or Google map delegate at runtime and forwards each map and
 * lifecycle call to it. setOnMapReadyCallback has to be called before init(), because init()
 * passes the current callback into the delegate's constructor. init() then adds the delegate's map
 * view as a child that fills this layout. Each forwarded call is skipped while no delegate exists,
 * that is before init() and after onDestroy().
 */
package com.pelveren.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMapLifecycle;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.util.Tag;
import com.pelveren.map.base.XMap;

import java.util.List;

/**
 * Main class of map control, help to handle the different map App's sdk delegation
 */
public class XMapView extends RelativeLayout implements IXMap, IXMapLifecycle {
    /**
     * The map ready callback
     */
    private OnMapReadyCallback readyCallback;

    /**
     * MapDelegate
     */
    private XMap mapDelegate = null;

    public XMapView(Context context) {
        super(context);
    }

    public XMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set map ready callback
     *
     * @param readyCallback OnMapReadyCallback
     */
    public void setOnMapReadyCallback(OnMapReadyCallback readyCallback) {
        // Only init() reads this field; setting it later does not reach a delegate that already
        // exists.
        this.readyCallback = readyCallback;
    }

    /**
     * Init map by different map App's sdk
     *
     * @param mapTag 1 for Baidu map, 2 for Google map
     */
    public void init(int mapTag) {
        // For Baidu, the ready callback fires inside this constructor, before mapDelegate is
        // assigned and before the view is added; for Google, it fires later from onMapReady.
        if (mapTag == 1) {
            mapDelegate = new XBaiduMap(getContext(), readyCallback);
        } else if (mapTag == 2) {
            mapDelegate = new XGoogleMap(getContext(), readyCallback);
        }
        View mapViewChild = mapDelegate.getMapView();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The child fills this layout, so the map's size and position follow those of the
        // XMapView.
        addView(mapViewChild, params);
    }

    @Override
    public View getMapView() {
        // Unlike the other forwarded calls, a missing delegate is logged here.
        if (mapDelegate == null) {
            Logger.t(Tag.TAG).e("initialize first");
            return null;
        }
        return mapDelegate.getMapView();
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (mapDelegate != null) {
            mapDelegate.setMapStatus(latitude, longitude);
        }
    }

    @Override
    public IXMarker addMarker(double latitude, double longitude, int bitmapId) {
        // Returns null both before init() and when the delegate reports a freed map.
        return mapDelegate == null ? null : mapDelegate.addMarker(latitude, longitude, bitmapId);
    }

    @Override
    public void drawPolyline(List<Double> gpsPointLats, List<Double> gpsPointLongs, int width, int color) {
        if (mapDelegate != null) {
            mapDelegate.drawPolyline(gpsPointLats, gpsPointLongs, width, color);
        }
    }

    @Override
    public void onCreate() {
        // Lifecycle calls made before init() are dropped, so the host should call init() before
        // forwarding onCreate.
        if (mapDelegate != null) {
            mapDelegate.onCreate();
        }
    }

    @Override
    public void onStart() {
        if (mapDelegate != null) {
            mapDelegate.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mapDelegate != null) {
            mapDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapDelegate != null) {
            mapDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mapDelegate != null) {
            mapDelegate.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mapDelegate != null) {
            // The delegate is destroyed and dropped, and the callback is cleared, so a later
            // init() needs setOnMapReadyCallback again to receive ready events.
            mapDelegate.onDestroy();
            mapDelegate = null;
        }

        readyCallback = null;
    }
}
