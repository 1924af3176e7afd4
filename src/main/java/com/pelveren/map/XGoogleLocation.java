/*
 * Wraps the fused location provider from Google Play services behind XLocation. Each constructor
 * obtains the client and a default request, and configure() copies the inherited interval and
 * priority into that request. start() subscribes updateCallback with the request, and stop()
 * unsubscribes it. Each batch of results is reduced to its last location, which goes to the
 * inherited locationCallback as a Coordinate tagged 1. release() nulls both fields, so later
 * configure, start and stop calls do nothing.
 */
package com.pelveren.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.pelveren.map.base.XLocation;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * GoogleLocation delegation
 */
public class XGoogleLocation extends XLocation {

    /**
     * locationClient
     */
    private FusedLocationProviderClient locationClient = null;
    /**
     * Built in the constructor and changed in place by configure(); start() hands it to the
     * client, so configure it before then.
     */
    private LocationRequest locationRequest = null;
    /**
     * listener call back
     */
    private final LocationCallback updateCallback = new LocationCallback() {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the newest location in the batch is reported; earlier ones in the same result
            // are dropped.
            Location location = locationResult.getLastLocation();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The inherited callback may be unset, in which case the location is dropped.
            if (locationCallback != null) {
                locationCallback.onResult(new Coordinate(latitude, longitude), 1);
            }
        }

        @Override
        public final void onLocationAvailability(LocationAvailability locationAvailability) {
            // Availability changes are not passed on to the caller.
            super.onLocationAvailability(locationAvailability);
        }
    };

    /**
     * Does the same as the Context constructor, but obtains the client from the Activity.
     */
    public XGoogleLocation(Activity activity) {
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationRequest = LocationRequest.create();
    }

    /**
     * init GoogleLocationService
     *
     * @param context context
     */
    public XGoogleLocation(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
    }

    @Override
    public void configure() {
        if (locationRequest == null) {
            return;
        }
        // The fastest interval equals the interval, so 5000 ms requests at most one delivery every
        // 5000 ms.
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);
        // Priority 0, 1 and 2 select high accuracy, balanced power and low power; any other value
        // keeps the request's current priority.
        switch (priority) {
            case 0:
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case 1:
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case 2:
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        if (locationClient != null && locationRequest != null) {
            // Results are delivered on the calling thread's looper, so start() should be called
            // from a thread that has one, such as the main thread.
            locationClient.requestLocationUpdates(locationRequest, updateCallback, Looper.myLooper());
        }
    }

    @Override
    public void stop() {
        if (locationClient == null) {
            return;
        }
        locationClient.removeLocationUpdates(updateCallback);
    }

    @Override
    public void release() {
        super.release();
        // stop() needs locationClient, so the fields are nulled only after it.
        stop();

        locationClient = null;
        locationRequest = null;
    }
}
