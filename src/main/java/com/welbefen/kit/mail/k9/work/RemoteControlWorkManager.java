/*
 * Turns remote-control requests into WorkManager jobs and applies them. enqueueSetWork copies
 * whichever settings extras an Intent carries into the job's input Data. doWork then dispatches on
 * the action to reschedule polling, restart push, or run executeSet. executeSet applies
 * notification, folder-mode and frequency values to the account named by UUID, or to every
 * account. It then applies the global background-operations and theme values and commits
 * everything. Only after that does it call MailWorkManager to reschedule polling or restart push,
 * if a change asked for it. Each setting is applied only when its key is present, so absent
 * settings stay as they are.
 */
package com.welbefen.kit.mail.k9.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 执行远程控制操作的Worker.
 * <p>
 * 核心功能：
 * <ul>
 *   <li>重新安排邮件检查任务</li>
 *   <li>重启推送</li>
 *   <li>设置账户通知、铃声和震动</li>
 *   <li>配置账户同步设置</li>
 *   <li>配置全局设置</li>
 * </ul>
 * <p>
 * 支持三种操作类型：RESCHEDULE、PUSH_RESTART、SET，
 * 设置可作用于单个账户或所有账户.
 *
 * @see MailWorkManager 邮件工作任务管理器
 * @see Account 邮件账户
 * @see MXMail 全局配置
 */
public class RemoteControlWorkManager extends Worker {

    /** 重新安排任务标签 */
    public static final String rescheduleWorkTag = "remote_control_reschedule_work";

    /** 推送重启任务标签 */
    public static final String pushRestartWorkTag = "remote_control_push_restart_work";

    /** 设置任务标签 */
    public static final String setWorkTag = "remote_control_set_work";

    /** 操作类型键名 */
    public static final String actionKey = "action";

    /** WakeLock ID键名 */
    public static final String wakeLockIdKey = "wake_lock_id";

    /** 账户UUID键名 */
    public static final String accountUuidKey = "account_uuid";

    /** 全账户标识键名 */
    public static final String allAccountsKey = "all_accounts";

    /** 通知启用键名 */
    public static final String notificationEnabledKey = "notification_enabled";

    /** 铃声启用键名 */
    public static final String ringEnabledKey = "ring_enabled";

    /** 震动启用键名 */
    public static final String vibrateEnabledKey = "vibrate_enabled";

    /** Push文件夹键名 */
    public static final String pushClassesKey = "push_classes";

    /** Poll文件夹键名 */
    public static final String pollClassesKey = "poll_classes";

    /** 轮询频率键名 */
    public static final String pollFrequencyKey = "poll_frequency";

    /** 后台操作键名 */
    public static final String backgroundOperationsKey = "background_operations";

    /** 主题键名 */
    public static final String themeKey = "theme";

    /** 重新安排操作类型 */
    public static final String rescheduleAction = "com.fsck.k9.service.RemoteControlService.RESCHEDULE_ACTION";

    /** 推送重启操作类型 */
    public static final String pushRestartAction = "com.fsck.k9.service.RemoteControlService.PUSH_RESTART_ACTION";

    /** 设置操作类型 */
    public static final String setAction = "com.fsck.k9.service.RemoteControlService.SET_ACTION";

    public static final int waitMillis = 20000;

    /**
     * RemoteControlWorkManager构造函数.
     *
     * @param context 应用上下文
     * @param params 工作线程参数
     */
    public RemoteControlWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * 执行推送重启操作.
     * <p>
     * 调用MailWorkManager重启推送并返回执行结果.
     *
     * @return 工作执行结果
     */
    private Result executePushRestart() {
        // Any exception from the restart becomes retry, and WorkManager reruns the whole restart.
        try {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executePushRestartAction] 推送重启任务执行中...");

            MailWorkManager.restartPush(getApplicationContext(), null);

            return Result.success();

        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executePushRestartAction] 推送重启失败", e);
            return Result.retry();
        }
    }

    /**
     * 取消所有远程控制任务.
     *
     * @param context 应用上下文
     */
    public static void cancelAllRemoteControlWork(Context context) {
        // Cancels by tag only. Settings that a set job has already applied and committed stay in
        // effect.
        try {
            WorkManager workManager = WorkManager.getInstance(context);

            // 取消所有重新安排任务
            workManager.cancelAllWorkByTag(rescheduleWorkTag);

            // 取消所有推送重启任务
            workManager.cancelAllWorkByTag(pushRestartWorkTag);

            // 取消所有设置任务
            workManager.cancelAllWorkByTag(setWorkTag);

            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [cancelAllRemoteControlWork] 已取消所有远程控制WorkManager任务");
        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [cancelAllRemoteControlWork] 取消任务失败", e);
        }
    }

    /**
     * 静态工厂方法 - 安排设置任务.
     *
     * @param context 应用上下文
     * @param intent 包含设置参数的Intent
     * @param wakeLockId WakeLock ID
     */
    public static void enqueueSetWork(Context context, Intent intent, Integer wakeLockId) {
        // A null wakeLockId is stored as -1, the same default doWork uses when the key is missing;
        // doWork only logs it.
        Data.Builder inputDataBuilder = new Data.Builder()
                .putString(actionKey, setAction)
                .putInt(wakeLockIdKey, wakeLockId != null ? wakeLockId : -1);

        // 添加账户UUID
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.accountUuid")) {
            inputDataBuilder.putString(accountUuidKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.accountUuid"));
        }

        // 添加全账户标识
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.allAccounts")) {
            // allAccounts is the only setting stored as a real boolean; every other value travels
            // as a string and is parsed in executeSet.
            inputDataBuilder.putBoolean(allAccountsKey,
                    intent.getBooleanExtra("com.fsck.k9.K9RemoteControl.allAccounts", false));
        }

        // 添加通知设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.notificationEnabled")) {
            // These flags are read with getStringExtra. A caller that put a boolean extra here
            // gets null, and executeSet then skips the setting.
            inputDataBuilder.putString(notificationEnabledKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.notificationEnabled"));
        }

        // 添加铃声设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.ringEnabled")) {
            inputDataBuilder.putString(ringEnabledKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.ringEnabled"));
        }

        // 添加震动设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.vibrateEnabled")) {
            inputDataBuilder.putString(vibrateEnabledKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.vibrateEnabled"));
        }

        // 添加Push文件夹设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.pushClasses")) {
            inputDataBuilder.putString(pushClassesKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.pushClasses"));
        }

        // 添加Poll文件夹设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.pollClasses")) {
            inputDataBuilder.putString(pollClassesKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.pollClasses"));
        }

        // 添加轮询频率设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.pollFrequency")) {
            // The frequency is checked against the allowed list only later, in executeSet.
            inputDataBuilder.putString(pollFrequencyKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.pollFrequency"));
        }

        // 添加后台操作设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.backgroundOperations")) {
            inputDataBuilder.putString(backgroundOperationsKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.backgroundOperations"));
        }

        // 添加主题设置
        if (intent.hasExtra("com.fsck.k9.K9RemoteControl.theme")) {
            inputDataBuilder.putString(themeKey,
                    intent.getStringExtra("com.fsck.k9.K9RemoteControl.theme"));
        }

        Data inputData = inputDataBuilder.build();

        // Every call enqueues a new, independent job under setWorkTag; nothing here merges or
        // replaces earlier set jobs.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RemoteControlWorkManager.class)
                .setInputData(inputData)
                .addTag(setWorkTag)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [set] 远程控制设置任务已安排");
    }

    /**
     * 执行设置操作.
     * <p>
     * 配置远程控制设置，支持单个账户或所有账户.
     * <p>
     * 操作流程：
     * <ol>
     *   <li>获取AccountManager实例</li>
     *   <li>遍历所有账户</li>
     *   <li>根据账户UUID和allAccounts标识过滤账户</li>
     *   <li>更新通知、铃声、震动设置</li>
     *   <li>更新Push和Poll文件夹设置</li>
     *   <li>更新轮询频率</li>
     *   <li>更新后台操作和主题设置</li>
     *   <li>保存全局设置</li>
     * </ol>
     * <p>
     * 设置变化时自动重新安排轮询和重启推送.
     *
     * @return 工作执行结果
     */
    private Result executeSet() {
        try {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executeSetAction] 设置任务执行中...");

            Context context = getApplicationContext();
            AccountManager accountManager = AccountManager.getInstance(context);

            // 获取输入数据
            String accountUuid = getInputData().getString(accountUuidKey);
            // With allAccounts false and no UUID, accountUuid is null and equals never matches. In
            // that case no account changes, and only the global settings below apply.
            boolean allAccounts = getInputData().getBoolean(allAccountsKey, false);

            boolean schedulePoll = false;
            boolean needsPushRestart = false;

            // 遍历所有账户，应用设置
            for (Account account : accountManager.getAccounts()) {
                // When allAccounts is true, accountUuid is ignored.
                if (allAccounts || account.getUuid().equals(accountUuid)) {
                    // 更新通知设置
                    String notificationEnabled = getInputData().getString(notificationEnabledKey);
                    String ringEnabled = getInputData().getString(ringEnabledKey);
                    String vibrateEnabled = getInputData().getString(vibrateEnabledKey);
                    String pushClasses = getInputData().getString(pushClassesKey);
                    String pollClasses = getInputData().getString(pollClassesKey);
                    String pollFrequency = getInputData().getString(pollFrequencyKey);

                    if (notificationEnabled != null) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case.
                        // Any other text, such as "yes" or "1", turns the setting off instead of
                        // being rejected.
                        account.setNotifyNewMail(Boolean.parseBoolean(notificationEnabled));
                    }

                    if (ringEnabled != null) {
                        account.getNotificationSetting().setRing(Boolean.parseBoolean(ringEnabled));
                    }

                    if (vibrateEnabled != null) {
                        account.getNotificationSetting().setVibrate(Boolean.parseBoolean(vibrateEnabled));
                    }

                    // 更新Push文件夹设置
                    if (pushClasses != null) {
                        // valueOf throws IllegalArgumentException for an unknown name. The catch
                        // then shows a toast and returns failure, and accounts saved earlier in the
                        // loop keep their changes. The |= keeps the flag true once any matched
                        // account reports a change.
                        needsPushRestart |= account.setFolderPushMode(Account.FolderMode.valueOf(pushClasses));
                    }

                    // 更新Poll文件夹设置
                    if (pollClasses != null) {
                        // Same valueOf rule as push mode. A sync-mode change marks only polling
                        // for rescheduling, not push.
                        schedulePoll |= account.setFolderSyncMode(Account.FolderMode.valueOf(pollClasses));
                    }

                    // 更新轮询频率
                    if (pollFrequency != null) {
                        // The value must equal an entry of the allowed frequency array exactly:
                        // "15" passes if listed, while " 15" does not. A value not in the list is
                        // ignored without error.
                        String[] allowedValues = MXMail.app.getResources().getStringArray(
                                R.array.mx_mail_account_settings_check_frequency_values);
                        for (String value : allowedValues) {
                            if (value.equals(pollFrequency)) {
                                // parseInt runs only on a listed value. If it throws,
                                // NumberFormatException is an IllegalArgumentException, so the
                                // catch returns failure.
                                schedulePoll |= account.setAutomaticCheckIntervalMinutes(Integer.parseInt(pollFrequency));
                            }
                        }
                    }

                    // 保存账户设置
                    account.save(AccountManager.getInstance(context));
                }
            }

            // 更新全局后台操作设置
            String backgroundOperations = getInputData().getString(backgroundOperationsKey);
            // Only these three exact names are accepted. Null, lowercase or other text skips the
            // global setting without error, unlike the folder modes, which fail the job.
            if ("ALWAYS".equals(backgroundOperations) ||
                    "NEVER".equals(backgroundOperations) ||
                    "WHEN_CHECKED_AUTO_SYNC".equals(backgroundOperations)) {
                // setBackgroundOps reports whether the value changed, and a change marks both
                // polling and push to be redone.
                boolean needsChange = MXMail.setBackgroundOps(
                        MXMail.BACKGROUND_OPS.valueOf(backgroundOperations));
                needsPushRestart |= needsChange;
                schedulePoll |= needsChange;
            }

            // 更新全局主题设置
            String theme = getInputData().getString(themeKey);
            if (theme != null) {
                // Any non-null theme other than exactly "DARK" selects LIGHT, so "dark" in
                // lowercase gives the light theme.
                MXMail.setK9Theme(
                        "DARK".equals(theme) ? MXMail.Theme.DARK : MXMail.Theme.LIGHT);
            }

            // 保存全局设置
            SharedPreferences.Editor editor = accountManager.getPreferences().edit();
            MXMail.save(editor);
            // commit() writes synchronously on this worker thread. It runs on every set job,
            // whether or not a global value was supplied.
            editor.commit();

            // 如果需要，重新安排轮询
            if (schedulePoll) {
                // Rescheduling and push restart happen only after the commit above; an exception
                // anywhere earlier skips both.
                MXLog.log("mxmail",
                        "[RemoteControlWorkManager] [executeSetAction] 需要重新安排轮询");
                // Calls MailWorkManager directly instead of enqueuing a separate reschedule job.
                startRescheduleWork(context);
            }

            // 如果需要，重启推送
            if (needsPushRestart) {
                MXLog.log("mxmail",
                        "[RemoteControlWorkManager] [executeSetAction] 需要重启推送");
                startPushRestartWork(context);
            }

            return Result.success();

        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executeSetAction] 设置任务失败", e);
            // Worker线程没有Looper，Toast需在主线程显示
            String message = e.getMessage();
            Context appContext = getApplicationContext();
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(appContext, message, Toast.LENGTH_LONG).show());
            // Invalid input values fail for good; other errors retry after any partial
            // application, and the rerun applies the whole input again.
            return e instanceof IllegalArgumentException ? Result.failure() : Result.retry();
        }
    }

    /**
     * 启动推送重启任务.
     * <p>
     * 调用MailWorkManager重启推送.
     *
     * @param context 应用上下文
     */
    private void startPushRestartWork(Context context) {
        // No request is enqueued here; the call goes straight to MailWorkManager.restartPush on
        // the calling thread.
        MailWorkManager.restartPush(context, null);
        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [startPushRestartWork] 推送重启任务已安排");
    }

    /**
     * 启动重新安排服务.
     * <p>
     * 调用MailWorkManager重新安排轮询任务.
     *
     * @param context 应用上下文
     */
    public static void startRescheduleService(Context context) {
        // Static counterpart of startRescheduleWork for callers without a worker instance; both
        // make the same reschedulePoll call.
        MailWorkManager.reschedulePoll(context, null);
        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [startRescheduleService] 重新安排轮询服务已启动");
    }

    /**
     * 执行重新安排操作.
     * <p>
     * 调用MailWorkManager重新安排轮询任务并返回执行结果.
     *
     * @return 工作执行结果
     */
    private Result executeReschedule() {
        try {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executeRescheduleAction] 重新安排轮询任务执行中...");

            // Any exception becomes retry, and WorkManager reruns the reschedule.
            MailWorkManager.reschedulePoll(getApplicationContext(), null);

            return Result.success();

        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [executeRescheduleAction] 重新安排轮询失败", e);
            return Result.retry();
        }
    }

    /**
     * 启动重新安排任务.
     * <p>
     * 调用MailWorkManager重新安排轮询任务.
     *
     * @param context 应用上下文
     */
    private void startRescheduleWork(Context context) {
        MailWorkManager.reschedulePoll(context, null);
        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [startRescheduleWork] 重新安排轮询任务已安排");
    }

    /**
     * 启动推送重启服务.
     * <p>
     * 调用MailWorkManager重启推送.
     *
     * @param context 应用上下文
     */
    public static void startPushRestartService(Context context) {
        // Static counterpart of startPushRestartWork, with the same restartPush call.
        MailWorkManager.restartPush(context, null);
        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [startPushRestartService] 推送重启服务已启动");
    }


    /**
     * WorkManager工作执行入口方法.
     * <p>
     * 执行流程：
     * <ol>
     *   <li>解析输入数据中的操作类型</li>
     *   <li>根据操作类型（重新安排/推送重启/设置）执行相应逻辑</li>
     *   <li>返回执行结果（成功/重试/失败）</li>
     * </ol>
     *
     * @return 工作执行结果
     *         <ul>
     *           <li>Result.success() - 任务执行成功</li>
     *           <li>Result.retry() - 任务执行失败，需要重试</li>
     *           <li>Result.failure() - 未知任务类型，不需要重试</li>
     *         </ul>
     */
    @NonNull
    @Override
    public Result doWork() {
        String action = getInputData().getString(actionKey);
        // Read only for the log line; nothing in this class acquires or releases a wake lock by
        // this id.
        int wakeLockId = getInputData().getInt(wakeLockIdKey, -1);

        MXLog.log("mxmail",
                "[RemoteControlWorkManager] [doWork] 开始执行远程控制任务: {}, WakeLockId: {}, AndroidVersion: {}, SDK: {}",
                action, wakeLockId, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

        try {
            // A missing action makes the switch on a null string throw NullPointerException, which
            // the catch below turns into retry.
            switch (action) {
                case rescheduleAction:
                    MXLog.log("mxmail",
                            "[RemoteControlWorkManager] [doWork] 执行重新安排轮询任务");
                    return executeReschedule();

                case pushRestartAction:
                    MXLog.log("mxmail",
                            "[RemoteControlWorkManager] [doWork] 执行推送重启任务");
                    return executePushRestart();

                case setAction:
                    MXLog.log("mxmail",
                            "[RemoteControlWorkManager] [doWork] 执行设置任务");
                    return executeSet();

                default:
                    MXLog.log("mxmail",
                            "[RemoteControlWorkManager] [doWork] 未知任务类型: {}", action);
                    // An unknown action fails permanently, since rerunning the same input cannot
                    // succeed.
                    return Result.failure();
            }
        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[RemoteControlWorkManager] [doWork] 远程控制任务执行失败", e);
            // Each execute method catches its own exceptions, so this catch sees only failures
            // from the switch itself.
            return Result.retry();
        }
    }
}
