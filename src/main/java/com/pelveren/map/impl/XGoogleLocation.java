/*
 * Feeds fused location provider updates into XLocation. The constructor gets the provider client
 * and a request. configure() copies the inherited interval and priority into the request, start()
 * asks for updates delivered to googleLocationCallback, stop() removes them, and release() stops
 * and drops both objects. Each result passes its last location to locationCallback as type 1.
 */
package com.pelveren.map.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pelveren.map.XLocation;
import com.pelveren.map.util.Coordinate;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

final class XGoogleLocation extends XLocation {

    private FusedLocationProviderClient locationProviderClient = null;
    private LocationRequest locationRequest = null;

    private final LocationCallback googleLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            Location location = locationResult.getLastLocation();
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();

            if (locationCallback != null) {
                // fused location results are WGS-84
                locationCallback.onResult(1, new Coordinate(latitude, longitude));
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
    };

    /**
     * The two constructors differ only in parameter type; MapFactory uses the Context one.
     */
    XGoogleLocation(@NonNull Activity activity) {
        locationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        locationRequest = LocationRequest.create();
    }

    XGoogleLocation(@NonNull Context context) {
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
    }

    @Override
    public void configure() {
        if (locationRequest == null) {
            return;
        }
        // Setting the fastest interval equal to the interval keeps updates from arriving faster
        // than requested.
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);

        // Priority 0, 1 and 2 pick high accuracy, balanced power and low power; any other value
        // leaves the request's priority unchanged.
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
        }
    }

    /**
     * The permission lint check is suppressed, so location permission must already be granted when
     * start() is called.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        if (locationProviderClient == null ||
                locationRequest == null) {
            return;
        }

        // Results are delivered on the looper of the thread that calls start().
        locationProviderClient.requestLocationUpdates(locationRequest, googleLocationCallback, Looper.myLooper());
    }

    @Override
    public void stop() {
        if (locationProviderClient == null) return;
        locationProviderClient.removeLocationUpdates(googleLocationCallback);
    }

    @Override
    public void release() {
        // stop() runs before the client is cleared, because otherwise it would return early and
        // leave the updates registered.
        super.release();
        stop();
        locationProviderClient = null;
        locationRequest = null;
    }
}
