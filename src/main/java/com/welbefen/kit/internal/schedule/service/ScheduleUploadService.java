/*
 * Runs a repeating location read on the main thread for as long as the service is started.
 * onStartCommand reads the interval in minutes from preferences, turns it into milliseconds and
 * posts the tick runnable, which reads the location and then re-posts itself after that interval.
 * Each start first removes any pending tick, so repeated starts never run two loops, and onDestroy
 * removes it so no read follows a stop. A missing, unparsable or non-positive interval stops the
 * service at once without a first read.
 */
package com.welbefen.kit.internal.schedule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.PreferenceHelper;

/**
 * While a user is signed in and scheduled upload is on ("mx_auto_upload_interval_time", in
 * minutes, above 0), reads the location through the kit's location provider once per interval.
 * The code names no server address for the result, so it is only logged here.
 */
public class ScheduleUploadService extends Service {

    private static final String TAG = "ScheduleUploadService";

    /**
     * The handler uses the main looper, so every tick and its callback start on the UI thread, and
     * this same handler is the one that cancels them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long intervalMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            readLocation();
            // Rescheduling itself keeps exactly one tick pending; e.g. an interval of 5 gives a
            // read now, then one every 300000 ms.
            handler.postDelayed(this, intervalMillis);
        }
    };

    public static void startUploadService(Context context) {
        context.startService(new Intent(context, ScheduleUploadService.class));
    }

    public static void stopUploadService(Context context) {
        context.stopService(new Intent(context, ScheduleUploadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        // E.g. "5" gives 300000 ms; "0", a negative number, blank text or non-numbers give 0 or
        // less, and the branch below stops the service.
        intervalMillis = readIntervalMinutes() * 60_000L;
        if (intervalMillis <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.post(tick);
        return START_STICKY;
    }

    private long readIntervalMinutes() {
        String value = PreferenceHelper.getString(this, "mx_auto_upload_interval_time");
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void readLocation() {
        MXLocationProvider provider = MXKit.getInstance().getLocationProvider();
        if (provider == null) {
            return;
        }
        provider.getLocationContent(new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                MXLog.log(TAG, "[readLocation] location read {}", result);
            }

            @Override
            public void mxError(Object error) {
                MXLog.log(TAG, "[readLocation] location failed {}", error);
            }
        }, false);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
