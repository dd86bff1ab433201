/* Stand-in for the vivo push SDK (not served): no vivo push service here, so nothing registers and no regId is reported. */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {

    /** The state every call reports: the push service is missing. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) {
            listener.onFail(STATE_NOT_SUPPORTED);
        }
    }
}
