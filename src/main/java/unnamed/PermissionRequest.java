/*
 * Starts a fluent permission request: it keeps a FragmentActivity, taking a fragment's through
 * requireActivity, so the fragment must be attached, and gives it with the permission names to a
 * new PermissionItem.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Starts a permission request from an activity or a fragment.
 */
public class PermissionRequest {
    final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest(Fragment fragment) {
        this(fragment.requireActivity());
    }

    public PermissionItem permissions(String... permissions) {
        return new PermissionItem(activity, permissions);
    }
}
