package com.pelveren.map.abs;

import android.view.View;

import androidx.annotation.DrawableRes;

import com.pelveren.map.callback.ISnapshotCallback;

import java.util.List;

/**
 * T fixes which style type an implementation accepts; for example, XBaiduMap takes IBaiduMapStyle.
 * After the map is released, addMarker and drawPolyline return null, so callers must check the
 * result before using it.
 */
public interface IMap<T extends IMapStyle> {

    /**
     * Use texture map view or not
     *
     * @param use texture map view
     */
    void setUseTexture(boolean use);

    /**
     * Load map style.
     *
     * @param style map style
     */
    void setMapStyle(T style);

    /**
     * Set map zoom
     *
     * @param zoom map zoom
     */
    void setMapZoom(float zoom);

    /**
     * Set map alpha
     *
     * @param alpha map alpha
     */
    void setMapAlpha(float alpha);

    /**
     * Get map view
     *
     * @return map view
     */
    View getMapView();

    /**
     * Set map status.
     *
     * @param latitude  gps latitude
     * @param longitude gps longitude
     */
    void setMapStatus(double latitude, double longitude);

    /**
     * Add track end point marker.
     * NOTE: use {@link IMarker#move(double, double)} to move marker, and {@link IMarker#remove()} to remove marker.
     *
     * @param latitude  gps latitude
     * @param longitude gps longitude
     * @param icon      marker icon resource
     * @return marker, maybe null
     */
    IMarker addMarker(double latitude, double longitude, @DrawableRes int icon);

    /**
     * Draw polyline
     *
     * @param latitudes  latitude list
     * @param longitudes longitude list
     * @param width      polyline width
     * @param color      polyline color
     * @return overlay
     */
    IOverlay drawPolyline(List<Double> latitudes, List<Double> longitudes, int width, int color);

    /**
     * Snapshot current map view
     *
     * @param callback snapshot callback
     */
    void snapshot(ISnapshotCallback callback);
}
