/*
 * Decides when to restart push syncing over MQTT and runs the restart off the caller's thread.
 * launchPushTask first cancels queued push-tool work, then stops unless a token and a cached user
 * exist, the network is up, the kit reports AVAILABLE and no hold-back is active; without
 * forceExecute it also skips while MQTT is connected or was lost recently. A pushTaskRunning flag,
 * guarded by lock and expiring after five minutes, blocks overlapping launches. The pool task
 * clears the client, then either enqueues a SyncPushTask or forces a disconnect and requeues a
 * broadcast launch. interruptWrongMqttConnAsync is a separate clear-and-reconnect path.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkManager;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.internal.core.worker.PushToolWorker;
import com.welbefen.kit.utils.logutils.MXLog;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttStartHelper {

    /**
     * launchPushTask only logs the launch type it is given.
     */
    public static final String ACTIVE_LAUNCH_TASK = "active_launch_task";

    public static final String BROADCAST_LAUNCH_TASK = "broadcast_launch_task";

    public static final String PUSH_PROCESS_LAUNCH_TASK = "push_process_launch_task";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MqttStartHelper instance;

    /**
     * 一分钟
     */
    public static final long ONE_MINUTE_MS = 60 * 1000L;

    /**
     * 未配置时mqtt断开后的默认重连间隔
     */
    public static final long RECONNECT_TIMEOUT_MS = 2 * ONE_MINUTE_MS;

    /**
     * 数据拉取任务超时时间
     */
    public static final long PUSH_TASK_TIMEOUT_MS = 5 * ONE_MINUTE_MS;

    /**
     * 线程同步锁
     */
    private Object lock = new Object();

    /**
     * 推送任务是否正在运行
     */
    private boolean pushTaskRunning;

    /**
     * 推送开始推送时间
     */
    private long taskStartTime;

    private long lastCheckTime = 0L;

    private MqttStartHelper() {

    }

    /**
     * 推送任务是否超时
     *
     * @return 是否超时
     */
    private boolean isPushTaskTimedOut() {
        // This is read only while pushTaskRunning is true, so taskStartTime holds the last time
        // the flag was set. A flag set 6 minutes ago gives a diff of 360000, which exceeds 300000
        // and lets a new launch replace the stuck task.
        long diff = System.currentTimeMillis() - taskStartTime;
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper  checkPushTaskRunningTimeOut diff is " + diff);
        return diff > PUSH_TASK_TIMEOUT_MS;
    }


    private boolean isUserLoggedIn(Context app) {
        // A stored token is the only test here; launchPushTask separately requires a cached
        // UserAccount.
        return MXPreferenceEngine.getInstance(app)
                .getUserToken() != null;
    }

    public static MqttStartHelper getInstance() {
        // The second null check inside the class lock stops two threads that both saw null from
        // each building an instance.
        if (instance == null) {
            synchronized (MqttStartHelper.class) {
                if (instance == null) {
                    instance = new MqttStartHelper();
                }
            }
        }
        return instance;
    }

    private boolean isMqttStatusStopped(Context context) {
        int lastMqttStatus = MXPreferenceEngine.getInstance(context)
                .getMqttConnectStatus();
        return lastMqttStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_F;
    }

    private static boolean isMqttConnectedLost(Context context) {
        int lastMqttStatus = MXPreferenceEngine.getInstance(context)
                .getMqttConnectStatus();
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper [isMqttConnectedLost]  lastMqttStatus is {} ",
                lastMqttStatus);
        return lastMqttStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_E;
    }

    private boolean isPushProcessRunning(Context context) {
        // Builds the name as the package name followed by ":push".
        String processName = context.getPackageName() + ":" + "push";
        return PushUtil.isProcessRunning(context, processName);
    }

    /**
     * 清除当前mqtt连接并重新连接
     */
    private void interruptWrongMqttConnAndReconnect() {
        int lastMqttConnectionStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext())
                .getMqttConnectStatus();
        // Status C returns without clearing anything. Any other status clears the client, and
        // MqttStopCallback falls back to a forced disconnect before it queues a reconnect.
        if (lastMqttConnectionStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_C) {
            MXLog.log("mxmqttprocess", "interruptWrongMqttConnAndReconnect, mqtt status is already lost ,wait for auto connect..");
            return;
        }
        MqttPushClient.getInstance().clear(new MqttStopCallback(this));
    }

    private void cancelPushToolWork(Context context) {
        // This runs first in launchPushTask, so queued push-tool work is cancelled even when a
        // later check returns early.
        WorkManager.getInstance(context).cancelAllWorkByTag("worker_tag_message_push_tool");
    }

    /**
     * 检查mqtt是否已连接，或者断开后仍在重连间隔以内
     *
     * @return true 表示不用强制拉起
     */
    private boolean isWithinReconnectWindow() {
        if (MqttPushClient.getInstance().isMqttConnected()) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is connected ...");
            return true;
        }

        int lastMqttConnectionStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, mqtt status is " + lastMqttConnectionStatus);
        // Statuses F, G and B never count as inside the window. F is what both forced-disconnect
        // outcomes in launchPushTask save, so the next unforced launch after one of them is not
        // skipped here.
        if (lastMqttConnectionStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_F || lastMqttConnectionStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_G || lastMqttConnectionStatus == Constant.MqttConnectType.MQTT_CONNECT_TYPE_B) {
            return false;
        }

        // 离最后一次断开链接的时间是否在配置的重连间隔以内（未配置时为2分钟）
        long lastMqttLostTime = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectLostTimeStmap();
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, last lost time is " + lastMqttLostTime);
        // A zero timestamp is treated as no recorded loss, so the launch goes ahead.
        if (lastMqttLostTime == 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastMqttLostTime;
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, current time is " + currentTime + ", diff time is " + diffTime);
        String recollectIntervalTimeParam = PreferenceHelper.getConfigValue(ContextProvider.getContext(), "mx_mqtt_lost_reconnect_interval_time");
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper mqtt is not connected, config interval time is " + recollectIntervalTimeParam);
        // A blank, unparseable or zero config value falls back to 120000 ms. A loss 90000 ms ago
        // returns true with no config but false with "60000", and a diff exactly equal to the
        // interval still counts as inside.
        long intervalTime = 0;

        if (!TextUtils.isEmpty(recollectIntervalTimeParam)) {
            try {
                intervalTime = Long.parseLong(recollectIntervalTimeParam);
            } catch (Exception e) {
                MXLog.log("mxmqttprocess", "[MXMQTTStartHelper] parse error {} ", e);
            }
        }
        if (intervalTime == 0) {
            intervalTime = RECONNECT_TIMEOUT_MS;
        }
        if (diffTime > intervalTime) {
            return false;
        }
        return true;
    }

    public synchronized void launchPushTask(String launchType, boolean forceExecute) {
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper  launchType is " + launchType + ", forceExecute is " + forceExecute);
        cancelPushToolWork(ContextProvider.getContext());
        if (!isUserLoggedIn(ContextProvider.getContext())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  CurrentUser not Exist!");
            // A missing login clears the running flag. The network, connect-state, hold-back and
            // window checks below return with the flag unchanged.
            setPushTaskRunning(false);
            return;
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            setPushTaskRunning(false);
            return;
        }
        //网络断了 push不运行
        if (!WBSysUtils.isNetworkConnected(ContextProvider.getContext())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  net work disConnected   pass this command");
            return;
        }
        //如果proxy  port是空的  pass this command
        if (MXKit.getInstance().connectStateNormal(ContextProvider.getContext())
                != MXConstants.MXConnectState.AVAILABLE) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper maybe proxy port is empty，pass this command");
            return;
        }
        //如果当前用户正在暂存消息同步
        if (MXPreferenceEngine.getInstance(ContextProvider.getContext())
                .isHoldBackMessagePullAndArrive(currentUser.getAccount_id())) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  hold back message arrive   pass this command");
            return;
        }

        // forceExecute bypasses only this window check; the running-task check below still
        // applies.
        if (!forceExecute && isWithinReconnectWindow()) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  check mqtt is connected   pass this command");
            return;
        }
        if (isPushTaskRunning() && !isPushTaskTimedOut()) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper  push task is running   pass this command");
            return;
        }
        // The flag is set before the pool task starts, so launches arriving in the meantime see it
        // set and return.
        setPushTaskRunning(true);
        MXLog.log("mxmqttprocess", "MXMQTTStartHelper start stop Mqtt, then execute Push Task");
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MqttPushClient.getInstance().clear(new MqttPushClient.ConnectCallback() {
                    @Override
                    public void onSuccess() {
                        MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop success, execute push connect task, this is Main process");
                        // The flag is left set on this path, so later launches are blocked until
                        // it is cleared or five minutes pass.
                        MXBasePipeEvent mxBasePipeEvent = new MXHardCodePipeEvent(new SyncPushTask());
                        mxBasePipeEvent.setEventKey("[MXMQTTStartHelper][startPushTask]MainProcess,MXSyncPushRunnable");
                        MXNetPipeWork.getInstance().addEvent(mxBasePipeEvent);
                    }

                    @Override
                    public void onFailure2(Throwable cause) {
                        MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop fail, execute push connect task !!!!!!!!!!!!!!!!!!!!!!!!" +
                                " this is Main process");
                        if (cause instanceof MqttException) {
                            int reasonCode = ((MqttException) cause).getReasonCode();
                            // Reason code 32110 ends the attempt with only the flag cleared, and
                            // 32100 also saves status A. Neither of them forces a disconnect or
                            // queues a relaunch.
                            if (reasonCode == 32110) {
                                setPushTaskRunning(false);
                                return;
                            }
                            else if (reasonCode == 32100) {
                                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectType.MQTT_CONNECT_TYPE_A);
                                setPushTaskRunning(false);
                                return;
                            }
                        }
                        // Any other failure forces a disconnect, and its success and failure are
                        // handled identically: clear the flag, save status F and enqueue a
                        // broadcast launch.
                        MqttPushClient.getInstance().disconnectForcibly(3000L, 5000L, new MqttPushClient.ConnectCallback() {
                            @Override
                            public void onSuccess() {
                                MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop forcibly success ....");
                                setPushTaskRunning(false);
                                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectType.MQTT_CONNECT_TYPE_F);
                                PushToolWorker.enqueueBroadcastLaunch(ContextProvider.getContext());
                            }

                            @Override
                            public void onFailure2(Throwable cause) {
                                MXLog.log("mxmqttprocess", "MXMQTTStartHelper Mqtt stop forcibly failure ....");
                                setPushTaskRunning(false);
                                MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MqttConnectType.MQTT_CONNECT_TYPE_F);
                                PushToolWorker.enqueueBroadcastLaunch(ContextProvider.getContext());
                            }
                        });
                    }
                });
            }
        });
    }

    public void setPushTaskRunning(boolean active) {
        // Callbacks call this from pool threads outside the synchronized launchPushTask, so the
        // flag has its own lock. The start time is stamped only when setting true; clearing keeps
        // the old value, which isPushTaskTimedOut never reads while the flag is false.
        synchronized (lock) {
            MXLog.log("mxmqttprocess", "MXMQTTStartHelper set push task is running ，{} ", active);
            pushTaskRunning = active;
            if (pushTaskRunning) {
                taskStartTime = System.currentTimeMillis();
            }
        }
    }

    public void interruptWrongMqttConnAsync() {
        // Returns at once; the status check and the clear run on the global thread pool.
        ThreadPoolManager.getGlobalThreadPool().execute(this::interruptWrongMqttConnAndReconnect);
    }

    public boolean isPushTaskRunning() {
        synchronized (lock) {
            return pushTaskRunning;
        }
    }
}
