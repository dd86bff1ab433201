/*
 * Drains a database table of cached MQTT messages and hands each parsed JSON message to
 * PushMessageDispatcher, driven by WorkManager one-time requests that share one tag. The enqueue
 * methods put a boolean flag in the input data, and doWork reads it through dispatchInput, which
 * either cancels all tagged work or starts a drain. A drain runs on the global single-thread pool
 * and calls queryAndHandleCache repeatedly. Each call reads every row, dispatches the rows, then
 * deletes the ids it read, and the loop stops when a call finds no rows. doWork returns success as
 * soon as the drain is submitted, before it finishes.
 */
package com.welbefen.kit.internal.core.worker;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.PushMessageDispatcher;
import unnamed.SqlDatabase;

public class PushDataHandleWorker extends Worker {

    /**
     * Per worker instance: the pool thread sets it for the length of a drain, and
     * startDataHandling checks it so this instance does not submit a second drain.
     */
    private boolean running = false;

    /**
     * Enqueues a request whose input carries KEY_CLEAR_CACHE; when it runs, dispatchInput cancels
     * all work under the handle tag, including queued handle requests.
     */
    public static void enqueueClearCache(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushDataHandleWorker.class)
                .setInputData(new Data.Builder().putBoolean(KEY_CLEAR_CACHE, true).build())
                .addTag("worker_tag_message_handle_data")
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /** Cancels every pending and running push-data request. */
    public static void stopWork(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("worker_tag_message_handle_data");
    }

    /**
     * Each call adds a separate request carrying KEY_HANDLE_DATA; running one starts a drain of
     * the cache table.
     */
    public static void enqueueHandleData(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushDataHandleWorker.class)
                .setInputData(new Data.Builder().putBoolean(KEY_HANDLE_DATA, true).build())
                .addTag("worker_tag_message_handle_data")
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Clear-cache takes precedence when both flags are set, because it returns before the handle
     * flag is read; with neither flag the worker does nothing.
     */
    private void dispatchInput() {
        if (getInputData().getBoolean(KEY_CLEAR_CACHE, false)) {
            WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_handle_data");
            return;
        }

        if (getInputData().getBoolean(KEY_HANDLE_DATA, false)) {
            startDataHandling();
        }
    }

    /**
     * Returns true only when at least one row was read and dispatched, which lets the caller loop
     * until a read finds the table empty; a null cursor also returns false.
     */
    private boolean queryAndHandleCache() {

        MXLog.log("mxmqttmsg", "[PD] start query DB result");

        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM mqtt_message_cache_list";
            cursor = SqlDatabase.rawQuery(ContextProvider.getContext(), sql);

            if (cursor == null) {
                MXLog.log("mxmqttmsg", "[PD] query DB result cursor is null");
                return false;
            }

            List<MqttMessageCache> cacheList = new ArrayList<>();

            // Builds the id list for the IN clause below; rows 3, 7 and 9 give "3,7,9", with
            // isFirst suppressing the leading comma.
            StringBuffer ids = new StringBuffer();

            while (cursor.moveToNext()) {
                MqttMessageCache mqttMessageCache = new MqttMessageCache();
                int msgId = cursor.getInt(cursor.getColumnIndex("id"));
                String msgContent = cursor.getString(cursor.getColumnIndex("msg_content"));
                String customId = cursor.getString(cursor.getColumnIndex("custom_id"));
                mqttMessageCache.setId(msgId);
                mqttMessageCache.setMsgContent(msgContent);
                mqttMessageCache.setMsgCustomId(customId);
                cacheList.add(mqttMessageCache);


                if (!cursor.isFirst()) {
                    ids.append(",");
                }
                ids.append(String.valueOf(msgId));
            }

            MXLog.log("mxmqttmsg", "[PD] query DB result size is " + cacheList.size());

            if (cacheList.isEmpty()) {
                return false;
            } else {
                // Dispatch happens before the delete, and ids holds every row read, so rows
                // skipped for empty or bad content are deleted too.
                handleMessages(cacheList);

                MXLog.log("mxmqttmsg", "[PD] delete DB ids is " + ids.toString());

                String sqlDeleteFormat = "DELETE FROM mqtt_message_cache_list WHERE id in (%s)";

                String sqlDelete = String.format(sqlDeleteFormat, ids.toString());

                // The delete result is only logged; the method returns true either way, so if rows
                // stay, the next pass reads them again.
                boolean result = SqlDatabase.execSQL(ContextProvider.getContext(), sqlDelete);

                MXLog.log("mxmqttmsg", "[PD] delete DB result is " + result);
                return true;
            }
        } finally {
            // The finally block closes the cursor on every exit path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dispatches the entries in order. A null entry ends the batch. Empty content or unparseable
     * JSON skips that entry and also cancels all tagged work.
     */
    private void handleMessages(List<MqttMessageCache> cacheList) {
        if (cacheList == null || cacheList.isEmpty()) {
            return;
        }


        for (MqttMessageCache mqttMessageCache : cacheList) {
            if (mqttMessageCache == null) {
                return;
            }

            String msgContent = mqttMessageCache.getMsgContent();
            String msgId = mqttMessageCache.getMsgCustomId();

            if (msgContent == null || "".equals(msgContent)) {
                MXLog.log("mxpush", "[PD] string jsonData is null");
                MXLog.log("mxmessage", "[push]  PushDataHandleWorker receive  error jsonData!!");
                MXLog.log("mxmqttmsg", "[PD] string jsonData is null, custom id is " + msgId);
                WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_handle_data");
                continue;
            }

            // A RuntimeException from fastjson is treated the same as a null parse result, so both
            // cases take the same skip path.
            JSONObject jsonData;
            try {
                jsonData = JSON.parseObject(msgContent);
            } catch (RuntimeException e) {
                jsonData = null;
            }
            if (jsonData == null) {
                MXLog.log("mxpush", "[PD] jsonData parse json is null");
                MXLog.log("mxmessage", "[push]  PushDataHandleWorker receive  error jsonData!!!");
                MXLog.log("mxmqttmsg", "[PD] jsonData parse json is null, custom id is " + msgId);
                WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_handle_data");
                continue;
            }

            String type = jsonData.getString("type");
            MXLog.log("mxpush", "[PD] receive msg type {}", type);
            MXLog.log("mxmessage", "[PD] PushDataHandleWorker receive msg type {}", type);
            MXLog.log("mxmqttmsg", "[PD] PushDataHandleWorker receive msg type is "+type + ", custom id is " + msgId);

            // This block only adds logging, using the id and seq fields of the data object; the
            // dispatch below is the same for every type.
            if (TextUtils.equals(type, "private_message")) {
                JSONObject data = jsonData.getJSONObject("data");
                MXLog.log("mxmqttmsg", "[PD] PushDataHandleWorker receive conversation msg type is private_message" +
                        ", message_id is " + data.getIntValue("id")+
                        ", message sqe is " + data.getIntValue("seq")+
                        ", custom id is " + msgId);
            }

            // The finish callback is empty, so nothing in this loop depends on when dispatch
            // completes.
            PushMessageDispatcher.getInstance().dispatch(ContextProvider.getContext(), jsonData,
                    new PushMessageDispatcher.FinishCallback() {
                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }

    private void startDataHandling() {
        if (running) {
            return;
        }

        // The drain is queued on the shared single-thread pool, so it runs one task at a time
        // alongside anything else submitted to that pool.
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                running = true;
                // The first loop repeats until a pass reads no rows.
                boolean handleResult = queryAndHandleCache();
                while (handleResult) {
                    handleResult = queryAndHandleCache();
                }

                // Once the table is drained, queued handle requests under the tag have nothing
                // left to do, so they are cancelled. The table is checked again afterwards so rows
                // cached before the cancel are still handled.
                WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_handle_data");
                while (queryAndHandleCache()) {
                }
                // Cleared only after the re-check loop below has also found the table empty.
                running = false;
            }
        });
    }

    /**
     * Input-data keys; both are read as booleans with a default of false.
     */
    public static final String KEY_HANDLE_DATA = "handleData";
    public static final String KEY_CLEAR_CACHE = "clearCache";


    public PushDataHandleWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only the dispatch decision runs on the worker thread, and success is reported whether or
        // not a drain was started.
        dispatchInput();

        return Result.success();
    }
}
