/*
 * Checks each permission through PermissionUtils and stops at the first one that is missing; the
 * storage check applies this to the set that ManifestPermission supplies.
 */
package com.tortetec.util;

import android.content.Context;

import com.pelveren.android.base.permission.ManifestPermission;

import unnamed.PermissionUtils;

/**
 * Whether permissions are granted.
 */
public class PermissionUtil {
    /**
     * An empty list counts as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, ManifestPermission.getStoragePermissions());
    }
}
