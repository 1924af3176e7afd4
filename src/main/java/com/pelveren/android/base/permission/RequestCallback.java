package com.pelveren.android.base.permission;

import java.util.List;

/**
 * The outcome of a permission request: why some were denied, and what was granted.
 */
public interface RequestCallback {
    /** Denied permissions whose purpose should be explained before asking again. */
    void onExplainReason(List<String> denied);

    /** Denied permissions that only the app's system settings page can grant now. */
    void onForwardToSettings(List<String> denied);

    void onResult(boolean allGranted, List<String> granted, List<String> denied);
}
