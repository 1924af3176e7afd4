package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu Location SDK (not served by any registry): delivers the phone's last known position from Android's
 * LocationManager (type 61 from GPS, 161 from the network, 167 when there is none), once on start
 * and then every scan span.
 */
public class LocationClient {
    private static boolean agreed;
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }
    public void registerLocationListener(BDAbstractLocationListener l) { listeners.add(l); }
    public void unRegisterLocationListener(BDAbstractLocationListener l) { listeners.remove(l); }
    public boolean isStarted() { return started; }

    public void start() {
        if (!agreed) return;
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation fix = lastKnown();
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(fix);
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    @SuppressLint("MissingPermission")
    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Reads each provider's last known position rather than locating afresh as the
                // Baidu SDK does, so without a cached position the fix is type 167.
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    int type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    // Coordinates are labelled wgs84 whatever coorType the option names, while the
                    // Baidu SDK returns them in the requested system.
                    return new BDLocation(type, l.getLatitude(), l.getLongitude(), "wgs84");
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return new BDLocation(BDLocation.TypeServerError, 0, 0, option.coorType);
    }
}
