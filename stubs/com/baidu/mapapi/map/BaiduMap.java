package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import mapsketch.MapSketch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): the map's model. It keeps its overlays and status, and
 * draws them as a plain schematic (lines and dots around the centre, no map tiles).
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final View view;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 15;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public UiSettings getUiSettings() { return uiSettings; }
    public LatLng getCenter() { return center; }
    public float getZoom() { return zoom; }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) center = update.target;
        if (update.zoom >= 0) zoom = update.zoom;
        invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Jumps straight to the new status, where the Baidu SDK animates the move.
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    public void clear() {
        overlays.clear();
        invalidate();
    }

    void invalidate() {
        view.postInvalidate();
    }

    /** Draws the map as the view shows it, posted to the main thread. */
    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            callback.onSnapshotReady(bitmap);
        });
    }

    void draw(Canvas canvas, int width, int height) {
        // Only the overlays are sketched, with no map tiles, unlike the Baidu SDK.
        MapSketch sketch = new MapSketch(canvas, width, height, center.latitude, center.longitude, zoom,
                mapType == MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(236, 232, 222));
        for (Overlay o : overlays) {
            if (o.options instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) o.options;
                double[][] points = new double[line.points.size()][];
                for (int i = 0; i < points.length; i++) points[i] = new double[]{line.points.get(i).latitude, line.points.get(i).longitude};
                sketch.line(points, line.color, line.width);
            } else if (o instanceof Marker && ((Marker) o).getPosition() != null) {
                // A marker is drawn as a plain dot, and its icon, anchor and rotation are ignored,
                // unlike the Baidu SDK, which draws the icon.
                sketch.marker(((Marker) o).getPosition().latitude, ((Marker) o).getPosition().longitude);
            }
        }
    }
}
