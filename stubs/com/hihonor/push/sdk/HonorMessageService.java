/* Stand-in for the Honor push SDK (not served): no Honor push service here, so nothing registers and no token is reported. */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Never started without the Honor push service, so its callbacks do not run.
 */
public class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }

    public void onNewToken(String token) {
    }
}
