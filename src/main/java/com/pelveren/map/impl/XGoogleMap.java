/*
 * Adapts a GoogleMap hosted in a MapView to the XMap contract, so callers move the camera and draw
 * markers and polylines using WGS84 coordinates. The MapView is built in the constructor, but the
 * GoogleMap only arrives later through onMapReady. Until then, and again after onDestroy,
 * mGoogleMap is null, and most drawing calls log an error and then either return null or do
 * nothing. Every coordinate passes through convert before it reaches the map. The hosting screen
 * must forward its lifecycle calls to onCreate through onDestroy, which pass them on to the
 * MapView.
 */
package com.pelveren.map.impl;

import android.content.Context;
import android.view.View;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.XMap;
import com.pelveren.map.abs.IGoogleMapStyle;
import com.pelveren.map.abs.IMarker;
import com.pelveren.map.abs.IOverlay;
import com.pelveren.map.callback.ISnapshotCallback;
import com.pelveren.map.callback.XMapCallback;
import com.pelveren.map.util.ConvertUtil;
import com.pelveren.map.util.Coordinate;
import com.pelveren.map.util.Tag;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

final class XGoogleMap
    extends XMap<IGoogleMapStyle>
    implements OnMapReadyCallback {
    /**
     * Set only in onMapReady and cleared in onDestroy; null means the map is not usable yet, or no
     * longer usable.
     */
    private GoogleMap mGoogleMap;

    private MapView   mapView;

    XGoogleMap(Context context, XMapCallback callback) {
        super(callback, false);
        init(context);
    }

    private void init(Context context) {
        mapView = new MapView(context);
        // Readiness is asynchronous: onMapReady fires later, and at that point it applies the zoom
        // and style recorded in the inherited fields.
        mapView.getMapAsync(this);
        mapView.setAlpha(alpha);
    }

    /**
     * Coordinates inside the polygon tested by ConvertUtil.withInChina are shifted from WGS84 to
     * GCJ02; elsewhere they pass through unchanged.
     */
    private Coordinate convert(double latitude, double longitude) {
        // if inChina ,use wgs84 to GCJ02 algorithm (1 = WGS84, 2 = GCJ02)
        return ConvertUtil.withInChina(latitude, longitude) ? ConvertUtil.transform(
            1,
            2,
            latitude,
            longitude) : new Coordinate(latitude, longitude);
    }

    @Override
    public void snapshot(ISnapshotCallback callback) {
        // Before the map is ready the callback still gets an answer, a null bitmap, so callers are
        // not left waiting.
        if (mGoogleMap != null) {
            mGoogleMap.snapshot(bitmap -> {
                if (callback != null) {
                    callback.onSnapshot(bitmap);
                }
            });
        } else if (callback != null) {
            callback.onSnapshot(null);
        }
    }

    @Override
    public void setMapAlpha(float alpha) {
        super.setMapAlpha(alpha);
        if (mapView != null) {
            mapView.setAlpha(alpha);
        }
    }

    @Override
    public void setMapStyle(IGoogleMapStyle style) {
        super.setMapStyle(style);
        // A null style is ignored rather than clearing the current one. onMapReady calls this
        // method again with mMapStyle, which is how a style set early reaches the map.
        if (style != null && mGoogleMap != null) {
            mGoogleMap
                .setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getMapView().getContext(),
                    style.loadStyleRawId()));
        }
    }

    @Override
    public View getMapView() {
        if (mGoogleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
        }
        return mapView;
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {
        // Nothing is recorded when the map is not ready, so a camera position set before
        // onMapReady is not applied later.
        if (mGoogleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return;
        }
        Coordinate coordinate = convert(latitude, longitude);
        mGoogleMap
            .moveCamera(CameraUpdateFactory
                .newLatLng(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())));
    }

    @Override
    public IMarker addMarker(double latitude, double longitude, int iconId) {
        if (mGoogleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }
        Coordinate coordinate = convert(latitude, longitude);
        MarkerOptions options = new MarkerOptions()
            .position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()))
            .icon(BitmapDescriptorFactory.fromResource(iconId));
        // Returns null when the map is not ready, so callers must check before using the marker.
        return new XGoogleMarker(mGoogleMap.addMarker(options));
    }

    @Override
    public IOverlay drawPolyline(List<Double> lats,
                                 List<Double> lons,
                                 int width,
                                 int color) {
        if (mGoogleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }
        if (lats == null || lons == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return null;
        }
        List<LatLng> list = new ArrayList<>();
        // Pairs the two lists index by index and drops the extra entries of the longer one. For
        // example, 5 latitudes and 3 longitudes give a 3-point line, and empty lists give a line
        // with no points.
        int size = Math.min(lats.size(), lons.size());
        for (int i = 0; i < size; i++) {
            double latitude = lats.get(i);
            double longitude = lons.get(i);
            Coordinate coordinate = convert(latitude, longitude);
            list.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }
        PolylineOptions options = new PolylineOptions()
            .addAll(list)
            .width(width)
            .color(color);
        Polyline polyline = mGoogleMap.addPolyline(options);
        return new XGoogleOverlay(polyline);
    }

    @Override
    public void setMapZoom(float zoomLevel) {
        super.setMapZoom(zoomLevel);
        // Before the map is ready, only the inherited zoom is recorded; onMapReady then moves the
        // camera to it.
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    }

    @Override
    public void onCreate() {
        if (mapView != null) {
            // No saved state is passed, so the map view always starts fresh rather than restoring
            // a previous camera.
            mapView.onCreate(null);
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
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
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleMap != null) {
            // Clearing the map removes all its markers and polylines, while the XGoogleMarker and
            // XGoogleOverlay wrappers keep their references, since nothing here resets them.
            mGoogleMap.clear();
            mGoogleMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Applies the zoom and style recorded before the map existed, then notifies the callback,
        // after which drawing calls work.
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        setMapStyle(mMapStyle);
        if (mapCallback != null) {
            mapCallback.onReady(XGoogleMap.this);
        }
    }
}
