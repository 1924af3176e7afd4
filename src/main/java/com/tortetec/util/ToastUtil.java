/*
 * Shows a toast for a string resource id but suppresses repeats of the same id within 2000 ms of
 * the last time it was shown.
 */
package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static long time;
    private static int oldMsg;

    /**
     * 显示提示
     */
    public static void showToast(Context context, int msg, int duration) {
        if (msg != oldMsg) {
            Toast.makeText(context, msg, duration).show();
            time = System.currentTimeMillis();
        } else {
            // For example, the same id at 0, 1500 and 2100 ms is shown at 0 and 2100 only.
            if (System.currentTimeMillis() - time > 2000) {
                Toast.makeText(context, msg, duration).show();
                time = System.currentTimeMillis();
            }
        }
        oldMsg = msg;
    }
}
