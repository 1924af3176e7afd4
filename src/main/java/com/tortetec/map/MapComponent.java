/*
 * Wraps one map view and tracks whether the map has finished initializing. The view's callback
 * sets a volatile flag and then notifies an optional ready listener. Until that happens, position,
 * marker, polyline and overlay-removal calls return without effect. Overlays are cached by integer
 * id, so a marker can be moved in place and a polyline replaced under the same id.
 */
package com.tortetec.map;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.MapStyleCreate;
import com.pelveren.map.abs.IMapStyleResource;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.callback.ISnapshotCallback;
import com.pelveren.map.callback.XMapCallback;
import com.pelveren.map.util.Tag;
import com.pelveren.map.view.XMapView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MapComponent {
    private XMapView mMapView;
    int mMapType = 0;
    /**
     * Written by the map callback and read by callers that may run on other threads.
     */
    private volatile boolean mapInitialized = false;
    private IMapStyleResource mStyleResource = null;
    /**
     * Holds at most one overlay per id.
     */
    private final ConcurrentHashMap<Integer, IOverlay> overlayCache = new ConcurrentHashMap<>();
    private MapReadyCall mMapReadyCall;

    public MapComponent(XMapView mapView) {
        mMapView = mapView;
        // Field initializers run before the constructor body, so mapCallback is already set here
        // even though it is declared further down.
        mMapView.setMapCallback(mapCallback);
    }

    private final XMapCallback mapCallback = map -> {
        Logger.t(Tag.TAG).e("map_initialized");
        // Set before onReady, so drawing calls made from the listener are not ignored.
        mapInitialized = true;
        if (mMapReadyCall != null) {
            mMapReadyCall.onReady();
        }
    };

    public boolean isMapInitialized() {
        return mapInitialized;
    }

    public void setMapReadyCall(MapReadyCall mapReadyCall) {
        mMapReadyCall = mapReadyCall;
    }

    public void setUseTexture(boolean useTexture){
        mMapView.setUseTexture(useTexture);
    }

    public XMapView getmMapView(){
        return mMapView;
    }

    public interface MapReadyCall{
        void onReady();
    }

    /**
     * Kept for a later setupMap and also applied now with the current map type.
     */
    public void setStyleResource(IMapStyleResource styleResource){
        mStyleResource = styleResource;
        if (mMapView != null){
            mMapView.setMapStyle(MapStyleCreate.createStyle(mMapType, styleResource));
        }
    }

    public void setupMap(int mapType, LifecycleOwner owner) {
        mMapType = mapType;
        owner.getLifecycle().addObserver(mMapView);
        mMapView.init(mapType);
        mMapView.setMapStyle(MapStyleCreate.createStyle(mapType, mStyleResource));
    }


    /**
     * 设置地图状态
     * @param lng
     * @param lat
     */
    public void setMapStatusI(Double lng, Double lat){
        if (!mapInitialized) return;
        mMapView.setMapStatus(lng, lat);
    }

    public void addOrUpdateMarkI(int overlayId, Double lng, Double lat, int iconRId) {
        if (!mapInitialized) return;
        // Example: the first call with id 3 adds a marker and caches it. Later calls with id 3
        // move it. An id that holds a polyline is left unchanged.
        IOverlay overlay = overlayCache.get(overlayId);
        if (overlay == null) {
            IMarker marker = mMapView.addMarker(lng, lat, iconRId);
            // A null marker is not cached, so the next call tries to add it again.
            if (marker == null) {
                return;
            }
            overlayCache.put(overlayId, marker);
        }
        else {
            if (!(overlay instanceof IMarker)) {
                return;
            }
            IMarker marker = (IMarker) overlay;
            marker.move(lng, lat);
        }
    }

    public void drawOrUpdatePolylineI(int overlayId, List<Double> lngList, List<Double> latList, int color, int width) {
        if (!mapInitialized) return;
        // The old polyline is removed from the map before the new one is drawn and cached under
        // the same id.
        IOverlay overlay = overlayCache.remove(overlayId);
        if (overlay != null) {
            overlay.remove();
        }
        overlay = mMapView.drawPolyline(lngList, latList, color, width);
        overlayCache.put(overlayId, overlay);
    }

    public void removeOverlayI(int overlayId) {
        if (!mapInitialized) return;
        IOverlay overlay = overlayCache.remove(overlayId);
        if (overlay != null) {
            overlay.remove();
        }
    }

    public void onDestroy(LifecycleOwner owner) {
        mMapView.onDestroy(owner);
    }

    public void setZoom(int zoom) {
        mMapView.setMapZoom(zoom);
    }

    public void setMapAlpha(float alpha) {
        mMapView.setAlpha(alpha);
    }

    public void removeDefaultOverlay() {
        ViewGroup viewGroup = (ViewGroup) mMapView.getMapView();
        if (mMapType == 0) {
            viewGroup.removeViewAt(1);
            // After index 1 is removed the later children shift down, so this removes the child
            // that was originally at index 3.
            viewGroup.removeViewAt(2);
        }
    }

    /**
     * Unlike the overlay methods, this call does not wait for initialization.
     */
    public void snapshot(ISnapshotCallback callback){
        mMapView.snapshot(callback);
    }
}
