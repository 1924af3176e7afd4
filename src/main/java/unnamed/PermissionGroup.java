package unnamed;

/**
 * A group of permissions asked for together in a permission flow.
 */
public interface PermissionGroup {
}
