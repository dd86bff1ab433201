/* Stand-in for the Xiaomi MiPush SDK (not served): no Xiaomi push service here, so nothing registers and no regId is reported. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }
}
