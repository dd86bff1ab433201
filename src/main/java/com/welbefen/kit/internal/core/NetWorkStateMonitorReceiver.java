/*
 * On each received broadcast, marks ChatSettings as loaded when the kit configuration exists and
 * asks for a forced app refresh. It then always re-broadcasts the app's own network-status action
 * so that other app components hear of the change.
 */
package com.welbefen.kit.internal.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.MXKit;

import unnamed.ChatSettings;

public class NetWorkStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MXKit.getInstance().getKitConfiguration()!=null&&MXKit.getInstance().getKitConfiguration().isAppForceRefresh()){
            ChatSettings.getInstance().markLoaded();
        }
        context.sendBroadcast(new Intent("com.welbefen.action.network.status"));
    }
}
