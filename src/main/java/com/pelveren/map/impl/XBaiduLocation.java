/*
 * Wraps the Baidu LocationClient as an XLocation. The constructor creates the client and an option
 * object. configure() copies the inherited priority and interval into the option and hands it to
 * the client, start() registers the listener and starts the client, stop() undoes both, and
 * release() stops and drops both objects. The listener turns a fix with an accepted result code
 * into a coordinate-type number and a Coordinate for locationCallback, and only logs other codes.
 */
package com.pelveren.map.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.XLocation;
import com.pelveren.map.util.Coordinate;
import com.pelveren.map.util.Tag;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Baidu location
 */
final class XBaiduLocation extends XLocation {

    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;
    /**
     * Held in a final field so start() and stop() register and unregister the same instance.
     */
    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // Uses the 1/2/3 numbering of XLocationCallback. An unrecognised coordinate type
            // string falls back to 3, the same system configure() asks for with "bd09ll". For
            // example, a reported "GCJ02" matches case-insensitively and gives 2.
            int type;
            final int code = bdLocation.getLocType();
            final double latitude = bdLocation.getLatitude();
            final double longitude = bdLocation.getLongitude();

            // location result codes treated as success
            switch (code) {
                case 61:
                case 161:
                case 66:
                case 65:
                    if ("bd09ll".equalsIgnoreCase(bdLocation.getCoorType())) {
                        type = 3;
                    } else if ("gcj02".equalsIgnoreCase(bdLocation.getCoorType())) {
                        type = 2;
                    } else if ("wgs84".equalsIgnoreCase(bdLocation.getCoorType())) {
                        type = 1;
                    } else {
                        type = 3;
                    }
                    if (locationCallback != null) {
                        locationCallback.onResult(type, new Coordinate(latitude, longitude));
                    }
                    break;
                default:
                    // Failures reach only the log and the callback is not called, so a caller sees
                    // no result rather than an error.
                    Logger.t(Tag.TAG).w("baidu location fail: %d", code);
            }
        }
    };

    /**
     * If either constructor throws, the exception is logged and the field stays null, and later
     * calls return early on the null checks.
     */
    XBaiduLocation(@NonNull Context context) {
        try {
            this.locationClient = new LocationClient(context.getApplicationContext());
            this.locationOption = new LocationClientOption();
        } catch (Exception e) {
            Logger.t(Tag.TAG).e("baidu location create failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Settings reach the client only through setLocOption at the end, so a later change to
     * priority or interval needs another configure() call.
     */
    @Override
    public void configure() {
        if (locationClient == null ||
                locationOption == null) {
            return;
        }

        // Priority 0, 1 and 2 pick high accuracy, battery saving and device sensors; any other
        // value leaves the option's mode as it was.
        switch (priority) {
            case 0:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            case 1:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case 2:
                locationOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
            default:
                break;
        }

        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(interval);
        locationOption.setIsNeedAddress(false);
        locationOption.setIsNeedLocationDescribe(false);
        locationOption.setNeedDeviceDirect(false);
        locationOption.setLocationNotify(true);
        locationOption.setIgnoreKillProcess(true);
        locationOption.setIsNeedLocationDescribe(false);
        locationOption.setIsNeedLocationPoiList(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setOpenGps(true);
        locationOption.setIsNeedAltitude(false);

        locationClient.setLocOption(locationOption);
    }

    @Override
    public void start() {
        if (locationClient == null) return;
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    @Override
    public void stop() {
        if (locationClient == null) return;
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
    }

    @Override
    public void release() {
        // stop() runs before the fields are cleared, because with locationClient null it would
        // return early and leave the listener registered.
        super.release();
        stop();
        locationClient = null;
        locationOption = null;
    }
}
