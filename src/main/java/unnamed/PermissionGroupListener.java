package unnamed;

import java.util.List;

/**
 * 权限组监听
 */
public interface PermissionGroupListener {
    /**
     * listen permission result
     *
     * @param group permission group
     * @param perms permission list
     */
    void onResult(PermissionGroup group, List<String> perms);
}
