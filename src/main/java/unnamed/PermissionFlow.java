package unnamed;

import java.util.List;

/**
 * @description interface of permission flow
 */
public interface PermissionFlow {
    /**
     * show permission flow
     */
    void show();

    /**
     * show permission by permissions
     *
     * @param permissions permissions
     */
    void showPermissions(List<String> permissions);

    /**
     * get group of permission flow
     *
     * @return the group of permission flow
     */
    PermissionGroup getGroup();

    /**
     * dismiss permission flow
     */
    void dismiss();

    /**
     * get item of permission flow
     *
     * @return item of permission flow
     */
    PermissionItem getItem();
}
