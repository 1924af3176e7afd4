/*
 * Abstract base for map wrappers over a style type T. It holds the callback, the texture flag, the
 * style, the zoom (default 15) and the alpha (default 1), and adds static helpers for the Baidu
 * SDK. The instance setters here only store values, and onDestroy drops the callback.
 */
package com.pelveren.map;

import android.content.Context;

import androidx.annotation.IntDef;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IMap;
import com.pelveren.map.abs.IMapLifecycle;
import com.pelveren.map.abs.IMapStyle;
import com.pelveren.map.callback.XMapCallback;
import com.pelveren.map.util.Tag;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 地图封装类
 *
 */
public abstract class XMap<T extends IMapStyle> implements IMap<T>, IMapLifecycle {

    protected XMapCallback mapCallback;
    protected boolean useTexture;
    /**
     * Stays null until setMapStyle is called.
     */
    protected T mMapStyle = null;

    protected float zoom = 15f;
    protected float alpha = 1f;

    protected XMap(XMapCallback mapCallback, boolean useTexture) {
        this.mapCallback = mapCallback;
        this.useTexture = useTexture;
    }

    @Override
    public void setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
    }

    /**
     * 设置百度sdk隐私政策同意状态
     *
     * @param context  当前 context
     * @param agreement 是否同意隐私政策
     */
    public static void setAgreePrivacy(Context context, boolean agreement) {
        // Passes the same consent to both the map SDK and the location client.
        SDKInitializer.setAgreePrivacy(context, agreement);
        LocationClient.setAgreePrivacy(agreement);
    }

    /**
     * 初始化百度sdk
     *
     * @param context  当前 context
     */
    public static void initialize(Context context) {
        // Initialises the Baidu map SDK and sets its coordinate type to BD09LL; any exception is
        // caught and logged, so a failed initialisation does not reach the caller.
        try {
            SDKInitializer.initialize(context);
            SDKInitializer.setCoordType(CoordType.BD09LL);
        } catch (Exception error) {
            Logger.t(Tag.TAG).e("baidu map init failed: " + error.getLocalizedMessage());
        }
    }

    @Override
    public void setMapAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setMapZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public void setMapStyle(T mapStyle) {
        mMapStyle = mapStyle;
    }

    @Override
    public void onDestroy() {
        mapCallback = null;
    }

    /**
     * Values for the mapType argument of MapStyleCreate.createStyle: 0 selects the Baidu style and
     * 1 the Google style.
     */
    @IntDef({MapType.BAIDU, MapType.GOOGLE})
    @Retention(RetentionPolicy.CLASS)
    public @interface MapType {
        int BAIDU = 0;
        int GOOGLE = 1;
    }

    @IntDef({CoordinateType.WGS84, CoordinateType.GCJ02 , CoordinateType.BD09LL})
    @Retention(RetentionPolicy.CLASS)
    public @interface CoordinateType {
        int WGS84 = 1;
        int GCJ02 = 2;
        int BD09LL = 3;
    }
}
