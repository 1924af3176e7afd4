/*
 * Wraps the Baidu LocationClient behind the shared XLocation contract. The constructor builds a
 * client and an option object, and configure() copies the inherited priority and interval into the
 * options and applies them. start() registers the listener and then starts the client, and stop()
 * undoes both. Each fix arrives on the listener, which passes only the accepted result codes to
 * the inherited locationCallback as a Coordinate tagged 2. release() nulls both fields, so later
 * configure, start and stop calls return early.
 */
package com.pelveren.map;

import android.content.Context;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.util.Tag;
import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * BaiduLocation delegation
 */
public class XBaiduLocation extends XLocation {

    /**
     * locationClient
     */
    private LocationClient locationClient = null;
    /**
     * Built once in the constructor and changed in place by configure(); null after release().
     */
    private LocationClientOption clientOption = null;

    /**
     * listener call back
     */
    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public final void onReceiveLocation(BDLocation location) {
            // The loc type serves as the result code; the coordinates are read before the check
            // but used only when it passes.
            int errorCode = location.getLocType();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // Only these four codes count as a usable fix; any other code is logged as a warning
            // and no callback fires, so the caller gets no update for that round.
            if (errorCode != 66 && errorCode != 61 && errorCode != 161 && errorCode != 65) {
                Logger.t(Tag.TAG).w("baidu location fail: %d", errorCode);
            } else {
                // locationCallback is inherited and may be unset, in which case the fix is dropped
                // without notice.
                if (locationCallback != null) {
                    locationCallback.onResult(new Coordinate(latitude, longitude), 2);
                }
            }
        }
    };

    /**
     * init BaiduLocationService
     *
     * @param context context
     */
    public XBaiduLocation(Context context) {
        // The client is given the application context rather than the caller's context, which may
        // be shorter-lived.
        this.locationClient = new LocationClient(context.getApplicationContext());
        this.clientOption = new LocationClientOption();
    }

    @Override
    public void configure() {
        // After release() both fields are null, so configuring does nothing.
        if (locationClient == null || clientOption == null) {
            return;
        }
        // Priority 0, 1 and 2 select high accuracy, battery saving and device sensors; any other
        // value leaves the current mode unchanged.
        switch (priority) {
            case 0:
                clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            case 1:
                clientOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case 2:
                clientOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
            default:
                break;
        }
        // Fixes are requested in bd09ll and forwarded to the callback without conversion.
        clientOption.setCoorType("bd09ll");
        // interval is the inherited update period, passed straight through as the scan span.
        clientOption.setScanSpan(interval);
        clientOption.setIsNeedAddress(false);
        clientOption.setIsNeedLocationDescribe(false);
        clientOption.setNeedDeviceDirect(false);
        clientOption.setLocationNotify(true);
        clientOption.setIgnoreKillProcess(true);
        clientOption.setIsNeedLocationDescribe(false);
        clientOption.setIsNeedLocationPoiList(false);
        clientOption.SetIgnoreCacheException(false);
        clientOption.setOpenGps(true);
        clientOption.setIsNeedAltitude(false);

        // The options take effect only when handed to the client here, so edits made to
        // clientOption later need another configure().
        locationClient.setLocOption(clientOption);
    }

    @Override
    public void start() {
        if (locationClient == null) {
            return;
        }
        // The listener is registered before the client starts, so it is in place for the first
        // fix.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    @Override
    public void stop() {
        if (locationClient == null) {
            return;
        }
        // The client is stopped before the listener is removed.
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
    }

    @Override
    public void release() {
        // Superclass cleanup runs first, then stop(), and only then are the fields nulled, because
        // stop() needs the client.
        super.release();
        stop();

        locationClient = null;
        clientOption = null;
    }
}
