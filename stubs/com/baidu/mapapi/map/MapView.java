package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): the map view: the map's drawing, a logo, a scale and zoom
 * controls as its children.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View zoomControls;
    private String customStylePath;
    private boolean customStyleEnabled;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                map.draw(canvas, getWidth(), getHeight());
            }
        };
        map = new BaiduMap(surface);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The logo and scale are empty 1×1 views here, where the Baidu SDK shows a logo and a
        // scale bar.
        addView(new View(context), new LayoutParams(1, 1));
        addView(new View(context), new LayoutParams(1, 1));
        zoomControls = new View(context);
        addView(zoomControls, new LayoutParams(1, 1));
    }

    public BaiduMap getMap() { return map; }
    public void showZoomControls(boolean show) { zoomControls.setVisibility(show ? VISIBLE : GONE); }
    public void setMapCustomStylePath(String path) { customStylePath = path; }
    public void setMapCustomStyleEnable(boolean enable) { customStyleEnabled = enable; }
    public String getMapCustomStylePath() { return customStyleEnabled ? customStylePath : null; }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { map.clear(); }
}
