package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Asks the user for runtime permissions. Only an activity can ask; the answer comes back to its
 * onRequestPermissionsResult under REQUEST_CODE.
 */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 1;

    private PermissionHelper() {
    }

    public static void requestPermissions(Context context, List<String> permissions) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
