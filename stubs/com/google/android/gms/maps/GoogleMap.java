package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapsketch.MapSketch;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): the map's model. It keeps its markers, lines and camera
 * and draws them as a plain schematic (no map tiles).
 */
public class GoogleMap {
    private final List<Object> shapes = new ArrayList<>();
    private final View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 15;
    private MapStyleOptions style;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    GoogleMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom >= 0) zoom = update.zoom;
        invalidate();
    }

    /**
     * Jumps straight to the new target and zoom, where Google Maps moves the camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public LatLng getTarget() { return target; }
    public float getZoom() { return zoom; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        shapes.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        shapes.add(line);
        invalidate();
        return line;
    }

    public List<Object> getShapes() { return new ArrayList<>(shapes); }

    public void remove(Object shape) {
        shapes.remove(shape);
        invalidate();
    }

    public void clear() {
        shapes.clear();
        invalidate();
    }

    /**
     * The JSON is never parsed: any non-null style returns true and only darkens the sketch's
     * background, unlike Google Maps, which applies the style's rules.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return style != null;
    }

    public void invalidate() {
        view.postInvalidate();
    }

    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            callback.onSnapshotReady(bitmap);
        });
    }

    /**
     * Markers come out as red dots whatever their icon or rotation, and lines use a flat scale
     * rather than Google Maps' Mercator projection.
     */
    void draw(Canvas canvas, int width, int height) {
        MapSketch sketch = new MapSketch(canvas, width, height, target.latitude, target.longitude, zoom,
                style != null ? Color.rgb(40, 44, 52) : Color.rgb(229, 227, 223));
        for (Object shape : shapes) {
            if (shape instanceof Polyline) {
                PolylineOptions o = ((Polyline) shape).options;
                double[][] points = new double[o.points.size()][];
                for (int i = 0; i < points.length; i++) points[i] = new double[]{o.points.get(i).latitude, o.points.get(i).longitude};
                sketch.line(points, o.color, o.width);
            } else if (shape instanceof Marker && ((Marker) shape).getPosition() != null) {
                sketch.marker(((Marker) shape).getPosition().latitude, ((Marker) shape).getPosition().longitude);
            }
        }
    }
}
