/*
 * Adapts the Baidu map SDK to XMap with an IBaiduMapStyle. The constructor chooses a texture or
 * plain map view, applies the inherited zoom, alpha and style, and posts the ready callback to the
 * main thread. Latitude and longitude given to setMapStatus, addMarker and drawPolyline are
 * treated as GPS coordinates and pass through one shared converter before they reach the map.
 * Markers and polylines come back wrapped so they can be moved or removed. After onDestroy the
 * view, map and builder are null, and most calls log and return null or do nothing.
 */
package com.pelveren.map.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.XMap;
import com.pelveren.map.abs.IBaiduMapStyle;
import com.pelveren.map.abs.IBaiduMapView;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.callback.ISnapshotCallback;
import com.pelveren.map.callback.XMapCallback;
import com.pelveren.map.impl.baidu.BaiduMapView;
import com.pelveren.map.impl.baidu.BaiduTextureMapView;
import com.pelveren.map.util.Tag;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class XBaiduMap extends XMap<IBaiduMapStyle> {

    private IBaiduMapView mapView;
    /**
     * Its null value is the "freed" check that getMapView, setMapStatus, addMarker, drawPolyline
     * and snapshot test first.
     */
    private BaiduMap mBaiduMap;

    /**
     * Kept across calls so setMapZoom keeps the last target and setMapStatus keeps the last zoom.
     */
    private MapStatus.Builder builder;
    /**
     * Stateful: each coord() call replaces the source that the next convert() reads, so the two
     * calls stay paired.
     */
    private CoordinateConverter converter;

    /**
     * Baidu XMap
     *
     * @param context      context
     * @param mapCallback  baidu map ready callback
     * @param useTextureV2 use texture map view
     */
    XBaiduMap(Context context, XMapCallback mapCallback, boolean useTextureV2) {
        // init reads the inherited useTexture, zoom, alpha, mMapStyle and mapCallback, so it runs
        // after the superclass constructor.
        super(mapCallback, useTextureV2);
        init(context);
    }

    private void init(Context context) {
        if (useTexture) {
            mapView = new BaiduTextureMapView(context);
        } else {
            mapView = new BaiduMapView(context);
        }

        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.showZoomControls(false);
        // 0 as a colour int is fully transparent.
        mapView.setBackgroundColor(0);

        builder = new MapStatus.Builder().zoom(zoom);
        mapView.setAlpha(alpha);

        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        // Re-applies the inherited style through the same file-existence check as a later
        // setMapStyle call.
        setMapStyle(mMapStyle);

        // onReady runs on the main thread as a posted message rather than inside the constructor.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapCallback != null) {
                mapCallback.onReady(XBaiduMap.this);
            }
        });
    }

    @Override
    public void onCreate() {
        // empty
    }

    @Override
    public void onStart() {
        // empty
    }

    @Override
    public void setMapAlpha(float alpha) {
        super.setMapAlpha(alpha);
        if (mapView != null) {
            mapView.setAlpha(alpha);
        }
    }

    @Override
    public void setMapZoom(float zoom) {
        super.setMapZoom(zoom);
        // After onDestroy the builder is recreated and stores the zoom, but nothing is applied
        // while mBaiduMap is null.
        if (builder == null) {
            builder = new MapStatus.Builder();
        }
        builder.zoom(zoom);
        if (mBaiduMap != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * 加载世界地图定制样式
     * Load the custom world map style. The style is applied only if its file exists.
     *
     * @param style custom style
     */
    @Override
    public void setMapStyle(IBaiduMapStyle style) {
        super.setMapStyle(style);
        // The style is applied only when loadStylePath names a file that exists on the file
        // system; otherwise super still records it.
        if (mapView != null && style != null && !TextUtils.isEmpty(style.loadStylePath())) {
            File file = new File(style.loadStylePath());
            if (file.exists()) {
                // The path is set before enabling, the order IBaiduMapView asks for.
                mapView.setMapCustomStylePath(style.loadStylePath());
                mapView.setMapCustomStyleEnable(true);
            }
        }
    }

    @Override
    public View getMapView() {
        if (mBaiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }
        return mapView.getMapView();
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (mBaiduMap == null ||
                builder == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return;
        }

        final LatLng source = new LatLng(latitude, longitude);
        // The GPS input becomes a Baidu-map coordinate here, and builder keeps it as the target
        // together with the stored zoom.
        converter.coord(source);
        final LatLng desLatLng = converter.convert();

        builder.target(desLatLng);

        // The full status, target and zoom, is set at once, then an animation to the same point
        // follows.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(desLatLng));
    }

    @Override
    public IMarker addMarker(double latitude, double longitude, int iconRes) {
        if (mBaiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }

        final LatLng markerSource = new LatLng(latitude, longitude);
        converter.coord(markerSource);
        final LatLng markerDesLatLng = converter.convert();

        final OverlayOptions options = new MarkerOptions()
                .position(markerDesLatLng)
                .icon(BitmapDescriptorFactory.fromResource(iconRes));

        // The cast relies on addOverlay returning a Marker for MarkerOptions.
        return new XBaiduMarker((Marker) mBaiduMap.addOverlay(options));
    }

    @Override
    public IOverlay drawPolyline(List<Double> latitudes, List<Double> longitudes, int lineWidth, int lineColor) {
        if (mBaiduMap == null) {
            Logger.t(Tag.TAG).e("Baidu map may have freed");
            return null;
        }

        if (latitudes == null || longitudes == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return null;
        }

        final List<LatLng> coordinates = new ArrayList<>();
        // Points pair up only to the shorter list: 5 latitudes and 3 longitudes give 3 points, and
        // the extra latitudes are ignored.
        for (int i = 0, size = Math.min(latitudes.size(), longitudes.size()); i < size; i++) {
            final LatLng latLng = new LatLng(latitudes.get(i), longitudes.get(i));
            coordinates.add(latLng);
        }

        List<LatLng> polyLineDesLat = new ArrayList<>();
        for (LatLng latLng : coordinates) {
            converter.coord(latLng);
            polyLineDesLat.add(converter.convert());
        }

        final OverlayOptions options = new PolylineOptions()
                .points(polyLineDesLat)
                .width(lineWidth)
                .color(lineColor);

        final Overlay overlay = mBaiduMap.addOverlay(options);
        return new XBaiduOverlay(overlay);
    }

    /**
     * The callback gets null when the map was destroyed, otherwise the bitmap Baidu returns.
     */
    @Override
    public void snapshot(ISnapshotCallback callback) {
        if (mBaiduMap != null) {
            mBaiduMap.snapshot(bitmap -> {
                if (callback != null) {
                    callback.onSnapshot(bitmap);
                }
            });
        } else if (callback != null) {
            callback.onSnapshot(null);
        }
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
        // empty
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before the map is cleared. The converter is kept, but every method
        // that uses it checks mBaiduMap first.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (mBaiduMap != null) {
            mBaiduMap.clear();
            mBaiduMap = null;
        }
        builder = null;
    }
}
