/*
 * Wraps a callback in a BroadcastReceiver that is registered with the app-local
 * LocalBroadcastManager, so only broadcasts sent through that manager reach it. register builds
 * one IntentFilter from the given actions, unregister removes the receiver, and each received
 * non-null Intent is handed to the callback with its Context.
 */
package com.welbefen.kit.internal.collection.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MXCollectionReceiver extends BroadcastReceiver {

    /**
     * Set once at construction; onReceive calls it without a null check, so a receiver built with
     * null throws on the first non-null intent.
     */
    private final ReceiveCallback callback;

    public MXCollectionReceiver(ReceiveCallback callback) {
        this.callback = callback;
    }

    public static void unregister(Context context, MXCollectionReceiver receiver) {
        if (context == null || receiver == null) return;
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.unregisterReceiver(receiver);
    }

    public static void register(Context context, MXCollectionReceiver receiver,
                                String... actions) {
        // Does nothing if any argument is null or no action is given, e.g. register(ctx, r) with
        // no varargs registers nothing.
        if (context == null || receiver == null || actions == null || actions.length < 1) return;
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            callback.handle(context, intent);
        }
    }

    public interface ReceiveCallback {
        void handle(Context context, Intent intent);
    }
}
