/*
 * Queues and runs background jobs for mail-notification actions through WorkManager. Each static
 * start method packs an action constant, the account UUID and, where given, message references as
 * strings into a Data object, then enqueues a one-time request tagged for that action. When
 * WorkManager later runs the job, doWork reads the action and UUID back, looks up the account and
 * dispatches to the matching execute method. Because every request is tagged,
 * cancelAllNotificationWork can drop pending jobs of all four kinds at once.
 */
package com.welbefen.kit.mail.k9.work;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageReference;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;

/**
 * 使用WorkManager处理所有通知操作
 */
public class NotificationActionWorkManager extends Worker {

    // 动作常量
    public static final String ACKNOWLEDGE_ACTION =
            "com.fsck.k9.service.NotificationActionService.ACKNOWLEDGE_ACTION";
    public static final String REPLY_ACTION =
            "com.fsck.k9.service.NotificationActionService.REPLY_ACTION";
    public static final String READ_ALL_ACTION =
            "com.fsck.k9.service.NotificationActionService.READ_ALL_ACTION";
    public static final String DELETE_ALL_ACTION =
            "com.fsck.k9.service.NotificationActionService.DELETE_ALL_ACTION";

    // 参数键
    private static final String EXTRA_ACCOUNT = "account";
    /**
     * These keys are shared by the start methods that write the Data and by doWork that reads it.
     * WorkManager persists queued input, so renaming a value strands any job already queued under
     * the old key.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    public static final String EXTRA_MESSAGE_LIST = "message_list";

    // WorkManager标签
    public static final String REPLY_WORK_TAG = "notification_reply_work";
    public static final String READ_WORK_TAG = "notification_read_work";
    public static final String DELETE_WORK_TAG = "notification_delete_work";
    public static final String ACKNOWLEDGE_WORK_TAG = "notification_acknowledge_work";

    /**
     * The default WorkerFactory builds workers by reflection with exactly this (Context,
     * WorkerParameters) signature, so it must stay public and unchanged.
     */
    public NotificationActionWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Data.getString returns null for an absent key, so a request not built by the start
        // methods reaches the account lookup with a null action or UUID.
        String action = getInputData().getString(EXTRA_ACTION);
        String accountUuid = getInputData().getString(EXTRA_ACCOUNT_UUID);

        MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 开始执行通知操作任务: {}, Account: {}, AndroidVersion: {}, SDK: {}", 
                action, accountUuid, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

        try {
            AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
            MessagingController messagingController = MessagingController.getInstance(MXMail.app);

            // A missing account returns failure rather than retry, so WorkManager ends the job
            // instead of rescheduling it.
            Account account = accountManager.getAccount(accountUuid);
            if (account == null) {
                MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 找不到账户: {}", accountUuid);
                return Result.failure();
            }

            // 根据action执行不同的操作
            switch (action) {
                // The switch compares against the same constants the start methods write into
                // EXTRA_ACTION. Any other string falls to default and fails without a retry.
                case DELETE_ALL_ACTION:
                    MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 执行删除邮件操作");
                    return executeDeleteAllMessages(account, messagingController);

                case READ_ALL_ACTION:
                    MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 执行标记已读操作");
                    return executeReadAllMessages(account, messagingController);

                case ACKNOWLEDGE_ACTION:
                    MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 执行确认操作");
                    return executeAcknowledge(account, messagingController);

                case REPLY_ACTION:
                    MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 执行回复邮件操作");
                    return executeReplyMessage(account, messagingController);

                default:
                    MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 未知操作类型: {}", action);
                    return Result.failure();
            }

        } catch (Exception e) {
            // Any exception during lookup or dispatch returns retry, so WorkManager reschedules
            // the job with its backoff policy. This differs from the explicit failure results
            // above.
            MXLog.log("mxmail", "[NotificationActionWorkManager] [doWork] 通知操作任务执行失败", e);
            return Result.retry();
        }
    }

    private Result executeReadAllMessages(Account account, MessagingController messagingController) {
        try {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeReadAllMessages] 标记已读操作执行中...");

            // Returning success marks this job finished, and WorkManager will not run it again.
            return Result.success();
        } catch (Exception e) {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeReadAllMessages] 标记已读失败", e);
            return Result.retry();
        }
    }

    private Result executeDeleteAllMessages(Account account, MessagingController messagingController) {
        try {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeDeleteAllMessages] 删除邮件操作执行中...");

            // As in the other execute methods, the local catch turns an exception into retry
            // rather than letting it reach doWork's handler.
            return Result.success();
        } catch (Exception e) {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeDeleteAllMessages] 删除邮件失败", e);
            return Result.retry();
        }
    }

    private Result executeAcknowledge(Account account, MessagingController messagingController) {
        try {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeAcknowledge] 确认操作执行中...");

            // Confirmation goes through the shared MessagingController with the application
            // context, not an activity context, because a worker has no UI.
            messagingController.confirmAll(getApplicationContext(), account);
            return Result.success();
        } catch (Exception e) {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeAcknowledge] 确认操作失败", e);
            return Result.retry();
        }
    }

    private Result executeReplyMessage(Account account, MessagingController messagingController) {
        try {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeReplyMessage] 回复邮件操作执行中...");

            // Success ends the reply job, and its tag stops matching any pending work.
            return Result.success();
        } catch (Exception e) {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [executeReplyMessage] 回复邮件失败", e);
            return Result.retry();
        }
    }

    // Intent返回方法
    public static PendingIntent createAcknowledgePendingIntent(Context context, Account account) {
        // The account UUID is stored under EXTRA_ACCOUNT and the operation is set as the Intent
        // action. This is a different channel from the Data keys that doWork reads.
        Intent intent = new Intent(context, NotificationActionWorkManager.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.setAction(ACKNOWLEDGE_ACTION);

        // The account number serves as the request code, so each account gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT swaps the extras of an existing match. FLAG_IMMUTABLE
        // stops the receiver from altering the Intent.
        return PendingIntent.getService(context, account.getAccountNumber(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
    }

    // 启动WorkManager任务的方法
    public static void startReplyWork(Context context, Account account, MessageReference messageReference) {
        // Data holds only primitives, strings and their arrays. The MessageReference is therefore
        // stored as its toString form.
        Data inputData = new Data.Builder()
                .putString(EXTRA_ACTION, REPLY_ACTION)
                .putString(EXTRA_ACCOUNT_UUID, account.getUuid())
                .putString(EXTRA_MESSAGE_REFERENCE, messageReference.toString())
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationActionWorkManager.class)
                .setInputData(inputData)
                .addTag(REPLY_WORK_TAG)
                .build();

        // enqueue returns at once and the job runs later on WorkManager's background thread. The
        // log line below records only that the job was scheduled.
        WorkManager.getInstance(context).enqueue(workRequest);

        MXLog.log("mxmail", "[NotificationActionWorkManager] [startReplyWork] 回复邮件任务已安排");
    }

    public static void startDeleteAllWork(Context context, Account account,
                                          ArrayList<MessageReference> messageRefs) {
        // The reference list travels as a string array built by toReferenceStrings. A null list
        // becomes an empty array, so the key is always present.
        Data inputData = new Data.Builder()
                .putString(EXTRA_ACTION, DELETE_ALL_ACTION)
                .putString(EXTRA_ACCOUNT_UUID, account.getUuid())
                .putStringArray(EXTRA_MESSAGE_LIST, toReferenceStrings(messageRefs))
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationActionWorkManager.class)
                .setInputData(inputData)
                .addTag(DELETE_WORK_TAG)
                .build();

        // Each call enqueues an independent request, so calling twice with the same account queues
        // two delete jobs.
        WorkManager.getInstance(context).enqueue(workRequest);

        MXLog.log("mxmail", "[NotificationActionWorkManager] [startDeleteAllWork] 删除邮件任务已安排");
    }

    public static void startReadAllWork(Context context, Account account,
                                        ArrayList<MessageReference> messageRefs) {
        // This matches the delete request in every way except the action constant and the tag.
        Data inputData = new Data.Builder()
                .putString(EXTRA_ACTION, READ_ALL_ACTION)
                .putString(EXTRA_ACCOUNT_UUID, account.getUuid())
                .putStringArray(EXTRA_MESSAGE_LIST, toReferenceStrings(messageRefs))
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationActionWorkManager.class)
                .setInputData(inputData)
                .addTag(READ_WORK_TAG)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);

        MXLog.log("mxmail", "[NotificationActionWorkManager] [startReadAllWork] 标记已读任务已安排");
    }

    public static void startAcknowledgeWork(Context context, Account account) {
        // An acknowledge request carries only the action and account UUID, with no message data.
        Data inputData = new Data.Builder()
                .putString(EXTRA_ACTION, ACKNOWLEDGE_ACTION)
                .putString(EXTRA_ACCOUNT_UUID, account.getUuid())
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationActionWorkManager.class)
                .setInputData(inputData)
                .addTag(ACKNOWLEDGE_WORK_TAG)
                .build();

        // The ACKNOWLEDGE_WORK_TAG added above is what lets cancelAllNotificationWork find this
        // request later.
        WorkManager.getInstance(context).enqueue(workRequest);

        MXLog.log("mxmail", "[NotificationActionWorkManager] [startAcknowledgeWork] 确认任务已安排");
    }

    public static void cancelAllNotificationWork(Context context) {
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            // Each tag is cancelled separately, so work enqueued without one of these four tags is
            // left untouched. Cancelling a job that is already running signals it to stop.
            workManager.cancelAllWorkByTag(REPLY_WORK_TAG);
            workManager.cancelAllWorkByTag(READ_WORK_TAG);
            workManager.cancelAllWorkByTag(DELETE_WORK_TAG);
            workManager.cancelAllWorkByTag(ACKNOWLEDGE_WORK_TAG);

            MXLog.log("mxmail", "[NotificationActionWorkManager] [cancelAllNotificationWork] 已取消所有通知WorkManager任务");
        } catch (Exception e) {
            MXLog.log("mxmail", "[NotificationActionWorkManager] [cancelAllNotificationWork] 取消任务失败", e);
        }
    }

    /**
     * Conversion keeps the list order. For example, two references produce a two-element array in
     * the same order, and a null list produces a length-0 array rather than null.
     */
    private static String[] toReferenceStrings(ArrayList<MessageReference> messageRefs) {
        if (messageRefs == null) {
            return new String[0];
        }

        String[] referenceStrings = new String[messageRefs.size()];
        for (int i = 0; i < messageRefs.size(); i++) {
            referenceStrings[i] = messageRefs.get(i).toString();
        }
        return referenceStrings;
    }
}
