package unnamed;

import android.content.Context;

/**
 * The permission checker that NotificationOpsChecker hands out, for the context it was built with.
 */
public class DefaultPermissionChecker implements PermissionChecker {
    private final Context context;

    public DefaultPermissionChecker(Context context) {
        this.context = context;
    }
}
