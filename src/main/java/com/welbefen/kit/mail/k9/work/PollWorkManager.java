/*
 * Runs mail polling as one-time WorkManager jobs. enqueueStartService and enqueueStopService queue
 * a request, and its input action makes doWork either begin a mail check or tear one down. A start
 * stores a new PollListener in the static pollListener/polling pair and passes it to
 * MessagingController.checkMail. The listener's callbacks take a wake lock when the check starts.
 * On finish or failure they save the check end time, ask MailWorkManager for the next poll, drop
 * the wake lock and clear the static pair. Because that pair is static, every worker instance in
 * the process sees the same running check, and a start while one is registered does nothing.
 */
package com.welbefen.kit.mail.k9.work;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;

import unnamed.AttachmentLoadListener;
import unnamed.WakeLockManager;

/**
 * 执行邮件轮询启动和停止的Worker.
 * <p>
 * 核心功能：
 * <ul>
 *   <li>执行邮件轮询启动和停止逻辑</li>
 *   <li>管理邮件检查生命周期</li>
 *   <li>协调MessagingController执行邮件同步</li>
 *   <li>处理检查完成后的资源释放</li>
 * </ul>
 * <p>
 * 支持两种执行模式：启动轮询（START）和停止轮询（STOP）.
 * 通过PollListener监听邮件检查状态，检查结束后使用MailWorkManager安排下一次轮询.
 *
 * @see MailWorkManager 邮件工作任务管理器
 * @see WakeLockManager WakeLock管理器
 * @see AttachmentLoadListener 监听器
 * @see MessagingController 邮件操作控制器
 */
public class PollWorkManager extends Worker {

    /** 轮询启动任务标签 */
    public static final String pollStartTag = "poll_start_work";

    /** 轮询停止任务标签 */
    public static final String pollStopTag = "poll_stop_work";

    /** 操作类型键名 */
    public static final String actionKey = "action";
    
    /** WakeLock ID键名 */
    public static final String wakeLockIdKey = "wake_lock_id";

    /** 轮询启动操作类型 */
    public static final String startServiceAction = "com.fsck.k9.service.PollService.startService";
    
    /** 轮询停止操作类型 */
    public static final String stopServiceAction = "com.fsck.k9.service.PollService.stopService";

    /** 轮询监听器 */
    private static PollListener pollListener = null;
    
    /** 轮询状态标识 */
    private static boolean polling = false;

    /**
     * 设置轮询监听器.
     * <p>
     * 此方法由PollListener内部类在释放资源时调用.
     *
     * @param listener 轮询监听器
     */
    static void setPollListener(PollListener listener) {
        // Called with null from releaseResources; it writes the field directly, outside the
        // PollWorkManager.class lock that executeStartPoll holds.
        pollListener = listener;
    }

    /**
     * 设置轮询状态.
     * <p>
     * 此方法由PollListener内部类在释放资源时调用.
     *
     * @param polling 轮询状态
     */
    static void setPolling(boolean polling) {
        PollWorkManager.polling = polling;
    }

    /**
     * 执行启动轮询操作.
     * <p>
     * 启动邮件轮询，开始检查新邮件.
     * <p>
     * 操作流程：
     * <ol>
     *   <li>检查轮询是否已在运行</li>
     *   <li>创建PollListener监听邮件检查</li>
     *   <li>设置MessagingController监听器</li>
     *   <li>调用checkMail方法启动轮询</li>
     *   <li>轮询完成后自动释放资源并触发下次调度</li>
     * </ol>
     * <p>
     * 注意事项：
     * - 如果轮询已在运行，直接返回成功
     * - 轮询完成后通过PollListener自动触发下次调度
     *
     * @return 工作执行结果
     */
    private Result executeStartPoll() {
        // Declared outside the try so the catch can tell whether the stored listener is the one
        // this run installed.
        PollListener listener = null;
        try {
            MXLog.log("mxmail",
                    "[PollWorkManager] [executeStartPoll] 启动轮询任务执行中...");

            Context context = getApplicationContext();
            MessagingController messagingController = MessagingController.getInstance(MXMail.app);

            // 检查轮询是否已在运行
            synchronized (PollWorkManager.class) {
                // A non-null listener means a check started by an earlier run has not been
                // released yet. Returning success here keeps repeated start requests from
                // launching a second check at the same time.
                if(pollListener != null){
                    MXLog.log("mxmail",
                            "[PollWorkManager] [executeStartPoll] 轮询已在进行中");
                    return Result.success();
                }

                // 创建轮询监听器
                listener = new PollListener();
                pollListener = listener;
                // This is set together with the listener before checkMail, so a release that
                // finishes first clears both. On an exception the catch clears both if still ours.
                polling = true;
            }
            // The lock covers only the state swap, not the controller calls. The same listener is
            // registered as the controller's check-mail listener and also passed to this checkMail
            // call.
            messagingController.setCheckMailListener(listener);
            // 启动邮件轮询
            messagingController.checkMail(context, null, false, false, listener);

            MXLog.log("mxmail",
                    "[PollWorkManager] [executeStartPoll] 轮询已启动");
            // Success is returned as soon as checkMail returns; the outcome of the check arrives
            // separately through checkMailFinished or checkMailFailed.
            return Result.success();

        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [executeStartPoll] 启动轮询失败", e);
            synchronized (PollWorkManager.class) {
                // State is cleared only if the stored listener is still this run's. If a callback
                // already released it, or a later start replaced it, that newer state is left
                // alone. A failure before the lock block leaves listener null, so nothing is
                // cleared.
                if (listener != null && pollListener == listener) {
                    pollListener = null;
                    polling = false;
                }
            }
            // Retry lets WorkManager rerun the start with its backoff; because state was cleared
            // above, the rerun can install a fresh listener.
            return Result.retry();
        }
    }

    /**
     * 取消所有轮询启动和停止任务.
     *
     * @param context 应用上下文
     */
    public static void cancelAllPollWork(Context context) {
        // Cancels jobs by tag only. It does not release a registered PollListener, so a check
        // already handed to the controller continues until its own callbacks release it.
        try {
            WorkManager workManager = WorkManager.getInstance(context);

            // 取消所有轮询启动任务
            workManager.cancelAllWorkByTag(pollStartTag);

            // 取消所有轮询停止任务
            workManager.cancelAllWorkByTag(pollStopTag);

            MXLog.log("mxmail",
                    "[PollWorkManager] [cancelAllPollWork] 已取消所有轮询WorkManager任务");
        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [cancelAllPollWork] 取消任务失败", e);
        }
    }

    /**
     * PollWorkManager构造函数.
     *
     * @param context 应用上下文
     * @param params  工作线程参数
     */
    public PollWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * 执行停止轮询操作.
     * <p>
     * 停止邮件轮询，结束当前的邮件检查.
     * <p>
     * 操作流程：
     * <ol>
     *   <li>调用stopPolling方法停止轮询</li>
     *   <li>释放PollListener和MessagingController资源</li>
     *   <li>清理轮询状态</li>
     * </ol>
     *
     * @return 工作执行结果
     */
    private Result executeStopPoll() {
        try {
            MXLog.log("mxmail",
                    "[PollWorkManager] [executeStopPoll] 停止轮询任务执行中...");

            // 停止轮询并释放资源
            stopPolling();

            // stopPolling catches and logs its own exceptions, so a failure inside it still ends
            // here with success.
            return Result.success();

        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [executeStopPoll] 停止轮询失败", e);
            return Result.retry();
        }
    }

    /**
     * 静态工厂方法 - 安排轮询启动任务.
     *
     * @param context 应用上下文
     */
    public static void enqueueStartService(Context context) {
        // The wake-lock id is fixed at -1, and doWork only logs it. Each call enqueues a separate
        // request, so repeated calls queue repeated starts, which the pollListener check turns
        // into no-ops while a check is registered.
        Data inputData = new Data.Builder()
                .putString(actionKey, startServiceAction)
                .putInt(wakeLockIdKey, -1)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PollWorkManager.class)
                .setInputData(inputData)
                .addTag(pollStartTag)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
        MXLog.log("mxmail",
                "[PollWorkManager] [startService] 轮询启动任务已安排");
    }

    /**
     * 静态工厂方法 - 安排轮询停止任务.
     *
     * @param context 应用上下文
     */
    public static void enqueueStopService(Context context) {
        // Start and stop requests are independent one-time jobs, so the order they run in follows
        // WorkManager scheduling rather than the order they were enqueued.
        Data inputData = new Data.Builder()
                .putString(actionKey, stopServiceAction)
                .putInt(wakeLockIdKey, -1)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PollWorkManager.class)
                .setInputData(inputData)
                .addTag(pollStopTag)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
        MXLog.log("mxmail",
                "[PollWorkManager] [stopService] 轮询停止任务已安排");
    }

    /**
     * 获取轮询状态.
     *
     * @return 轮询运行状态，true表示轮询正在进行
     */
    public static boolean isPolling() {
        // Read without the class lock. It is true from the moment executeStartPoll registers a
        // listener until a release or stop clears it, including while checkMail is still being
        // called.
        return polling;
    }

    /**
     * 停止轮询.
     * <p>
     * 停止邮件轮询并释放相关资源.
     * <p>
     * 操作流程：
     * <ol>
     *   <li>释放PollListener资源</li>
     *   <li>清除轮询监听器引用</li>
     *   <li>重置轮询状态标识</li>
     * </ol>
     */
    private static void stopPolling() {
        try {
            // With no listener registered, only the flag is reset and no next poll is requested on
            // this path.
            if (pollListener != null) {
                // releaseResources also saves the check end time and calls
                // MailWorkManager.reschedulePoll, so stopping a running check through here still
                // schedules the next poll.
                PollListener.releaseFromListener(pollListener);
                // releaseResources clears both fields when it succeeds. These writes repeat the
                // reset so that it still holds if releaseResources threw partway and caught its
                // own exception.
                pollListener = null;
            }
            PollWorkManager.polling = false;
            MXLog.log("mxmail",
                    "[PollWorkManager] [stopPolling] 轮询已停止");
        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [stopPolling] 停止轮询失败", e);
        }
    }

    /**
     * WorkManager工作执行入口方法.
     * <p>
     * 执行流程：
     * <ol>
     *   <li>解析输入数据中的操作类型</li>
     *   <li>根据操作类型（启动/停止）执行相应逻辑</li>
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
        // The wake-lock id is read only for the log line below.
        int wakeLockId = getInputData().getInt(wakeLockIdKey, -1);

        MXLog.log("mxmail",
                "[PollWorkManager] [doWork] 开始执行轮询任务: {}, WakeLockId: {}, AndroidVersion: {}, SDK: {}",
                action, wakeLockId, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

        try {
            // A request without an action gives a null string, and a switch on null throws
            // NullPointerException, which the catch below turns into retry rather than failure.
            switch (action) {
                case startServiceAction:
                    MXLog.log("mxmail",
                            "[PollWorkManager] [doWork] 执行启动轮询任务");
                    return executeStartPoll();

                case stopServiceAction:
                    MXLog.log("mxmail",
                            "[PollWorkManager] [doWork] 执行停止轮询任务");
                    return executeStopPoll();

                default:
                    MXLog.log("mxmail",
                            "[PollWorkManager] [doWork] 未知任务类型: {}", action);
                    // An unrecognised action fails permanently, so WorkManager does not rerun
                    // input that can never succeed.
                    return Result.failure();
            }
        } catch (Exception e) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [doWork] 轮询任务执行失败", e);
            // Both execute methods catch their own exceptions, so this catch sees only errors from
            // the switch itself, such as a null action.
            return Result.retry();
        }
    }

    /**
     * 轮询监听器.
     * <p>
     * 监听邮件检查的各个状态事件，管理WakeLock和资源释放.
     * <p>
     * 功能说明：
     * <ul>
     *   <li>监听邮件检查开始、完成、失败事件</li>
     *   <li>管理WakeLock的获取和释放</li>
     *   <li>统计新邮件数量</li>
     *   <li>保存最后检查时间</li>
     *   <li>触发下次轮询调度</li>
     * </ul>
     * <p>
     * WakeLock使用同步方法保证线程安全.
     */
    private static class PollListener extends AttachmentLoadListener {
        
        /** 账户新邮件数量统计映射 */
        private HashMap<String, Integer> accountMessageCounts = new HashMap<>();
        
        /** 唤醒锁，防止设备进入休眠 */
        private WakeLockManager.WakeLock wakeLock = null;

        /**
         * 从监听器释放资源（静态方法）.
         *
         * @param listener 轮询监听器实例
         */
        static void releaseFromListener(PollListener listener) {
            // Static entry point so stopPolling uses the same release path as the check callbacks.
            listener.releaseResources();
        }

        /**
         * 释放监听器资源.
         * <p>
         * 执行资源清理和状态更新，触发下次轮询调度.
         * <p>
         * 操作流程：
         * <ol>
         *   <li>清除MessagingController监听器</li>
         *   <li>保存最后检查时间</li>
         *   <li>安排下次轮询任务</li>
         *   <li>释放WakeLock</li>
         *   <li>清除PollListener引用</li>
         *   <li>重置轮询状态</li>
         * </ol>
         */
        private void releaseResources() {
            // All steps share one try, so an exception in an earlier step skips the rest,
            // including the wake-lock release and the clearing of the shared fields.
            try {
                MessagingController.getInstance(MXMail.app).setCheckMailListener(null);
                MailWorkManager.saveLastCheckEnd(MXMail.app);
                // checkMailFinished and checkMailFailed both come here, so the next poll is
                // requested after a failed check as well as a successful one.
                MailWorkManager.reschedulePoll(MXMail.app, null);
                MXLog.log("mxmail",
                        "[PollWorkManager] [PollListener] [release] 已保存lastCheckEnd并触发下一次轮询调度");
                
                // 释放WakeLock
                releaseWakeLock();
                
                // 清除引用
                PollWorkManager.setPollListener(null);
                // Unlike the catch in executeStartPoll, these writes do not check that the stored
                // listener is this instance.
                PollWorkManager.setPolling(false);
                
                MXLog.log("mxmail",
                        "[PollWorkManager] [PollListener] [release] 轮询资源已释放");
            } catch (Exception e) {
                MXLog.log("mxmail",
                        "[PollWorkManager] [PollListener] [release] 释放资源失败", e);
            }
        }

        /**
         * 获取WakeLock.
         * <p>
         * 获取CPU唤醒锁，防止设备进入休眠模式，确保邮件检查能够完成.
         * <p>
         * 注意事项：
         * - 使用同步方法保证线程安全
         * - 超时时间设置为10分钟（600000ms）
         * - 如已持有WakeLock，获取新锁后释放旧的WakeLock
         */
        public synchronized void acquireWakeLock() {
            // The new lock is acquired before the old one is released, so a repeated
            // checkMailStarted leaves no gap with no lock held. synchronized keeps this swap from
            // interleaving with releaseWakeLock.
            WakeLockManager.WakeLock oldWakeLock = wakeLock;
            wakeLock = WakeLockManager.getInstance(MXMail.app)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PollWorkManager wakeLockAcquire");
            wakeLock.setReferenceCounted(false);
            // The 600000 ms (10 minute) timeout limits how long the device stays awake if no
            // finish or failure callback arrives to release the lock.
            wakeLock.acquire(600000L);
            
            if(oldWakeLock != null){
                oldWakeLock.release();
            }
        }
        
        /**
         * 检查邮件失败回调.
         * <p>
         * 记录错误信息并释放资源.
         *
         * @param context 应用上下文
         * @param account 邮件账户
         * @param reason 失败原因
         */
        @Override
        public void checkMailFailed(Context context, Account account, String reason) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [PollListener] [checkMailFailed] 邮件检查失败: {}", reason);
            releaseResources();
        }

        /**
         * 检查邮件完成回调.
         * <p>
         * 记录完成信息并释放资源.
         *
         * @param context 应用上下文
         * @param account 邮件账户
         */
        @Override
        public void checkMailFinished(Context context, Account account) {
            // account may be null here, so the log checks it before calling getDescription.
            MXLog.log("mxmail",
                    "[PollWorkManager] [PollListener] [checkMailFinished] 邮件检查完成, account: {}",
                    account != null ? account.getDescription() : "null");
            releaseResources();
        }

        /**
         * 检查邮件开始回调.
         * <p>
         * 清空统计数据并获取WakeLock，防止设备在邮件检查过程中进入休眠.
         *
         * @param context 应用上下文
         * @param account 邮件账户
         */
        @Override
        public void checkMailStarted(Context context, Account account) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [PollListener] [checkMailStarted] 邮件检查开始");
            // Counts restart at each check start, so the totals cover only the current check.
            accountMessageCounts.clear();
            acquireWakeLock();
        }

        /**
         * 释放WakeLock.
         * <p>
         * 释放CPU唤醒锁，允许设备进入休眠模式.
         * 释放后会将wakeLock置为null.
         */
        public synchronized void releaseWakeLock() {
            // wakeLock is null after a release, so a second call, such as a stop after a finish,
            // does nothing.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        /**
         * 邮箱同步完成回调.
         * <p>
         * 统计新邮件数量.
         *
         * @param account 邮件账户
         * @param folderServerId 文件夹服务器ID
         * @param fetchFromServer 是否从服务器获取
         * @param numOldMessages 旧邮件数量
         * @param numNewMessages 新邮件数量
         */
        @Override
        public void synchronizeMailboxFinished(Account account, String folderServerId,
                boolean fetchFromServer, int numOldMessages, int numNewMessages) {
            MXLog.log("mxmail",
                    "[PollWorkManager] [PollListener] [synchronizeMailboxFinished] 邮箱同步完成: {}, 新消息数: {}",
                    folderServerId, numNewMessages);

            // Accounts with new-mail notification turned off are not counted at all.
            if (account.isNotifyNewMail()) {
                Integer messageCount = accountMessageCounts.get(account.getUuid());
                if (messageCount == null) {
                    messageCount = 0;
                }
                // Folder results add up per account. For example, two folders reporting 3 and 2
                // new messages leave 5 under that account's UUID.
                messageCount += numNewMessages;
                accountMessageCounts.put(account.getUuid(), messageCount);
            }
        }
    }
}
