/* Stand-in for the Honor push SDK (not served): no Honor push service here, so nothing registers and no token is reported. */
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {

    public static final int ERROR_SERVICE_MISSING = -1;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitToken) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(ERROR_SERVICE_MISSING, "Honor push service is not available");
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        callback.onFailure(ERROR_SERVICE_MISSING, "Honor push service is not available");
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        callback.onFailure(ERROR_SERVICE_MISSING, "Honor push service is not available");
    }
}
