package unnamed;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;

/**
 * A Baidu map marker of the older map layer; it takes GPS points and turns towards where it moves.
 */
public class BaiduMarker extends XMarker {
    private final Marker marker;

    public BaiduMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void move(double latitude, double longitude) {
        Coordinate c = ConverUtil.transform(1, 3, latitude, longitude);
        LatLng old = marker.getPosition();
        marker.setRotate((float) calculateAngle(new double[]{old.latitude, old.longitude},
                new double[]{c.getLatitude(), c.getLongitude()}));
        marker.setPosition(new LatLng(c.getLatitude(), c.getLongitude()));
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
