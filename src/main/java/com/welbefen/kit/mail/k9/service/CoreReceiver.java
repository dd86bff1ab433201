package com.welbefen.kit.mail.k9.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.mail.k9.work.MailWorkManager;

/**
 * Schedules the mail poll again when the device has started.
 */
public class CoreReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MailWorkManager.reschedulePoll(context, null);
        }
    }
}
