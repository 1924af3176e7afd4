/*
 * Integer event codes for the map component: lifecycle events 1 to 10, 11 for map ready, 12 for a
 * location-button click and 13 for a confirmed delete. The IntDef annotation lets lint check the
 * ints it annotates against the listed values, and with flag set, OR-ed combinations also pass.
 */
package com.tortetec.map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
    MapComponentEvent.LIFECYCLE_ON_CREATE,
    MapComponentEvent.LIFECYCLE_ON_CREATE_VIEW,
    MapComponentEvent.LIFECYCLE_ON_START,
    MapComponentEvent.LIFECYCLE_ON_RESUME,
    MapComponentEvent.LIFECYCLE_ON_PAUSE,
    MapComponentEvent.LIFECYCLE_ON_STOP,
    MapComponentEvent.LIFECYCLE_ON_DESTROY_VIEW,
    MapComponentEvent.LIFECYCLE_ON_DESTROY,
    MapComponentEvent.LIFECYCLE_ON_BACK_PRESSED,
    MapComponentEvent.LIFECYCLE_ON_ACTIVITY_RESULT,
    MapComponentEvent.EVENT_ON_LOCATION_CLICKED,
    MapComponentEvent.EVENT_ON_DELETE_CONFIRMED,
}, flag = true)
@Retention(RetentionPolicy.CLASS)
public @interface MapComponentEvent {
    /** 周期事件 **/
    int LIFECYCLE_ON_CREATE = 1;
    int LIFECYCLE_ON_CREATE_VIEW = 2;
    int LIFECYCLE_ON_START = 3;
    int LIFECYCLE_ON_RESUME = 4;
    int LIFECYCLE_ON_PAUSE = 5;
    int LIFECYCLE_ON_STOP = 6;
    int LIFECYCLE_ON_DESTROY_VIEW = 7;
    int LIFECYCLE_ON_DESTROY = 8;
    int LIFECYCLE_ON_BACK_PRESSED = 9;
    // The values are consecutive, not single bits, so OR-ing two codes can equal a third, e.g. 1 |
    // 2 gives 3, LIFECYCLE_ON_START.
    int LIFECYCLE_ON_ACTIVITY_RESULT = 10;

    /** 点击地图定位按钮 **/
    int EVENT_ON_LOCATION_CLICKED = 12;

    int EVENT_ON_MAP_READY = 11;

    /** 确认删除选定文件 **/
    int EVENT_ON_DELETE_CONFIRMED = 13;
}
