package com.pelveren.map.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.map.XLocation;
import com.pelveren.map.XMap;
import com.pelveren.map.callback.XMapCallback;

/**
 * These are the only public ways to create the package-private implementations. Callers receive
 * XMap or XLocation and never use a provider class directly.
 */
public final class MapFactory {

    /**
     * Create baidu map.
     *
     * @param context      context
     * @param mapCallback  baidu map ready callback
     * @param useTextureV2 use texture map view
     * @return baidu map
     */
    public static XMap createBaiduMap(@NonNull Context context, @Nullable XMapCallback mapCallback, boolean useTextureV2) {
        // onReady is posted to the main looper, so it fires after this method returns.
        return new XBaiduMap(context, mapCallback, useTextureV2);
    }

    /**
     * Create google map.
     *
     * @param context     context
     * @param mapCallback google map ready callback
     * @return google map
     */
    public static XMap createGoogleMap(@NonNull Context context, @Nullable XMapCallback mapCallback) {
        return new XGoogleMap(context, mapCallback);
    }

    /**
     * Create baidu location.
     *
     * @param context context
     * @return baidu location
     */
    public static XLocation createBaiduLocation(@NonNull Context context) {
        // Creation errors are logged, not thrown; such an object then ignores configure, start and
        // stop.
        return new XBaiduLocation(context);
    }

    /**
     * Create google location.
     *
     * @param context context
     * @return google location
     */
    public static XLocation createGoogleLocation(@NonNull Context context) {
        // Uses the Context constructor; the Activity overload is not used here.
        return new XGoogleLocation(context);
    }
}
