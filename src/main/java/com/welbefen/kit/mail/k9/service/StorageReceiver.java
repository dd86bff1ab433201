/*
 * Reschedules the mail poll when storage is mounted, passing no wake lock id, which
 * MailWorkManager turns into -1 in the job's input.
 */
package com.welbefen.kit.mail.k9.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.mail.k9.work.MailWorkManager;

/**
 * Schedules the mail poll again when storage is mounted.
 */
public class StorageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action do nothing.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            MailWorkManager.reschedulePoll(context, null);
        }
    }
}
