package com.pelveren.map.impl.baidu;

import android.content.Context;
import android.view.View;

import com.pelveren.map.abs.IBaiduMapView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

/**
 * Forwards every call to the single MapView built in the constructor, as BaiduTextureMapView does
 * for a TextureMapView. The field is final,
 * so calls after onDestroy still reach that view.
 */
public class BaiduMapView
    implements IBaiduMapView {
    Context context;

    private final MapView mapView;

    /**
     * Constructor.
     *
     * @param context context
     */
    public BaiduMapView(Context context) {
        this.context = context;
        mapView = new MapView(context);
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public BaiduMap getMap() {
        // Each call asks the view for its map; nothing is cached here.
        return mapView.getMap();
    }

    @Override
    public void showZoomControls(boolean flag) {
        mapView.showZoomControls(flag);
    }

    @Override
    public void setBackgroundColor(int color) {
        mapView.setBackgroundColor(color);
    }

    @Override
    public void setAlpha(float alpha) {
        mapView.setAlpha(alpha);
    }

    @Override
    public void setMapCustomStylePath(String path) {
        mapView.setMapCustomStylePath(path);
    }

    @Override
    public void setMapCustomStyleEnable(boolean enable) {
        mapView.setMapCustomStyleEnable(enable);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }
}
