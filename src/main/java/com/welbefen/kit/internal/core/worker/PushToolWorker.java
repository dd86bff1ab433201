/*
 * Starts the push task, or marks it as no longer running, through MqttStartHelper, driven by
 * WorkManager one-time requests tagged worker_tag_message_push_tool. Each enqueue method sets
 * KEY_START_PUSH_TASK, and can add a launch type or a force flag. doWork calls startPushTask,
 * which reads these keys and passes the type and force flag to launchPushTask. None of the enqueue
 * methods here sets KEY_COMPLETE_PUSH_TASK.
 */
package com.welbefen.kit.internal.core.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.MqttStartHelper;

public class PushToolWorker extends Worker {

    /**
     * Input-data keys: the two booleans select start or complete, and the type string and force
     * flag refine a start.
     */
    public static final String KEY_START_PUSH_TASK = "start_push_task";
    public static final String KEY_COMPLETE_PUSH_TASK = "complete_push_task";

    public static final String KEY_START_PUSH_TASK_BY_TYPE = "start_push_task_by_type";
    public static final String KEY_FORCE_START_PUSH_TASK = "force_start_push_task";

    public static void enqueuePushTask(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushToolWorker.class)
                .setInputData(new Data.Builder().putBoolean(KEY_START_PUSH_TASK, true).build())
                .addTag("worker_tag_message_push_tool")
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }


    /**
     * Launches with type broadcast_launch_task; it enqueues through ContextProvider's context, and
     * the context parameter goes unused.
     */
    public static void enqueueBroadcastLaunch(Context context){
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushToolWorker.class)
                .setInputData(new Data.Builder()
                        .putBoolean(KEY_START_PUSH_TASK, true)
                        .putString(KEY_START_PUSH_TASK_BY_TYPE,"broadcast_launch_task")
                        .build())
                .addTag("worker_tag_message_push_tool")
                .build();

        WorkManager.getInstance(ContextProvider.getContext()).enqueue(request);
    }

    /**
     * The only enqueue method that sets the force flag passed to launchPushTask.
     */
    public static void enqueueForcePushTask(Context context){
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushToolWorker.class)
                .setInputData(new Data.Builder()
                        .putBoolean(KEY_START_PUSH_TASK, true)
                        .putBoolean(KEY_FORCE_START_PUSH_TASK, true)
                        .build())
                .addTag("worker_tag_message_push_tool")
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }


    public PushToolWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        startPushTask();
        return Result.success();
    }

    public void startPushTask() {
        MXLog.log("mxmqttprocess", "[PushToolWorker] [startPushTask]  start");

        // Start is checked first, so a request carrying both flags starts the task and never
        // reaches the complete branch.
        boolean startPushTask = getInputData().getBoolean(KEY_START_PUSH_TASK, false);
        boolean completePushTask = getInputData().getBoolean(KEY_COMPLETE_PUSH_TASK, false);

        if(startPushTask){
            boolean isForce = getInputData().getBoolean(KEY_FORCE_START_PUSH_TASK,false);
            String type = getInputData().getString(KEY_START_PUSH_TASK_BY_TYPE);

            // A missing or empty type falls back to push_process_launch_task, which is what
            // enqueuePushTask and enqueueForcePushTask both end up using.
            if(TextUtils.isEmpty(type)){
                type = "push_process_launch_task";
            }
            MXLog.log("mxmqttprocess", "[PushToolWorker] [startPushTask]  start Thread to start push task, type is "+type);
            MqttStartHelper.getInstance().launchPushTask(type,isForce);
        }else if(completePushTask){
            // Reached only when the start flag is false; it clears MqttStartHelper's running flag
            // instead of launching.
            MqttStartHelper.getInstance().setPushTaskRunning(false);
        }

        MXLog.log("mxmqttprocess", "[PushToolWorker] [startPushTask]  end");
    }
}
