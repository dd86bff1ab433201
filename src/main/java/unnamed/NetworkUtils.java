/*
 * Reports network conditions for display. getNetworkSummary joins two localized labels with the
 * SIM operator name and a network-type label, requestConnectionQuality runs ConnectionSpeedChecker
 * and passes a readable bandwidth class to the caller's callback, and isNetworkConnected tells
 * whether any network is connected or connecting. The type and operator lookups fall back to
 * "none" when a system service or value is missing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

public class NetworkUtils {
    public static String getNetworkSummary(Context context) {
        return context.getString(R.string.mx_network_detect_operator_name) + getOperatorName(context) + context.getString(R.string.mx_network_detect_network_type) + getNetworkType(context);
    }

    /**
     * Wraps the caller's callback so that a ConnectionQuality result becomes text with its kbps
     * range; GOOD, for example, becomes "GOOD ( between 550 and 2000 kbps.)". A success value of
     * any other type is dropped, and the caller then gets no success call. Failures pass through
     * unchanged.
     */
    public static void requestConnectionQuality(final Context context, final WBViewCallBack wBViewCallBack) {
        new ConnectionSpeedChecker(new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                if (obj instanceof ConnectionQuality) {
                    ConnectionQuality connectionQuality = (ConnectionQuality) obj;
                    if (connectionQuality == ConnectionQuality.EXCELLENT) {
                        obj = connectionQuality + " ( over 2000 kbps.)";
                    } else if (connectionQuality == ConnectionQuality.GOOD) {
                        obj = connectionQuality + " ( between 550 and 2000 kbps.)";
                    } else if (connectionQuality == ConnectionQuality.MODERATE) {
                        obj = connectionQuality + " ( between 150 and 550 kbps.)";
                    } else if (connectionQuality == ConnectionQuality.POOR) {
                        obj = connectionQuality + " ( under 150 kbps.)";
                    } else {
                        // Any other quality is reported by its name alone.
                        obj = connectionQuality.toString();
                    }
                    wBViewCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError mXError) {
                wBViewCallBack.failure(mXError);
            }
        }).startTest();
    }

    public static String getNetworkType(Context context) {
        String str = "";
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return str;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            // Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE; any other type leaves
            // str empty, which is returned as "none".
            if (activeNetworkInfo.getType() == 1) {
                str = "WIFI";
            } else if (activeNetworkInfo.getType() == 0) {
                // The subtype name is kept as the result for subtypes that the switch does not
                // classify.
                str = activeNetworkInfo.getSubtypeName();
                // The cases are TelephonyManager network-type codes, grouped here into 2G, 3G and
                // 4G labels.
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        str = "2G";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        str = "3G";
                        break;
                    case 13:
                        str = "4G";
                        break;
                    default:
                        // An unlisted code is labelled 3G only when its subtype name matches one
                        // of these three names; otherwise the raw name is returned, or "none" if
                        // it is empty.
                        if (str.equalsIgnoreCase("TD-SCDMA") || str.equalsIgnoreCase("WCDMA") || str.equalsIgnoreCase("CDMA2000")) {
                            str = "3G";
                        }
                        break;
                }
            }
        }
        return TextUtils.isEmpty(str) ? "none" : str;
    }

    public static String getOperatorName(Context context) {
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager == null) {
            return "none";
        }
        // A null or empty SIM operator name is reported as "none".
        return TextUtils.isEmpty(telephonyManager.getSimOperatorName()) ? "none" : telephonyManager.getSimOperatorName();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        // Scans every network rather than only the active one, and returns true at the first entry
        // that is CONNECTED or CONNECTING.
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED || allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }
}
