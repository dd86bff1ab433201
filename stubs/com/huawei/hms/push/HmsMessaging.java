/* Stand-in for the Huawei HMS push SDK (not served): there are no Huawei Mobile Services here, so nothing registers and no token is reported. */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return new Task<>(new Exception("HMS push is not available"));
    }

    public Task<Void> turnOffPush() {
        return new Task<>(new Exception("HMS push is not available"));
    }
}
