package mapsketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Drawing shared by the Baidu and Google map stand-ins (they have no map tiles): lines and marker
 * dots placed around the map's centre at the map's zoom, over a plain background.
 */
public final class MapSketch {
    private final Canvas canvas;
    private final int width;
    private final int height;
    private final double centerLat;
    private final double centerLng;
    private final double scale;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapSketch(Canvas canvas, int width, int height, double centerLat, double centerLng, float zoom, int background) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.centerLat = centerLat;
        this.centerLng = centerLng;
        this.scale = 256 * Math.pow(2, zoom) / 360.0;
        canvas.drawColor(background);
    }

    private float x(double lng) {
        return (float) (width / 2.0 + (lng - centerLng) * scale);
    }

    private float y(double lat) {
        return (float) (height / 2.0 - (lat - centerLat) * scale);
    }

    /** A line through points given as {lat, lng} pairs. */
    public void line(double[][] points, int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 1; i < points.length; i++) {
            canvas.drawLine(x(points[i - 1][1]), y(points[i - 1][0]), x(points[i][1]), y(points[i][0]), paint);
        }
    }

    public void marker(double lat, double lng) {
        paint.setColor(Color.RED);
        canvas.drawCircle(x(lng), y(lat), 12, paint);
    }
}
