/* Stand-in for the HeyTap (OPPO) push SDK (not served): no OPPO push service here, so nothing registers and no token is reported. */
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {

    private static boolean paused;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void resumePush() {
        paused = false;
    }

    public static void pausePush() {
        paused = true;
    }

    /** No registration id without the OPPO push service. */
    public static String getRegisterID() {
        return null;
    }
}
