/*
 * Broadcast receiver that logs network changes. Whenever the active network is connected, it
 * re-applies the tunnel proxy on the global thread pool. With no active network it only logs and
 * returns.
 */
package com.welbefen.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

import unnamed.LogUtil;
import unnamed.TunnelManager;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();// 获取基本网络信息。

        // A null active network means there is no connection, so no proxy reset is attempted.
        if (info == null) {
            LogUtil.log("[NetworkReceiver] network connect status is false");
            return;
        }

        int netType = info.getType();

        // Only Wi-Fi and mobile types are logged. Other types skip logging but still reach the
        // connection check below.
        switch (netType) {
            case ConnectivityManager.TYPE_WIFI:
                LogUtil.log("[NetworkReceiver] connect type >>> wifi");
                break;

            case ConnectivityManager.TYPE_MOBILE:
                LogUtil.log("[NetworkReceiver] connect type >>> mobile");
                break;
        }

        if (info.isConnected()) {
            LogUtil.log("[NetworkReceiver] network is available and re-set proxy");
            // onReceive runs on the main thread, so the proxy work is handed to the pool. The
            // context is captured for that later call.
            ThreadPoolManager.getGlobalThreadPool().execute(() -> resetProxy(context));
        }
    }

    private static void resetProxy(Context context) {
        TunnelManager.getInstance().applyProxy(context, true);
    }
}
