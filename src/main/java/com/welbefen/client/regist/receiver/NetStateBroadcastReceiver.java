/*
 * Reacts to connectivity-change broadcasts by logging the network type and posting the current
 * connection state. When a network is present and the state is AVAILABLE, it asks for client send
 * rules on a global thread pool. That request is throttled through a static timestamp shared by
 * all instances, so bursts of broadcasts trigger it only once. Afterwards, if
 * AppUtils.isSupported, it starts proxy detection unless a VPN initialisation is already loading.
 */
package com.welbefen.client.regist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AppUtils;

/**
 * 功能：监听网络变化
 */
public class NetStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * 在此范围内的二次网络事件将会被过滤掉。
     */
    private final static int MIN_INTERVAL_MS = 1000;

    /**
     * 记录上一次收到网络事件的时间。
     */
    private static long lastEventTime = 0;

    private        NetStateListener   listener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            MXLog.log("mxmqttprocess", "[NetStateBroadcastReceiver] === receive android.net.conn.CONNECTIVITY_CHANGE ===");
            String type = MXKit.getNetStateType(context);// 网络类型

            MXLog.log("mxmqttprocess", "[NetStateBroadcastReceiver] ### net state {} ", type);

            long currentEventTime = System.currentTimeMillis();
            MXConstants.MXConnectState connectState = MXKit.getInstance().connectStateNormal(context);// 连接状态
            MXLog.log("mxmqttprocess", "[NetStateBroadcastReceiver] ### connect state {} ", connectState);
            // The state is posted on every connectivity broadcast, before the throttle and VPN
            // checks, so those checks never suppress it.
            MXKit.getInstance().postConnectStateEvent(connectState);
            // 仅在有网且连接可用时请求，并过滤MIN_INTERVAL_MS范围内的重复回调
            if (!"NONE".equals(type) && (connectState == MXConstants.MXConnectState.AVAILABLE)) {
                // Example: if the last accepted event was at 4500 ms, an event at 5000 ms is
                // dropped and lastEventTime stays 4500, while one at 5600 ms passes. The gap is
                // therefore measured from the last accepted event, not the last event received.
                if (currentEventTime - lastEventTime >= MIN_INTERVAL_MS) {
                    lastEventTime = currentEventTime;
                    // The request runs on a pool thread instead of the receiver's calling thread.
                    ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                        requestClientSendRules(context);
                    });
                }
            }

            if (AppUtils.isSupported()) {
                if (MXKit.getInstance().isIsVPNInitLoading()) {
                    MXLog.log("apptunnel", "[NetStateBroadcastReceiver](~proxy) In progress, ignoring current");
                    // Returning here skips only proxy detection; the state event and any
                    // send-rules request have already been issued.
                    return;
                }
                MXLog.log("apptunnel", "[NetStateBroadcastReceiver] do proxyDetect");
                MXKit.getInstance().proxyDetect(context);
            }
        }
    }

    public interface NetStateListener{
        void onNetStateChanged(int state);
    }
    public void setListener(NetStateListener listener) {
        this.listener = listener;
    }

    private static void requestClientSendRules(Context context) {
        MXLog.log("mxdebug", "[NetStateBroadcastReceiver][getClientSendRules] entry");
        MXKit.getInstance().getClientSendRules(context);
    }
}
