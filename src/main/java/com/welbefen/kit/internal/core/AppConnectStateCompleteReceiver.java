/*
 * Reacts to a tunnel connection-state broadcast. Each received action is first posted on the
 * default EventBus as an "action_tunnel_connect_state" event. Unless the action is the failed
 * state, it then schedules a one-time AppStartWorker through WorkManager. The intent's
 * background-to-foreground flag is copied into that worker's input data.
 */
package com.welbefen.kit.internal.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welbefen.kit.internal.core.worker.AppStartWorker;
import com.welbefen.kit.internal.eventbus.MXEvent;

import org.greenrobot.eventbus.EventBus;

public class AppConnectStateCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        MXEvent appStartEvent = new MXEvent("action_tunnel_connect_state", actionName);
        EventBus.getDefault().post(appStartEvent);


        // 失败不进行业务处理
        if ("com.welbefen.kit.app.connect.state.failed".equals(actionName)) {
            return;

        }
        boolean requestBackgroundToForeground = false;
        // A missing extra reads as false, so the worker then receives false as well.
        requestBackgroundToForeground = intent.getBooleanExtra("app_start_worker_event_request_background_to_foreground", false);

        Data inputData = new Data.Builder()
            .putBoolean("app_start_worker_event_request_background_to_foreground", requestBackgroundToForeground)
            .build();
        // The tag lets other code look up or cancel app-start work as a group. Plain enqueue adds
        // a new request on every call, so two non-failed broadcasts give two worker runs.
        OneTimeWorkRequest requestAppStartWork = new OneTimeWorkRequest.Builder(AppStartWorker.class)
            .setInputData(inputData)
            .addTag("worker_tag_app_start")
            .build();

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(requestAppStartWork);

    }

}
