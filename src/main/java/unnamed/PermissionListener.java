package unnamed;

import java.util.List;

/**
 * 权限列表结果监听
 */
public interface PermissionListener {
    /**
     * listen permission result
     *
     * @param item  permission item
     * @param perms permission list
     */
    void onResult(PermissionItem item, List<String> perms);
}
