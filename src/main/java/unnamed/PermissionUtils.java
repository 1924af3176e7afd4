package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * @description utils of permission
 */
public class PermissionUtils {
    /**
     * create permission request by activity
     *
     * @param active activity request permission
     * @return permission object
     */
    public static PermissionRequest with(FragmentActivity active) {
        // Binds the request to the activity that will receive the permission result.
        return new PermissionRequest(active);
    }

    /**
     * create permission request by fragment
     *
     * @param fragment fragment request permission
     * @return permission object
     */
    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    /**
     * check permission is grand by context
     *
     * @param context context of app
     * @param perm    permission to check
     * @return true access, false denied
     */
    public static boolean hasPermission(Context context, String perm) {
        // Only reports the current grant state; it never prompts the user.
        return ContextCompat.checkSelfPermission(context, perm)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * is notification enabled
     *
     * @param context context of app
     * @return true enabled, false disabled
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reads the app's notification setting instead of a runtime permission, so it also applies
        // on versions without POST_NOTIFICATIONS.
        return NotificationManagerCompat.from(context)
                .areNotificationsEnabled();
    }

    /**
     * notification permission constants
     */
    public static final class NotificationPermission {
        /**
         * permission key of notification
         */
        public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    }
}
