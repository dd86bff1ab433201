/*
 * Schedules one delayed poll job and keeps one IMAP push connection per account. reschedulePoll
 * reads each account's check frequency and the last check end time that saveLastCheckEnd stores,
 * then queues a single unique PollWorkManager job; restartPush closes all connections held in the
 * shared PUSHERS map and opens new ones. reschedule runs both, poll first.
 */
package com.welbefen.kit.mail.k9.work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the next mail poll from the accounts' check intervals, and keeps the push connections.
 */
public class MailWorkManager {
    private static final String PREFS_NAME = "mx_mail_work";
    private static final String KEY_LAST_CHECK_END = "lastCheckEnd";
    private static final String POLL_WORK_NAME = "mail_next_poll";
    /**
     * Keyed by account UUID and touched only inside the synchronized restartPush.
     */
    private static final java.util.Map<String, java.io.Closeable> PUSHERS = new java.util.HashMap<>();

    /**
     * Queues one poll after the shortest check interval of the accounts, or cancels the queued
     * poll when no account checks automatically.
     */
    public static void reschedulePoll(Context context, Integer wakeLockId) {
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        // -1 marks that no positive frequency was seen yet. Example: frequencies 0, 15 and 5 give
        // 5; all zero, or no accounts, leaves -1.
        int minutes = -1;
        if (accounts != null) {
            for (Account account : accounts) {
                int frequency = account.getCheckFrequency();
                if (frequency > 0 && (minutes == -1 || frequency < minutes)) {
                    minutes = frequency;
                }
            }
        }
        WorkManager workManager = WorkManager.getInstance(context);
        if (minutes <= 0) {
            // Cancelling by the unique name removes a poll queued earlier, so turning off every
            // account's check stops polling.
            workManager.cancelUniqueWork(POLL_WORK_NAME);
            MXLog.log("mxmail", "[MailWorkManager][reschedulePoll] no automatic check, poll cancelled");
            return;
        }
        // Defaults to 0 before any check has ended, which makes next equal to now and the poll run
        // almost at once.
        long lastCheckEnd = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_CHECK_END, 0);
        // Never earlier than now. Example: the last check ended at 10:00 with a 15-minute
        // interval; at 10:05 the delay is 10 minutes, at 10:20 it is about zero.
        long next = Math.max(lastCheckEnd + TimeUnit.MINUTES.toMillis(minutes), System.currentTimeMillis());
        // A null wake lock id travels as -1 in the job's input.
        Data inputData = new Data.Builder()
                .putString(PollWorkManager.actionKey, PollWorkManager.startServiceAction)
                .putInt(PollWorkManager.wakeLockIdKey, wakeLockId == null ? -1 : wakeLockId)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PollWorkManager.class)
                .setInputData(inputData)
                .setInitialDelay(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .addTag(PollWorkManager.pollStartTag)
                .build();
        // REPLACE drops any poll still waiting under this name, so only one is queued at a time.
        workManager.enqueueUniqueWork(POLL_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
        MXLog.log("mxmail", "[MailWorkManager][reschedulePoll] next poll in {} minutes", minutes);
    }

    /**
     * Ends the push connections and opens one for each account that pushes from an IMAP server:
     * new mail that its inbox announces starts a mail check of the account.
     */
    public static synchronized void restartPush(Context context, Integer wakeLockId) {
        // Each pusher is closed before the map is cleared; a close that throws IOException is
        // skipped and the rest still close.
        for (java.io.Closeable pusher : PUSHERS.values()) {
            try {
                pusher.close();
            } catch (java.io.IOException ignored) {
                // the connection is gone already
            }
        }
        PUSHERS.clear();
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        for (int i = 0; accounts != null && i < accounts.length; i++) {
            Account account = accounts[i];
            // Accounts with push mode NONE, no store URI or a URI not starting with "imap" get no
            // connection.
            if (account.getFolderPushMode() == Account.FolderMode.NONE || account.getStoreUri() == null
                    || !account.getStoreUri().startsWith("imap")) {
                continue;
            }
            try {
                // The callback runs a mail check for just this account; an account whose push
                // fails to open is logged and left without a connection.
                PUSHERS.put(account.getUuid(), account.getRemoteStore().push(account.getInboxFolderName(),
                        () -> MessagingController.getInstance(context).checkMail(context, account, true, false, null)));
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[MailWorkManager][restartPush] {} failed: {}", account.getUuid(), e);
            }
        }
    }

    public static void reschedule(Context context, Integer wakeLockId) {
        reschedulePoll(context, wakeLockId);
        restartPush(context, wakeLockId);
    }

    public static void saveLastCheckEnd(Context context) {
        // apply updates the in-memory value at once and writes to disk later, so a reschedulePoll
        // right after already reads the new time.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_CHECK_END, System.currentTimeMillis()).apply();
    }
}
