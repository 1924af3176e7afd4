package com.pelveren.map.abs;

import android.view.View;

import androidx.annotation.ColorInt;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Baidu map view api interface
 *
 */
public interface IBaiduMapView {

    /**
     * Get baidu map object
     *
     * @return baidu map object
     */
    BaiduMap getMap();

    /**
     * Set world map style
     *
     * @param path custom map style file path
     */
    void setMapCustomStylePath(String path);

    /**
     * Set custom map style.
     * NOTE: call this method after {@link #setMapCustomStylePath(String)}.
     *
     * @param enable is enable
     */
    void setMapCustomStyleEnable(boolean enable);

    /**
     * Get map view
     *
     * @return map view
     */
    View getMapView();

    /**
     * Show zoom controls.
     *
     * @param isShow show zoom controller
     */
    void showZoomControls(boolean isShow);

    /**
     * Set background color
     *
     * @param color background color
     */
    void setBackgroundColor(@ColorInt int color);

    /**
     * Set alpha.
     *
     * @param alpha map view alpha
     */
    void setAlpha(float alpha);

    /**
     * Stop the active state of the map or terminate it
     */
    void onPause();

    /**
     * Restore or rebuild the activity state of the map.
     */
    void onResume();

    /**
     * Release layer resources.
     */
    void onDestroy();
}
