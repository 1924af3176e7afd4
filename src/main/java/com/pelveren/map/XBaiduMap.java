/*
 * Hosts a Baidu MapView and adapts the XMap operations to it. The constructor creates the view,
 * sets a normal map type with hidden zoom controls, prepares a status builder fixed at zoom 18 and
 * fires the ready callback synchronously. Each drawing call first checks that baiduMap is still
 * set, then converts its input with ConverUtil.transform(1, 2, …) and adds an overlay or moves the
 * map. onResume, onPause and onDestroy are forwarded to the MapView, while onCreate, onStart and
 * onStop do nothing. After onDestroy all fields are null, and the drawing calls log an error and
 * return.
 */
package com.pelveren.map;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.util.Tag;
import com.pelveren.map.base.XMap;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaiduMarker;

/**
 * BaiduMap delegation, the class help to handle map lifecycles and all operation
 */
class XBaiduMap extends XMap {

    /**
     * The base class of map ui
     */
    private MapView mapView;
    /**
     * The main class of baidu map ui to handle all  map operations
     */
    private BaiduMap baiduMap;
    /**
     * The target baidu MapStatus builder
     */
    private MapStatus.Builder statusBuilder = null;

    /**
     * Construction, init map ui with initial parameters and register map status callback
     *
     * @param context  The context
     * @param callback Map status callback of map ready
     */
    XBaiduMap(final Context context, IXMap.OnMapReadyCallback callback) {
        // super stores the callback in the inherited field that initMap reads, so it has to run
        // first.
        super(callback);
        initMap(context);
    }

    private void initMap(Context context) {
        mapView = new MapView(context);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.showZoomControls(false);

        statusBuilder = new MapStatus.Builder();
        // Every setMapStatus call builds from this same builder, so zoom 18 is applied again on
        // each call together with the new target.
        statusBuilder.zoom(18f);
        // The callback fires before the constructor returns, so a caller holding the result of new
        // XBaiduMap(...) has not yet received that reference when onMapReady runs.
        if (callback != null) {
            callback.onMapReady();
        }
    }

    /**
     * Baidu's view gets no create, start or stop forwarding here; only resume, pause and destroy
     * reach the MapView.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Superclass cleanup runs first, then the view is destroyed and the overlays cleared;
        // nulling each field makes later calls take the freed-map branch.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }
        statusBuilder = null;
    }

    @Override
    public View getMapView() {
        // This only logs; the view is still returned, and it is null after onDestroy.
        if (baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
        }
        return mapView;
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {
        // Both fields are required, because the builder carries the zoom level.
        if (baiduMap == null || statusBuilder == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return;
        }
        // Callers pass unconverted coordinates; the map only ever receives the pair produced by
        // this transform.
        Coordinate baiduCoordinate = ConverUtil.transform(
                1,
                2,
                latitude,
                longitude
        );
        final LatLng latLng = new LatLng(baiduCoordinate.getLatitude(), baiduCoordinate.getLongitude());
        statusBuilder.target(latLng);
        // The status is set at once to apply zoom and target, and then the centre is animated to
        // the same point.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    public IXMarker addMarker(double latitude, double longitude, int bitmapId) {
        if (baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }
        Coordinate baiduCoordinate = ConverUtil.transform(
                1,
                2,
                latitude,
                longitude
        );
        final LatLng gpsLatLng = new LatLng(baiduCoordinate.getLatitude(), baiduCoordinate.getLongitude());
        MarkerOptions options = new MarkerOptions()
                .position(gpsLatLng)
                .icon(BitmapDescriptorFactory.fromResource(bitmapId));
        // The cast to Marker relies on MarkerOptions producing a marker overlay; BaiduMarker wraps
        // it for the caller.
        Overlay newOverlay = baiduMap.addOverlay(options);
        return new BaiduMarker((Marker) newOverlay);
    }

    @Override
    public void drawPolyline(List<Double> gpsPointLats, List<Double> gpsPointLongs, int width, int color) {
        if (baiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return;
        }
        // Only null lists are rejected; empty lists reach addOverlay with no points.
        if (gpsPointLats == null || gpsPointLongs == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        // Lists of unequal length are paired by index up to the shorter one; for example, 5
        // latitudes and 3 longitudes give 3 points, and the extra 2 latitudes are ignored.
        int pointCount = Math.min(gpsPointLats.size(), gpsPointLongs.size());
        for (int i = 0; i < pointCount; i++) {
            Coordinate baiduCoordinate = ConverUtil.transform(
                    1,
                    2,
                    gpsPointLats.get(i),
                    gpsPointLongs.get(i)
            );
            final LatLng gpsLatLng = new LatLng(baiduCoordinate.getLatitude(), baiduCoordinate.getLongitude());
            latLngList.add(gpsLatLng);
        }
        OverlayOptions options = new PolylineOptions()
                .points(latLngList).width(width)
                .color(color);
        // The returned overlay is discarded, so this class can remove the line only through the
        // clear() in onDestroy.
        baiduMap.addOverlay(options);
    }
}
