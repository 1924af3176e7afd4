package unnamed;

import java.util.List;

/**
 * callback of permission request result
 */
public interface PermissionResultCallback {
    /**
     * permission result, include if or not all granted, grand permission,
     * and denied permission
     *
     * @param allGranted if or not all granted
     * @param granted    grant permission lis
     * @param denied     denied permission list
     */
    void onResult(boolean allGranted, List<String> granted, List<String> denied);
}
