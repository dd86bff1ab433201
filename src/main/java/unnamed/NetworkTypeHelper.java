package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetworkTypeHelper {

    /** "WIFI", "2G", "3G", "4G", another mobile subtype name, or "none" (NetworkUtils). */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** "WIFI", "MOBILE" or "NONE" when there is no connected network. */
    public static String getNetStateType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
