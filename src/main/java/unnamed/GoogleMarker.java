package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

/**
 * A Google map marker of the older map layer; it takes GPS points (shifted to GCJ-02 inside
 * mainland China) and turns towards where it moves.
 */
public class GoogleMarker extends XMarker {
    private final Marker marker;

    public GoogleMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double latitude, double longitude) {
        Coordinate c = ConverUtil.withInChina(latitude, longitude)
                ? ConverUtil.transform(1, 2, latitude, longitude) : new Coordinate(latitude, longitude);
        LatLng old = marker.getPosition();
        marker.setRotation((float) (360 - calculateAngle(new double[]{old.latitude, old.longitude},
                new double[]{c.getLatitude(), c.getLongitude()})));
        marker.setPosition(new LatLng(c.getLatitude(), c.getLongitude()));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
