/*
 * Configures and drives a watermark overlay filter: callers set enable flags, overlay areas and
 * points, speed unit, compete type, a data list and a bitmap deque through setters, and init then
 * builds a WaterMarkBitmapUtil and copies all of them into it. After init, shouldUpdate, getBitmap
 * and destroy delegate to that util, so they must follow init, before which the util field is
 * null. Only setmSpeedUnit also reaches a live util; every other setter changes only the stored
 * field, which takes effect at the next init.
 */
package com.tortetec.watermark;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;

import com.pelveren.media2.watermark.filter.XBitmapFilter;
import com.tortetec.watermark.hfk.WaterMarkDate;

import java.util.List;
import java.util.concurrent.BlockingDeque;

public class BitmapFilter extends XBitmapFilter {
    private static final String TAG = BitmapFilter.class.getSimpleName();
    private List<WaterMarkDate> waterMarkDateList;
    /**
     * Not used by this class itself; handed unchanged to the util in init.
     */
    private BlockingDeque<Bitmap> mBlockingDeque;
    /**
     * Enable flags start false and are read only in init, so an overlay stays off unless enabled
     * before init.
     */
    private boolean mEnableSpeed = false;
    private boolean mEnableCompass = false;
    private boolean mEnableGPS = false;
    private boolean mEnableCompete = false;
    private boolean mEnableMap = false;
    private boolean mEnableGyroAngle = false;
    private boolean mRMCInfo10HzStatus = false;
    private Area mSpeedArea;
    private Area mCompassArea;
    private Point mGPSPoint;
    private Point mCompetePoint;
    private Point mMapPoint;
    private Point mGyroAnglePoint;
    private Area mGyroAngleArea;
    private String mCompeteType;
    /**
     * Starts as SpeedUnit.kmh; unlike the other settings it can be changed after init through
     * setmSpeedUnit.
     */
    private int mSpeedUnit = SpeedUnit.kmh;
    /**
     * Null until init; each init replaces it with a new instance.
     */
    WaterMarkBitmapUtil mWaterMarkBitmapUtil;

    public List<WaterMarkDate> getWaterMarkDateList() {
        return waterMarkDateList;
    }

    public void setWaterMarkDateList(List<WaterMarkDate> waterMarkDateList) {
        this.waterMarkDateList = waterMarkDateList;
    }

    public void setWaterMarksEnable(boolean enableSpeed, boolean enableCompass, boolean enableGPS,
                                    boolean enableCompete, boolean enableMap, boolean enableGyroAngle) {
        this.mEnableSpeed = enableSpeed;
        this.mEnableCompass = enableCompass;
        this.mEnableGPS = enableGPS;
        this.mEnableCompete = enableCompete;
        this.mEnableMap = enableMap;
        this.mEnableGyroAngle = enableGyroAngle;
    }

    public void setCompeteType(String type) {
        this.mCompeteType = type;
    }

    public void setBlockingDeque(BlockingDeque<Bitmap> blockingDeque) {
        this.mBlockingDeque = blockingDeque;
    }

    public void setSpeedArea(Area speedArea) {
        this.mSpeedArea = speedArea;
    }

    public void setCompassArea(Area compassArea) {
        this.mCompassArea = compassArea;
    }

    public void setGPSPoint(Point GPSPoint) {
        this.mGPSPoint = GPSPoint;
    }

    public void setCompetePoint(Point competePoint) {
        this.mCompetePoint = competePoint;
    }

    public void setMapPoint(Point mapPoint) {
        this.mMapPoint = mapPoint;
    }

    public void setGyroAnglePoint(Point gyroAnglePoint) {
        this.mGyroAnglePoint = gyroAnglePoint;
    }

    public void setGyroAngleArea(Area gyroAngleArea) {
        this.mGyroAngleArea = gyroAngleArea;
    }

    public void setRMCInfo10HzStatus(boolean status) {
        this.mRMCInfo10HzStatus = status;
    }


    /**
     * Calls super.init first, then builds a new util and copies every stored setting into it,
     * calling the util's init last with the output size and data list so the util has its
     * configuration when it initialises.
     */
    @Override
    public void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);

        Log.e(TAG, "init time:" + SystemClock.currentThreadTimeMillis());

        mWaterMarkBitmapUtil = new WaterMarkBitmapUtil();
        mWaterMarkBitmapUtil.setWaterMarksEnable(mEnableSpeed, mEnableCompass, mEnableGPS,
                mEnableCompete, mEnableMap, mEnableGyroAngle);
        mWaterMarkBitmapUtil.setSpeedArea(mSpeedArea);
        mWaterMarkBitmapUtil.setSpeedUnit(mSpeedUnit);
        mWaterMarkBitmapUtil.setCompassArea(mCompassArea);
        mWaterMarkBitmapUtil.setGPSPoint(mGPSPoint);
        mWaterMarkBitmapUtil.setCompetePoint(mCompetePoint);
        mWaterMarkBitmapUtil.setMapPoint(mMapPoint);
        mWaterMarkBitmapUtil.setGyroAnglePoint(mGyroAnglePoint);
        mWaterMarkBitmapUtil.setGyroAngleArea(mGyroAngleArea);
        mWaterMarkBitmapUtil.setRMCInfo10HzStatus(mRMCInfo10HzStatus);
        mWaterMarkBitmapUtil.setCompeteType(mCompeteType);
        mWaterMarkBitmapUtil.setBlockingDeque(mBlockingDeque);
        mWaterMarkBitmapUtil.init(outputWidth, outputHeight, waterMarkDateList);
    }

    @Override
    public boolean shouldUpdate(long timestamp) {
        return mWaterMarkBitmapUtil.isUpdate(timestamp);
    }

    @Override
    public Bitmap getBitmap() {
        return mWaterMarkBitmapUtil.getWaterMarkBitmap();
    }

    @Override
    public void destroy() {
        // Releases the util after the superclass teardown; requires init to have run.
        super.destroy();
        mWaterMarkBitmapUtil.release();
    }

    /**
     * Stores the unit for a later init and, once init has created the util, pushes it through at
     * once so the change applies without re-initialising.
     */
    public void setmSpeedUnit(int mSpeedUnit) {
        this.mSpeedUnit = mSpeedUnit;
        if (mWaterMarkBitmapUtil != null) {
            mWaterMarkBitmapUtil.setSpeedUnit(mSpeedUnit);
        }
    }
}
