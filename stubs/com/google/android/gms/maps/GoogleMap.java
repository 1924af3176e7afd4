package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(style != null ? Color.rgb(40, 44, 52) : Color.rgb(229, 227, 223));
        double scale = 256 * Math.pow(2, zoom) / 360.0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object shape : shapes) {
            if (shape instanceof Polyline) {
                PolylineOptions o = ((Polyline) shape).options;
                paint.setColor(o.color);
                paint.setStrokeWidth(o.width);
                for (int i = 1; i < o.points.size(); i++) {
                    LatLng a = o.points.get(i - 1), b = o.points.get(i);
                    canvas.drawLine(x(a, width, scale), y(a, height, scale), x(b, width, scale), y(b, height, scale), paint);
                }
            } else if (shape instanceof Marker && ((Marker) shape).getPosition() != null) {
                LatLng p = ((Marker) shape).getPosition();
                paint.setColor(Color.RED);
                canvas.drawCircle(x(p, width, scale), y(p, height, scale), 12, paint);
            }
        }
    }

    private float x(LatLng p, int width, double scale) {
        return (float) (width / 2.0 + (p.longitude - target.longitude) * scale);
    }

    private float y(LatLng p, int height, double scale) {
        return (float) (height / 2.0 - (p.latitude - target.latitude) * scale);
    }
}
