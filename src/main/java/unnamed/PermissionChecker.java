package unnamed;

/**
 * Checks whether the app holds a permission; NotificationOpsChecker hands out its delegate as one.
 */
public interface PermissionChecker {
}
