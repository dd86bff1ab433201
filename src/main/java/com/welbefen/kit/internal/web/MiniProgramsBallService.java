package com.welbefen.kit.internal.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the floating mini-program ball on screen: each start adds the ball for the app named in
 * the intent; stopping the service hides it.
 */
public class MiniProgramsBallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            MiniProgramsFloatWindow.addFloatingView(this,
                    intent.getStringExtra("mxkit_web_floating_app_icon"),
                    intent.getStringExtra("mxkit_web_floating_app_id"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MiniProgramsFloatWindow.hideFloatingView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
