package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Small helpers of the cloud-drive screens.
 */
public class Utils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A server-relative icon path as a full address on the server.
     */
    public static String toThumbnailUrl(String iconUrl) {
        return MXUrlUtils.resolveUrl(iconUrl);
    }
}
