/*
 * A foreground service that holds a WebSocket connection to the debug server at
 * Constant.SERVER_HOST and Constant.SERVER_PORT, keeps it alive with heartbeats and launches the
 * app under debug once a sync finishes. startWebSocketService starts the service; onCreate runs
 * initClient on an InitSocketThread, and initClient builds the client, registers
 * MessageBackReceiver and schedules mHeartBeatRunnable on mHandle. onStartCommand installs a
 * WFSyncListener into WFSyncManager and posts the foreground notification; that listener's
 * onSyncComplete leads through startPluginApp to handleHtml5Debug. State is shared between the
 * main thread and the init threads through mWeakClient and mDestroyed, and through sendTime and
 * failCount, which sendMsg and the heartbeat update.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFDebugDataHelper;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFStatusInfoListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.java_websocket.client.WebSocketClient;

import unnamed.NotificationHelper3;

public class WebSocketService extends Service {
    private static final String Tag = "app3c";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Used both as the delay between heartbeat ticks and as the minimum quiet time before a
     * heartbeat is sent.
     */
    private static final int HEART_BEAT_RATE = 10 * 1000;//每隔10秒进行一次对长连接的心跳检测
    /**
     * Checked with a strict greater-than, so the error path runs on the 21st consecutive failed
     * heartbeat.
     */
    private static final int CONNECT_FAIL_MAX_COUNT = 20;
    /**
     * Created with no looper argument while the service is built, which happens on the main
     * thread, so heartbeats run on the main looper even when posted from InitSocketThread.
     */
    private Handler mHandle = new Handler();
    /**
     * When get() returns null, sendMsg treats the client as absent and returns false, which counts
     * as a failed heartbeat.
     */
    private WeakReference<WFDebugWebSocketClient> mWeakClient;
    private WFSyncListener wfSyncListener;
    private MessageBackReceiver mReciver;
    private IntentFilter mIntentFilter;
    /**
     * Time of the last sendMsg that started a send; any message, log lines from sendLog included,
     * postpones the next heartbeat.
     */
    private long sendTime = 0L;
    /**
     * Consecutive failed heartbeats; reset to zero by any heartbeat that sendMsg accepts, and kept
     * across reconnects.
     */
    private int failCount = 0;
    /**
     * Volatile because onDestroy writes it on the main thread while an InitSocketThread may be
     * reading it inside initClient.
     */
    private volatile boolean mDestroyed = false;
    public static boolean WebSocketRunning = false;

    private LocalBroadcastManager mLocalBroadcastManager;
    public static boolean wifiActivityShow=false;

    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            boolean reconnecting = false;
            // A heartbeat is skipped if something was sent recently: if a log went out 3000 ms
            // before this tick, 3000 < 10000, so nothing is sent and the tick is just rescheduled.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                MXLog.w(Tag, "WebSocket心跳发送.....");
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.printLog("WebSocket心跳发送.....");
                }
                boolean isSuccess = sendMsg("{\"command\":4}");//发送一个心跳包
                // On failure the pending tick is removed, the old client is closed and a fresh
                // InitSocketThread is started; its initClient posts the next tick, which is why
                // reconnecting stops this run from posting another.
                if (!isSuccess) {
                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.reconnect();
                    }
                    failCount++;
                    MXLog.w(Tag, "心跳断开.....");
                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.printLog("心跳断开.....");
                    }
                    mHandle.removeCallbacks(mHeartBeatRunnable);
                    releaseLastSocket(mWeakClient);
                    MXLog.w(Tag, "WebSocket重新连接.....");
                    if (wfStatusInfoListener != null) {
                        wfStatusInfoListener.printLog("WebSocket重新连接.....");
                    }
                    new InitSocketThread().start();
                    reconnecting = true;
                } else {
                    failCount = 0;
                }
            }

            // After too many failures, listeners get onConnectError, the pending tick is removed
            // and the client currently referenced is closed.
            if (failCount > CONNECT_FAIL_MAX_COUNT) {
                WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
                if (wfSyncListener != null) {
                    wfSyncListener.onConnectError();
                }
                mHandle.removeCallbacks(mHeartBeatRunnable);
                releaseLastSocket(mWeakClient);

            } else if (!reconnecting) {
                mHandle.postDelayed(this, HEART_BEAT_RATE);//每隔一定的时间，对长连接进行一次心跳检测,
            }
        }
    };

    public static void startWebSocketService(Context context){
        Intent startIntent = new Intent(context, WebSocketService.class);
        // startForegroundService obliges the service to call startForeground soon after, which
        // onStartCommand does.
        context.startForegroundService(startIntent);
    }

    public static void stopWebSocketService(Context context){
        Intent startIntent = new Intent(context, WebSocketService.class);
        context.stopService(startIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MXLog.w(Tag, "服务启动.....");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("服务启动.....");
        }
        // initClient runs off the main thread; the callbacks and the heartbeat it schedules still
        // come back on mHandle's main looper.
        new InitSocketThread().start();
    }



    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            initClient();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MXLog.w(Tag, "服务关闭.....");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("服务关闭.....");
        }
        // Set before the socket is closed so that an initClient already in progress sees it and
        // closes the client it just created.
        mDestroyed = true;
        mHandle.removeCallbacks(mHeartBeatRunnable);
        releaseLastSocket(mWeakClient);
        stopForeground(true);
        try {
            // If initClient never got as far as the receiver setup, mLocalBroadcastManager is null
            // and the resulting exception is caught and logged here.
            mLocalBroadcastManager.unregisterReceiver(mReciver);
        }catch (Exception e){
            MXLog.e("mx_app_warning",e);
        }
    }

    /**
     * 初始化websocketClient
     */
    private void initClient() {
        try {
            MXLog.w(Tag, "开始初始化WebSocketClient...");
            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (wfStatusInfoListener != null) {
                wfStatusInfoListener.printLog("开始初始化WebSocketClient...");
            }
            // An empty host, a zero port or a destroyed service makes this return quietly, with no
            // error callback and no heartbeat scheduled.
            if (TextUtils.isEmpty(Constant.SERVER_HOST) || Constant.SERVER_PORT == 0 || mDestroyed) {
                return;
            }

            WFDebugWebSocketClient client = new WFDebugWebSocketClient(URI.create("ws://" + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT));
            client.connect();
            mWeakClient = new WeakReference<>(client);
            // Checked again after connect because onDestroy may have run on the main thread in the
            // meantime.
            if (mDestroyed) {
                releaseLastSocket(mWeakClient);
                return;
            }
            mIntentFilter = new IntentFilter();
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(WebSocketService.this);
            mIntentFilter.addAction("mx_debug_message_action");
            // The receiver is created once and registered on the first call; later calls
            // unregister and re-register it with the new filter so it is never registered twice.
            if (mReciver == null) {
                mReciver = new MessageBackReceiver();
                mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            } else {
                mLocalBroadcastManager.unregisterReceiver(mReciver);
                mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            }
            client.setmLocalBroadcastManager(mLocalBroadcastManager);
            // Starts the heartbeat cycle; on reconnects this is the only place the next tick gets
            // posted.
            mHandle.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
            MXLog.w(Tag, "初始化WebSocketClient失败...");
            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (wfStatusInfoListener != null) {
                wfStatusInfoListener.printLog("初始化WebSocketClient失败...");
            }
            WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
            if (wfSyncListener != null) {
                wfSyncListener.onConnectError();
            }
        }
    }

    private void initWindowView(){
    }

    /**
     * The parameter shadows the field; a null reference, a collected client or an already closed
     * client is left alone, and errors from close are logged.
     */
    private void releaseLastSocket(WeakReference<WFDebugWebSocketClient> mWeakClient) {
        try {
            if (null != mWeakClient) {
                WebSocketClient client = mWeakClient.get();
                if (client != null && !client.isClosed()) {
                    client.close();
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    private boolean sendMsg(String msg) {
        if (null != mWeakClient && mWeakClient.get() != null) {
            WFDebugWebSocketClient client = mWeakClient.get();
            if (!client.isClosed()) {
                // The write runs on its own thread, keeping network I/O off the caller, which for
                // the heartbeat is the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.send(msg);
                            MXLog.w(Tag, "msg:" + msg + " 发送完成.....");
                            WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                            if (wfStatusInfoListener != null) {
                                wfStatusInfoListener.printLog("msg:" + msg + " 发送完成.....");
                            }
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning",e);
                        }
                    }
                }).start();
                // True is returned as soon as the thread is started, so an exception thrown by
                // send is only logged and never counts toward failCount.
                sendTime = System.currentTimeMillis();
                return true;
            }else {
                MXLog.w(Tag,"client is closed   "+client.isClosed()+"  ...");
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.printLog("client is closed ？   "+client.isClosed()+"  ...");
                }
            }
        }
        return false;
    }


    /**
     * 按应用类型启动调试应用
     * @param appId
     */
    private void startPluginApp(String appId) {
        // Only an empty type, "APICloud" and "html5" are handled; any other type does nothing.
        String debugAppType = AppcenterUtils.getDebugAppType(this, appId);
        MXLog.w(Tag,"启动应用：应用类型：" + debugAppType+"...");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("启动应用：应用类型：" + debugAppType+"...");
        }
        if (TextUtils.isEmpty(debugAppType)) {
            WBSysUtils.toast(this, "类型不合法", Toast.LENGTH_SHORT);
        } else if ("APICloud".equals(debugAppType)) {
            AppcenterUtils.getWebAppDebugRoot();


            // APICloud apps are refused with a toast rather than launched.
            WBSysUtils.toast(this, "因APICloud有应用克隆的风险，故暂不支持APICloud调试", Toast.LENGTH_SHORT);
        } else if ("html5".equals(debugAppType)) {
            handleHtml5Debug(appId);
        }
    }

    /**
     * 处理html5的调试方法，启动一个MXWebActivity来运行html5应用
     *
     * @param appId
     */
    private void handleHtml5Debug(String appId) {
        Intent intent = new Intent(this, MXWebActivity.class);
        final String webAppDebugRoot = AppcenterUtils.getWebAppDebugRoot();
        AppPluginConfig debugAppPluginConfig = AppcenterUtils.getDebugAppPluginConfig(this, appId);
        String launchUrl = debugAppPluginConfig.getLaunchUrl();
        if (TextUtils.isEmpty(launchUrl)) {
            launchUrl = "index.html";
        }
        intent.putExtra("debug", true);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", "file://" + webAppDebugRoot + appId + File.separator + "www" + File.separator + launchUrl);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", debugAppPluginConfig);
        MXLog.w(Tag,"开始启动应用...");
        WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (wfStatusInfoListener != null) {
            wfStatusInfoListener.printLog("开始启动"+appId+"应用");
        }
        //必须加上这句，才能正常打开
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        this.startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


         // A new listener is built on every start command and replaces the previous one in
         // WFSyncManager; startSync, onProgress and onSyncError are left without a body.
         wfSyncListener = new WFSyncListener() {
            @Override
            public void startSync(int type) {


            }

            @Override
            public void onProgress(int syncCount, String statusCode) {

            }

            @Override
            public void onSyncError() {

            }

            @Override
            public void onSyncComplete(String appId) {
                // Any loading screen is closed before the debugged app opens.
                Activity loadingActivity = WFSyncManager.getInstance().getLoadingActivity();

                if(loadingActivity!=null){
                    loadingActivity.finish();
                }
                startPluginApp(appId);
            }

            @Override
            public void onConnect() {
                // WebSocketRunning is a static flag kept in step with the connect, close and
                // connect-error callbacks.
                WebSocketRunning = true;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.connected();
                }
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initWindowView();
                    }
                });
            }

            @Override
            public void onClosed() {
                WebSocketRunning = false;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.disconnect();
                }
            }

            @Override
            public void onConnectError() {
                WebSocketRunning = false;
                WFStatusInfoListener wfStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (wfStatusInfoListener != null) {
                    wfStatusInfoListener.reconnect();
                }
            }

            @Override
            public void sendLog(String log) {
                // Logs are sent over the same socket and update sendTime, so they delay the next
                // heartbeat.
                sendMsg(log);
            }
        };

        WFSyncManager.getInstance().setWfSyncListener(wfSyncListener);
        Notification notification = NotificationHelper3.createNotification(this, "channel_id_websocket", "channel_name_websocket", "正在使用websocket调试");
        // Puts the service in the foreground, meeting the obligation created by
        // startForegroundService.
        startForeground(NOTIFICATION_ID, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    boolean isClick = false;


    /**
     * Static, so it holds no reference to the service; it only reacts to mx_debug_message_action
     * and passes the "message" extra to WFDebugDataHelper.
     */
    static class MessageBackReceiver extends BroadcastReceiver{
        public MessageBackReceiver(){

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals("mx_debug_message_action",intent.getAction())){
                String message = intent.getStringExtra("message");
                WFDebugDataHelper.getInstance().handleBackMessage(message);
            }
        }
    }

}
