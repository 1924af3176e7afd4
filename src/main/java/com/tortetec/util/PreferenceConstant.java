/*
 * Declares the string keys under which preference values are stored and read; interface fields are
 * implicitly public static final, so every class that references them shares one set of key
 * strings.
 */
package com.tortetec.util;

/**
 * 偏好設定常數
 */
public interface PreferenceConstant {
    /** Photo mode setting option */
    String DISPLAY_PHOTO_MODE_BOOLEAN = "display_photo_mode";
    /** Function setting option */
    String DISPLAY_COPY_FUTION_BOOLEAN = "display_copy_funtion";

    // 用戶選擇允許時間同步
    String TIME_SYNC_TYPE_KEY_STRING = "time_sync_type";
    String USER_PRIVACY_TYPE_KEY_BOOLEAN = "user_privacy_grante";
    String UPSIDE_DOWN_CAKE_DISMIS_COUNT_KEY = "upside_down_cake_dismis_count";
    String PERMISSION_STORAGE_COUNT_KEY = "storage_permission_count";
    String PERMISSION_STORAGE_KEY="storage_permission";
}
