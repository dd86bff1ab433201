/*
 * WorkManager worker that runs start tasks and always reports success, even when it skips them.
 * Without a network connection it does nothing. Otherwise it warms up the meeting kit and then
 * reads a boolean flag from its input data. When the flag is true, it refreshes conversations
 * unless the push task is already running, checks delayed messages, fetches the event report
 * setting, uploads events, checks the start animation and notifies an optional themes listener.
 * When the flag is false, it only asks NetRequestExecutor to schedule the next request.
 */
package com.welbefen.kit.internal.core.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;

import unnamed.MqttStartHelper;

public class AppStartWorker extends Worker {

    /**
     * Input-data key for the boolean that selects the foreground path; a missing value reads as
     * false.
     */
    public static final String BACKGROUND_TO_FOREGROUND_KEY = "app_start_worker_event_request_background_to_foreground";

    public AppStartWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        runStartTasks();
        return Result.success();
    }

    private void runStartTasks() {
        if (!WBSysUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        warmUpMeetingKit();
        boolean isBackgroundToForeground = getInputData().getBoolean(BACKGROUND_TO_FOREGROUND_KEY, false);
        if (isBackgroundToForeground) {
            if (!MqttStartHelper.getInstance().isPushTaskRunning()) {
                MXLog.log("mxmqttprocess", "onBecameForeground  start execute sync conversation history message ");
                MXKit.getInstance().refreshConversations(getApplicationContext(), null, false);

            }
            ChatToolBarHelper.getInstance().checkDelayMessages(getApplicationContext());
            EventRecordHelper.getInstance().getEventReportSetting(getApplicationContext());
            EventRecordHelper.getInstance().uploadMXEvents(getApplicationContext());
            ThemeSkinHelper.getInstance().initCheckStartAnimation(getApplicationContext());
            // The listener is optional, so when it is null the used-themes check is skipped.
            if (MXKit.getInstance().getCheckUsedThemesListener() != null) {
                MXKit.getInstance().getCheckUsedThemesListener().checkUsedThemes();
            }
        } else {
            NetRequestExecutor.getInstance().scheduleNext();
        }
    }

    private void warmUpMeetingKit() {
        // Calls MXMeetingKit.getUserStatus() through reflection, when that class is present.
        try {
            Class<?> proxyClass = Class.forName("com.welbefen.kit.MXMeetingKit");
            Method getUserStatusMethod = proxyClass.getMethod("getUserStatus");
            // newInstance needs a public no-argument constructor. A missing class, method or
            // constructor, or any exception thrown by the call, is caught and logged, so the
            // remaining start tasks still run.
            Object proxyObject = proxyClass.newInstance();
            getUserStatusMethod.invoke(proxyObject);
        } catch (Exception e) {
            Log.e(getClass().getName(), "check proxy server error", e);
        }
    }

}
