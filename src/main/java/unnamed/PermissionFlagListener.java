package unnamed;

import java.util.List;

/**
 * @description interface of permission flag result callback
 */
public interface PermissionFlagListener {
    /**
     * listen permission flag result
     *
     * @param item  permission item
     * @param perms the specified permissions
     * @param flag  result flag
     */
    void onResult(PermissionItem item, List<String> perms, boolean flag);
}
