/*
 * Tracks one permission request from check to outcome. start() sorts the requested permissions
 * into granted and missing and hands the missing ones to a shared headless fragment. The fragment
 * passes the system's answer back to onResult, which sorts each permission again and fires the
 * callbacks.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One request for a set of permissions. start() asks for the ones not yet granted through a
 * headless fragment; denied ones go to explainReasonCallback when Android would explain them,
 * else to forwardToSettingsCallback, and resultCallback always gets the outcome.
 */
public class PermissionItem {
    private static final String FRAGMENT_TAG = "unnamed.PermissionItem";
    private static final int REQUEST_CODE = 0x5045;
    private final FragmentActivity activity;
    private final List<String> permissions;
    public PermissionListener explainReasonCallback;
    public PermissionListener forwardToSettingsCallback;
    public PermissionResultCallback resultCallback;

    PermissionItem(FragmentActivity activity, String... permissions) {
        this.activity = activity;
        this.permissions = Arrays.asList(permissions);
    }

    public void start() {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            (PermissionUtils.hasPermission(activity, p) ? granted : missing).add(p);
        }
        // Nothing to ask: resultCallback reports success at once and no fragment is added.
        if (missing.isEmpty()) {
            if (resultCallback != null) resultCallback.onResult(true, granted, missing);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed at once so the fragment is attached before requestPermissions below; later
            // requests reuse it by tag.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // The fragment holds one pending item, so a second start before the answer replaces the
        // first, and only the second one gets onResult.
        fragment.item = this;
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    void onResult(String[] asked, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> explain = new ArrayList<>();
        List<String> forward = new ArrayList<>();
        for (String p : permissions) {
            // Permissions missing from the asked array were already granted at start and are
            // checked again instead.
            int i = Arrays.asList(asked).indexOf(p);
            if (i < 0 ? PermissionUtils.hasPermission(activity, p) : results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                // A denied permission for which Android would show a rationale goes to explain;
                // any other goes to forward, as happens after "don't ask again".
                denied.add(p);
                (activity.shouldShowRequestPermissionRationale(p) ? explain : forward).add(p);
            }
        }
        if (!explain.isEmpty() && explainReasonCallback != null) explainReasonCallback.onResult(this, explain);
        if (!forward.isEmpty() && forwardToSettingsCallback != null) forwardToSettingsCallback.onResult(this, forward);
        // Callbacks fire in the order explain, forward, result; success means every requested
        // permission ended up granted.
        if (resultCallback != null) resultCallback.onResult(denied.isEmpty(), granted, denied);
    }

    /** Receives the system's answer to the request. */
    public static class RequestFragment extends Fragment {
        PermissionItem item;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            if (requestCode == REQUEST_CODE && item != null) {
                PermissionItem done = item;
                // Cleared before the call, so a callback that calls start() again can set a new
                // item without it being wiped.
                item = null;
                done.onResult(asked, results);
            }
        }
    }
}
