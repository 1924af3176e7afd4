/*
 * Static entry point for runtime permission requests from an activity or a fragment. The static
 * initializer registers a logger adapter under Tag.TAG once, when the class is first loaded. Each
 * requestPermission overload builds a PermissionRequest and passes it to request. request gets a
 * PermissionItem for the given permissions, attaches three callbacks that log and then forward to
 * the caller's RequestCallback, and only then starts it. Helpers open this app's settings screen,
 * report the legacy external storage flag and check single permissions.
 */
package com.pelveren.android.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.base.logger.AndroidLogAdapter;
import com.pelveren.android.base.logger.Logger;

import unnamed.PermissionItem;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;

public class XPermission {
    static {
        // The loggable filter returns true for every priority and tag, so no log call made through
        // this adapter is filtered out.
        Logger.addLogAdapter(
                AndroidLogAdapter.newBuilder()
                        .tag(Tag.TAG)
                        .loggable((priority, tag) -> true)
                        .build()
        );
    }

    public static void actionDetailsSettings(FragmentActivity activity) {
        // The data URI has the form package:<packageName>, for example "package:com.example.app",
        // which points the settings screen at this app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean getExternalStorageLegacyStatus() {
        // Before Android Q (API 29) the method returns true and logs nothing, because the flag
        // only exists from Q on.
        boolean legacy = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            legacy = Environment.isExternalStorageLegacy();
            Logger.t(Tag.TAG).d("isExternalStorageLegacy: %s", legacy);
        }
        return legacy;
    }

    private static PermissionRequest init(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return PermissionUtils.hasPermission(context, permission);
    }

    private static void request(PermissionRequest permissionRequest, RequestCallback callback, String... permissions) {
        PermissionItem permissionItem = permissionRequest.permissions(permissions);
        // Each of the three callbacks logs its lists, then passes the same arguments unchanged to
        // the matching RequestCallback method.
        permissionItem.explainReasonCallback = (scope, deniedList) -> {
            Logger.t(Tag.TAG).d("onExplainReason: %s", deniedList.toString());
            callback.onExplainReason(deniedList);
        };
        permissionItem.forwardToSettingsCallback = (scope, deniedList) -> {
            Logger.t(Tag.TAG).d("onForwardToSettings: %s", deniedList.toString());
            callback.onForwardToSettings(deniedList);
        };
        permissionItem.resultCallback = (allGranted, grantedList, deniedList) -> {
            Logger.t(Tag.TAG).d("onResult: %s", allGranted + " grantedList:: " + grantedList + " deniedList: " + deniedList);
            callback.onResult(allGranted, grantedList, deniedList);
        };
        // Started only after all three callbacks are assigned, so every result path has a handler
        // attached.
        permissionItem.start();
    }

    public static void requestPermission(FragmentActivity activity, RequestCallback callback, String... permissions) {
        request(init(activity), callback, permissions);
    }

    private static PermissionRequest init(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    public static void requestPermission(Fragment fragment, RequestCallback callback, String... permissions) {
        request(init(fragment), callback, permissions);
    }
}
