/*
 * Tracks connectivity for the registration screens. onCreate reads the current state and registers
 * a receiver for connectivity-change broadcasts. The receiver's listener callback overwrites the
 * stored state, and onDestroy unregisters the receiver. isNetworkConnected answers from the last
 * stored value.
 */
package com.welbefen.client.regist;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.welbefen.client.RootActivity;
import com.welbefen.client.regist.receiver.NetStateBroadcastReceiver;

import unnamed.ConnectivityHelper;

/**
 * Base activity that keeps track of network connectivity changes.
 */

public class RegistBaseActivity extends RootActivity implements
        NetStateBroadcastReceiver.NetStateListener {
    private int networkState;
    private final NetStateBroadcastReceiver netStateReceiver = new NetStateBroadcastReceiver();

    /**
     * Queries the helper right away and returns whether the new state counts as connected.
     */
    public boolean refreshNetworkState() {
        networkState = ConnectivityHelper.getNetworkState(this);
        return isNetworkConnected();
    }

    public boolean isNetworkConnected() {
        // states 0 and 1 count as connected
        return networkState == 1 || networkState == 0;
    }

    @Override
    public void onNetStateChanged(int state) {
        networkState = state;
        isNetworkConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the receiver is registered, so the first broadcast already
        // reaches this activity.
        netStateReceiver.setListener(this);
        refreshNetworkState();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so subclasses that override onDestroy must call
        // super.
        unregisterReceiver(netStateReceiver);
    }

}
