/*
 * Abstract base for location providers that holds the update interval, priority and callback, and
 * exposes chainable setters for them.
 */
package com.pelveren.map;

import androidx.annotation.IntDef;

import com.pelveren.map.abs.ILocation;
import com.pelveren.map.callback.XLocationCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 位置 抽象 类
 *
 */
public abstract class XLocation implements ILocation {

    protected int interval = 1000;
    protected int priority = Priority.POWER_SAVING;
    protected XLocationCallback locationCallback = null;

    /**
     * 设置定位刷新时间间隔[最小1000ms]
     */
    public XLocation setInterval(int interval) {
        // Values below 1000 are raised to it: 500 becomes 1000, while 1500 is kept.
        this.interval = Math.max(interval, 1000);

        return this;
    }

    /**
     * 设置定位优先级
     *
     * @param priority {@link Priority}
     */
    public XLocation setPriority(int priority) {
        // Stored without checking that it is one of the Priority constants.
        this.priority = priority;

        return this;
    }

    /**
     * 设置定位回调
     *
     * @param locationCallback {@link XLocationCallback}
     */
    public XLocation setLocationCallback(XLocationCallback locationCallback) {
        this.locationCallback = locationCallback;

        return this;
    }

    @Override
    public void release() {
        // Only drops the callback; interval and priority keep their values.
        this.locationCallback = null;
    }

    @IntDef({Priority.HIGH_ACCURACY, Priority.POWER_SAVING, Priority.LOW_POWER})
    @Retention(RetentionPolicy.CLASS)
    public @interface Priority {
        int HIGH_ACCURACY = 0;
        int POWER_SAVING = 1;
        int LOW_POWER = 2;
    }
}
