/*
 * Hosts a Google MapView and adapts the XMap operations to it. The map object arrives
 * asynchronously: the constructor requests it with getMapAsync, and onMapReady stores it, zooms to
 * level 16 and only then fires the caller's ready callback. Every lifecycle method is forwarded to
 * the MapView. Each drawing call converts its input with transform(1, 3, …) before moving the
 * camera or adding a marker or polyline. Until onMapReady runs, and after onDestroy, googleMap is
 * null, so these calls log an error and return.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.GoogleMarker;

/**
 * GoogleMap delegation, the class help to handle map lifecycles and all operation
 */
class XGoogleMap extends XMap implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * The base class of map ui
     */
    private MapView mapView;
    /**
     * The main class of google map ui to handle all  map operations
     */
    private GoogleMap googleMap;

    /**
     * Construction, init map ui with initial parameters and register map status callback
     *
     * @param context  The context
     * @param callback Map status callback of map ready
     */
    XGoogleMap(Context context, IXMap.OnMapReadyCallback callback) {
        // super stores the callback that onMapReady reads later.
        super(callback);
        initMap(context);
    }

    private void initMap(Context context) {
        mapView = new MapView(context);
        // This object receives onMapReady later; until then googleMap stays null.
        mapView.getMapAsync(this);
    }

    /**
     * setMapStatus, addMarker and drawPolyline all convert through here, so changing the arguments
     * changes all three at once.
     */
    private static Coordinate toGoogleCoordinate(double latitude, double longitude) {
        return ConverUtil.transform(
                1,
                3,
                latitude,
                longitude
        );
    }

    @Override
    public void onCreate() {
        if (mapView != null) {
            // null is passed as the saved state, so the view restores nothing when it is
            // recreated.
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
        // Superclass cleanup runs first; markers and polylines are cleared before the view is
        // destroyed, which is the reverse of the Baidu order.
        super.onDestroy();
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public View getMapView() {
        // This only logs and still returns the view; it logs during XMapView.init too, because the
        // map has not arrived when init asks for the view.
        if (googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
        }
        return mapView;
    }

    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return;
        }
        Coordinate googleCoordinate = toGoogleCoordinate(latitude, longitude);
        LatLng latLng = new LatLng(googleCoordinate.getLatitude(), googleCoordinate.getLongitude());
        // Only the centre is animated; the zoom stays at what onMapReady or the user set.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public IXMarker addMarker(double latitude, double longitude, int bitmapId) {
        if (googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return null;
        }
        Coordinate googleCoordinate = toGoogleCoordinate(latitude, longitude);
        LatLng gpsLatLng = new LatLng(googleCoordinate.getLatitude(), googleCoordinate.getLongitude());
        MarkerOptions options = new MarkerOptions()
                .position(gpsLatLng)
                .icon(BitmapDescriptorFactory.fromResource(bitmapId));
        // The SDK marker is wrapped in GoogleMarker so the caller does not depend on the Google
        // type.
        com.google.android.gms.maps.model.Marker newOverlay = googleMap.addMarker(options);
        return new GoogleMarker(newOverlay);
    }

    @Override
    public void drawPolyline(List<Double> gpsPointLats, List<Double> gpsPointLongs, int width, int color) {
        if (googleMap == null) {
            Logger.t(Tag.TAG).e("Google map may have freed");
            return;
        }
        // Only null lists are rejected; empty lists produce a polyline with no points.
        if (gpsPointLats == null || gpsPointLongs == null) {
            Logger.t(Tag.TAG).e("check your gps data list");
            return;
        }
        List<LatLng> latLngList = new ArrayList<>();
        // Lists of unequal length are paired by index up to the shorter one; for example, 4
        // latitudes and 6 longitudes give 4 points.
        int pointCount = Math.min(gpsPointLats.size(), gpsPointLongs.size());
        for (int i = 0; i < pointCount; i++) {
            Coordinate googleCoordinate = toGoogleCoordinate(
                    gpsPointLats.get(i),
                    gpsPointLongs.get(i)
            );
            final LatLng gpsLatLng = new LatLng(googleCoordinate.getLatitude(), googleCoordinate.getLongitude());
            latLngList.add(gpsLatLng);
        }
        PolylineOptions options = new PolylineOptions()
                .addAll(latLngList).width(width)
                .color(color);
        // The returned Polyline is discarded, so this class can remove the line only through the
        // clear() in onDestroy.
        googleMap.addPolyline(options);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is stored before the callback fires, so the caller can draw from inside
        // onMapReady.
        this.googleMap = googleMap;
        // moveCamera jumps without animation, so the map opens at zoom 16, whereas the Baidu
        // delegate uses 18.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        if (callback != null) {
            callback.onMapReady();
        }
    }
}
