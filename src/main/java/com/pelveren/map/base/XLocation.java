/*
 * Base for location sources holding the shared update interval, priority and result callback, each
 * set through a chaining setter; subclasses implement configure, start and stop.
 */
package com.pelveren.map.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class XLocation implements IXLocation {

    protected int interval = 1000;
    /**
     * Defaults to 1, the Priority.POWER_SAVING value; setPriority stores any int without a range
     * check.
     */
    protected int priority = 1;

    public XLocationCallback locationCallback;

    public XLocation setInternal(int interval) {
        // Clamps to a floor of 1000: setInternal(500) stores 1000.
        this.interval = Math.max(interval, 1000);
        return this;
    }

    public XLocation setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public XLocation setLocationCallback(XLocationCallback callback) {
        this.locationCallback = callback;
        return this;
    }

    @Override
    public void release() {
        locationCallback = null;
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface Priority {
        // 高精度模式
        int HIGH_ACCURACY = 0;
        // 省电模式
        int POWER_SAVING = 1;
        // 低功耗模式
        int LOW_POWER = 2;
    }
}
