/*
 * Keeps one process-wide overlay window at the bottom of the screen that reports an outgoing mail
 * as sending, failed, cancelled or sent. Each public show or update call first records the status
 * and its arguments in fields, registers a foreground/background listener once, and then builds or
 * updates the window on the main thread, posting there when called from another thread. Going to
 * the background removes the window but keeps the saved state, and coming back to the foreground
 * replays the matching show call from those fields through resumeDisplay. Failure, cancel and
 * success views schedule a removal five seconds later, and dismissDialog also clears the saved
 * state. The success view is drawn only when FloatWindowManager calls back handleOverLaySuccess on
 * a SendStatusOverlayListener, which reaches this class through the package-private static
 * bridges.
 */
package com.welbefen.kit.mail;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ForegroundTracker;
import unnamed.AttachmentPermissionChecker;

/**
 * 发件进度悬浮窗（全局）。
 *
 * 注意：该类是全局悬浮窗管理器，所有 UI 操作会切到主线程执行。
 */
public class MailSendStatusWindowManager {

    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile MailSendStatusWindowManager instance;

    private MailSendStatusWindowManager() {
    }

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static MailSendStatusWindowManager getInstance() {
        if (null == instance) {
            synchronized (MailSendStatusWindowManager.class) {
                if (null == instance) {
                    instance = new MailSendStatusWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Root of the attached overlay, set by showDialog and nulled by hideDialog after removal, so
     * "non-null and dialogShowing" means a window is on screen.
     */
    private View dialogView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * These child views are rebound by createDialogView on every new inflate and keep pointing at
     * the last view after it is removed, which is why the show helpers also check dialogView.
     */
    private TextView sendingText;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView failureTipText;
    private ImageView statusImage;
    private TextView cancelText;
    private RelativeLayout titleLayout;

    /**
     * Main-looper handler created by showDialog once a window is added; until then
     * scheduleDelayedDismiss does nothing.
     */
    private Handler handler;
    private Runnable dismissRunnable;

    /**
     * True only between a successful addView and the matching removeView; other classes read it
     * through getDialogShowing.
     */
    private boolean dialogShowing = false;
    /**
     * Set only after addListener succeeds, so a failed registration is tried again on the next
     * public call.
     */
    private boolean foregroundListenerRegistered = false;
    private String currentMessageId;
    /**
     * START means nothing to restore. The other values drive resumeDisplay, the swipe-to-close
     * check and the delayed dismiss.
     */
    private MXMail.SEND_MAIL_STATUS sendStatus = MXMail.SEND_MAIL_STATUS.START;
    /**
     * Set by the cancel click so that progress reports arriving after it are dropped; every public
     * show call and hideDialog(true) clear it again.
     */
    private boolean userCancelled = false;
    /** 用于在应用切回前台时恢复显示 */
    private String sendMessageId;
    /**
     * Together with sendMessageId these hold the last call's arguments for resumeDisplay.
     * saveSendArgs overwrites all of them at once, so any argument a call does not pass becomes
     * null or 0.
     */
    private MessageCompose.Action sendAction;
    private Message sendMessage;
    private List<MailContact> recipients;
    private int errorCode;
    private String errorMessage;
    private String errorDetail;
    private long sendTime;
    private int progressPercent = 0;

    /** 失败提示的最短刷新间隔（毫秒） */
    private static final long FAILURE_UPDATE_INTERVAL_MS = 1000;
    /**
     * Time of the last failure actually drawn. Example: a failure drawn at 10,000 ms blocks one at
     * 10,600 ms (600 is not above 1000), but one at 11,200 ms is drawn.
     */
    private long lastFailureTime = 0;

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * Starts a new send display: status START, cancel flag cleared, arguments saved with percent
     * 0. Because resumeDisplay ignores START, a start recorded while in the background is not
     * replayed; the window appears with the next updateProgress instead.
     */
    public void showSendStart(final Context context, final String messageId, final MessageCompose.Action action){
        MXLog.log("mxmail", "[MailSendStatusWindowManager][showSendStart] messageId: {}", messageId);
        sendStatus = MXMail.SEND_MAIL_STATUS.START;
        userCancelled = false;
        currentMessageId = messageId;
            // Saves percent 0, which is why resumeDisplay reads progressPercent before calling
            // back into this method.
            saveSendArgs(messageId, action, null, null, 0, null, null, 0, 0L);
        ensureForegroundListener(context);
        // In the background only the state above is kept; the listener registered just before
        // brings the window back later.
        if (!isAppForeground()) {
            // 退到后台时不显示，应用切回前台时再恢复
            return;
        }
        // Window views may only be touched on the main thread; the posted branch runs the same two
        // steps later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // showDialog returns early if a window is already up, so a second start keeps the
            // existing view and only redraws it at 0%.
            showDialog(context, messageId, 0, 0, action,null, null,null, null,0);
            showSendingProgress(context, 0, action);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, messageId, 0, 0, action,null, null,null, null,0);
                    showSendingProgress(context, 0, action);
                }
            });
        }
    }

    public void updateProgress(final Context context, final String messageId, final MessageCompose.Action action, final int percent){
        MXLog.log("mxmail", "[MailSendStatusWindowManager][updateProgress] messageId: {}, percent: {}", messageId, percent);
        // Locked on the same monitor as the cancel click, so a report racing a click either lands
        // before it or sees CANCEL and is dropped.
        synchronized (this) {
            // CANCEL may come from the click or from showSendCanceled; either way, later progress
            // must not turn it back into SENDING.
            if (sendStatus == MXMail.SEND_MAIL_STATUS.CANCEL) {
                return;
            }
            if (userCancelled) {
                // 用户取消发送，忽略后续进度更新
                return;
            }
            sendStatus = MXMail.SEND_MAIL_STATUS.SENDING;
            currentMessageId = messageId;

            progressPercent = percent;
            saveSendArgs(messageId, action, null, null, 0, null, null, percent, 0L);
        }

        ensureForegroundListener(context);
        if (!isAppForeground()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // When no window is up yet, for example on the first report, this only creates the
            // view; the percentage is drawn from the next report onward.
            if (!dialogShowing) {
                showDialog(context, messageId, percent, 0, action,null, null,null, null,0);
            }else{
                showSendingProgress(context, percent, action);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because a cancel click can run between
                    // this post and its execution.
                    if (sendStatus == MXMail.SEND_MAIL_STATUS.CANCEL) {
                        return;
                    }
                    if (!dialogShowing) {
                        showDialog(context, messageId, percent, 0, action,null, null,null, null,0);
                    }else{
                        showSendingProgress(context, percent, action);
                    }
                }
            });
        }
    }

    /**
     * Records FAIL with the error details, then draws at most once per FAILURE_UPDATE_INTERVAL_MS.
     */
    public void showSendFailed(final Context context, final String messageId, final MessageCompose.Action action, final int errorCode, final String errorMessage, final String detailsMessage, final List<MailContact> recipients, final long sendTime){
        MXLog.log("mxmail", "[MailSendStatusWindowManager][showSendFailed] messageId: {}, errorCode: {}", messageId, errorCode);
        sendStatus = MXMail.SEND_MAIL_STATUS.FAIL;
        userCancelled = false;
        saveSendArgs(messageId, action, null, recipients, errorCode, errorMessage, detailsMessage, 0, sendTime);
        ensureForegroundListener(context);
        if (!isAppForeground()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A call skipped here has already saved its details above, so resumeDisplay can still draw
        // them later; it also schedules no dismiss.
        if (currentTime - lastFailureTime > FAILURE_UPDATE_INTERVAL_MS) {
            lastFailureTime = currentTime;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (!dialogShowing) {
                    showDialog(context, messageId,0, errorCode, action,null, recipients,errorMessage, detailsMessage, sendTime);
                }
                showFailureLayout(context);

                // Example: errorCode 42 shows the failure text followed by " - 42"; errorCode 0
                // shows the failure text alone.
                if (percentText != null) {
                    if (errorCode != 0) {
                        String str = context.getResources().getString(R.string.mx_mail_send_failure) + " - " + String.valueOf(errorCode);
                        percentText.setText(str);
                    } else {
                        percentText.setText(context.getResources().getString(R.string.mx_mail_send_failure));
                    }

                }
                // Five seconds later the window closes, provided the status is still a final one.
                scheduleDelayedDismiss();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (!dialogShowing) {
                            showDialog(context, messageId,0, errorCode, action,null, recipients,errorMessage, detailsMessage, sendTime);
                        }
                        showFailureLayout(context);

                        if (percentText != null) {
                            if (errorCode != 0) {
                                String str = context.getResources().getString(R.string.mx_mail_send_failure) + " - " + String.valueOf(errorCode);
                                percentText.setText(str);
                            } else {
                                percentText.setText(context.getResources().getString(R.string.mx_mail_send_failure));
                            }

                        }
                        scheduleDelayedDismiss();
                    }
                });
            }
        }
    }

    /**
     * Like showSendFailed but without throttling. showDialog always gets the fixed code 300110,
     * while the saved errorCode is the argument, which resumeDisplay passes back in.
     */
    public void showSendCanceled(final Context context, final String messageId, final MessageCompose.Action action, final int errorCode, final String errorMessage, final List<MailContact> recipients, final long sendTime){
        MXLog.log("mxmail", "[MailSendStatusWindowManager][showSendCanceled] messageId: {}", messageId);
        sendStatus = MXMail.SEND_MAIL_STATUS.CANCEL;
        userCancelled = false;
        saveSendArgs(messageId, action, null, recipients, errorCode, errorMessage, null, 0, sendTime);
        ensureForegroundListener(context);
        if (!isAppForeground()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!dialogShowing) {
                showDialog(context, messageId,0, 300110, action,null, null,errorMessage, null, sendTime);
            }
            // percentText is made visible with whatever text it last had, since this path sets
            // none.
            showFailureLayout(context);
            scheduleDelayedDismiss();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (!dialogShowing) {
                        showDialog(context, messageId,0, 300110, action,null, null,errorMessage, null, sendTime);
                    }
                    showFailureLayout(context);
                    scheduleDelayedDismiss();
                }
            });
        }
    }

    /**
     * Records SUCCEED with the sent message and "-" as error text; drawing is left to the
     * FloatWindowManager callback.
     */
    public void showSendFinished(final Context context, final String messageId, final MessageCompose.Action action, final Message message, final List<MailContact> recipients, final long sendTime){
        MXLog.log("mxmail", "[MailSendStatusWindowManager][showSendFinished] messageId: {}", messageId);
        sendStatus = MXMail.SEND_MAIL_STATUS.SUCCEED;
        userCancelled = false;
        saveSendArgs(messageId, action, message, recipients, 0, "-", null, 0, sendTime);
        ensureForegroundListener(context);
        if (!isAppForeground()) {
            return;
        }
        // The same action is passed both as the layout action and as succeedAction, which picks
        // the forwarding or plain success view.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new SendStatusOverlayListener(this, context, action, message, recipients, sendTime, action));
    }

    /**
     * Closes the window and, through hideDialog(true), clears all saved state, so resumeDisplay
     * has nothing left to restore.
     */
    public void dismissDialog(){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideDialog(true);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideDialog(true);
                }
            });
        }
    }

    /**
     * Package-private static bridges that let SendStatusOverlayListener and OverlaySuccessRunnable
     * reach the private display methods.
     */
    static boolean getDialogShowing(MailSendStatusWindowManager manager) {
        return manager.dialogShowing;
    }

    static void showDialogFor(MailSendStatusWindowManager manager,
                              Context context,
                              String messageId,
                              int percent,
                              int errorCode,
                              MessageCompose.Action action,
                              Message message,
                              List<MailContact> recipients,
                              String errorMessage,
                              String detailsMessage,
                              long sendTime) {
        manager.showDialog(context, messageId, percent, errorCode, action, message, recipients, errorMessage, detailsMessage, sendTime);
    }

    static void showSucceedViewFor(MailSendStatusWindowManager manager, Context context, MessageCompose.Action action) {
        manager.showSucceedView(context, action);
    }

    static void scheduleDismissFor(MailSendStatusWindowManager manager) {
        manager.scheduleDelayedDismiss();
    }

    /**
     * 关闭发送状态框
     */
    private void hideDialog(boolean resetSendState){
        // The removal runs only when a window is believed attached. removeView failures are
        // logged, and the fields are still cleared so the next showDialog builds a fresh view.
        if (null != windowManager && null != dialogView && dialogShowing) {
            try {
                windowManager.removeView(dialogView);
            }catch (Exception e){
                MXLog.log("mxmail", "[MailSendStatusWindowManager][hideDialog] error: {}", e.getMessage());
            }
            dialogView = null;
            dialogShowing = false;
        }
        // Drops any pending delayed dismiss so that it cannot fire later against state saved by a
        // newer call.
        cancelScheduledDismiss();
        // The background path passes false, keeping status and saved arguments for resumeDisplay;
        // only an explicit dismiss wipes them.
        if (resetSendState) {
            sendStatus = MXMail.SEND_MAIL_STATUS.START;
            currentMessageId = null;
            userCancelled = false;
            resetSendState();
        }
    }

    /**
     * Registers with ForegroundTracker once for the whole process. The application context is cast
     * to Application, and if that or the registration throws, the error is logged and the next
     * call tries again.
     */
    private void ensureForegroundListener(Context context) {
        if (foregroundListenerRegistered) {
            return;
        }
        try {
            ForegroundTracker.getInstance((Application) context.getApplicationContext())
                    .addListener(new MXKit.MXForegroundListener() {
                        @Override
                        public void onBecameForeground(Context foregroundContext) {
                            // Coming back redraws whatever status was saved.
                            resumeDisplay(foregroundContext);
                        }

                        @Override
                        public void onBecameBackground(Context backgroundContext) {
                            // Going away removes the window but keeps the saved state.
                            hideDialogOnMainThread();
                        }
                    });
            foregroundListenerRegistered = true;
        } catch (Exception e) {
            MXLog.log("mxmail", "[MailSendStatusWindowManager][ensureForegroundListener] error: {}", e.getMessage());
        }
    }

    /**
     * Replays the public call that matches the saved status. START means either nothing was ever
     * shown or the state was cleared by dismissDialog.
     */
    private void resumeDisplay(Context context) {
        if (sendStatus == MXMail.SEND_MAIL_STATUS.START) {
            return;
        }
        // With no context given, MXMail.app is used, and nothing is drawn if that is null as well.
        Context appContext = context != null ? context.getApplicationContext() : MXMail.app;
        if (appContext == null) {
            return;
        }
        switch (sendStatus) {
            case SENDING: {
                // showSendStart 会清零已保存的进度，需先取出
                int percent = progressPercent;
                showSendStart(appContext, sendMessageId, sendAction);
                // A percent of 0 needs no second call, since the start has already drawn 0%.
                if (percent > 0) {
                    updateProgress(appContext, sendMessageId, sendAction, percent);
                }
                break;
            }
            case FAIL:
                // This goes through the one-second throttle again, so a return within a second of
                // the last failure draw shows nothing.
                showSendFailed(appContext, sendMessageId, sendAction, errorCode, errorMessage, errorDetail, recipients, sendTime);
                break;
            case CANCEL:
                showSendCanceled(appContext, sendMessageId, sendAction, errorCode, errorMessage, recipients, sendTime);
                break;
            case SUCCEED:
                // Success again goes through FloatWindowManager before it is drawn.
                showSendFinished(appContext, sendMessageId, sendAction, sendMessage, recipients, sendTime);
                break;
            default:
                break;
        }
    }

    /**
     * hideDialog(false) removes the window and cancels the pending dismiss, while status and saved
     * arguments stay for the next resume.
     */
    private void hideDialogOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideDialog(false);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideDialog(false);
                }
            });
        }
    }

    /**
     * If the foreground state cannot be read, the call counts as foreground, so the window is
     * still shown.
     */
    private boolean isAppForeground() {
        try {
            return MXKit.getInstance().isForeground();
        } catch (Exception e) {
            return true;
        }
    }

    private void saveSendArgs(String messageId,
                              MessageCompose.Action action,
                              Message message,
                              List<MailContact> recipients,
                              int errorCode,
                              String errorMessage,
                              String detailsMessage,
                              int percent,
                              long sendTime){
        sendMessageId = messageId;
        sendAction = action;
        sendMessage = message;
        this.recipients = recipients;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = detailsMessage;
        this.sendTime = sendTime;
        progressPercent = percent;
    }

    /**
     * Safe to call before any window was shown; both fields are null then.
     */
    private void cancelScheduledDismiss() {
        if (null != handler && null != dismissRunnable) {
            handler.removeCallbacks(dismissRunnable);
        }
    }

    /**
     *  显示发送状态框
     */
    private void  showDialog(final Context context,
                             final String messageId,
                             final int percent,
                             final int errorCode,
                             final MessageCompose.Action action,
                             final Message message,
                             final List<MailContact> recipients,
                             final String errorMessage,
                             final String detailsMessage,
                             final long sendTime){
        // A window already on screen is reused, and the callers then update its views instead.
        if (this.dialogShowing && null != dialogView) {
            return;
        }
        try {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Full width and content height. Not focusable and not touch-modal, so the keyboard
            // and touches outside the window stay with the app below. TYPE_APPLICATION_OVERLAY
            // needs overlay permission; if it is missing, addView throws and is logged here,
            // leaving dialogShowing false.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // verticalMargin is a fraction of the container height. Example: on a 2000 px tall
            // screen the window sits 160 px above the bottom edge.
            layoutParams.verticalMargin = 0.08f;
            layoutParams.horizontalMargin = 0f;

            dialogView = createDialogView(context, messageId, action, sendTime);
            windowManager.addView(dialogView, layoutParams);
            dialogShowing = true;
            // Created only after addView succeeds, so the delayed dismiss is available only when a
            // window has really been added.
            handler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            MXLog.log("mxmail", "[MailSendStatusWindowManager][showDialog] error: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout, binds the child view fields, and wires the cancel click and the
     * swipe-to-close gesture.
     */
    private View createDialogView(final Context context, final String messageId, final MessageCompose.Action action, final long sendTime) {
        View view = View.inflate(context, R.layout.mx_mail_send_dialog,null);
        sendingText = (TextView) view.findViewById(R.id.tv_mail_sending);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        percentText = (TextView) view.findViewById(R.id.tv_mail_send_dialog_percent);
        failureTipText = (TextView) view.findViewById(R.id.tv_mail_send_failure_tip);
        statusImage = (ImageView) view.findViewById(R.id.iv_mail_send_status);
        cancelText = (TextView) view.findViewById(R.id.tv_mai_send_dialog_cancel);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_mail_send_dialog_title);

        if (null != cancelText) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MXLog.log("mxmail", "[MailSendStatusWindowManager][onClick] message send canceled");
                    // 正在发送中，移除发送数据监听，代表此次发送停止
                    MXMail.getInstance().setSendStreamDataListener(null);
                    // Locked with updateProgress so that a report on another thread cannot set
                    // SENDING between these two writes.
                    synchronized (MailSendStatusWindowManager.this) {
                        userCancelled = true;
                        sendStatus = MXMail.SEND_MAIL_STATUS.CANCEL;
                    }
                    // Copied before dismissDialog, which nulls currentMessageId through
                    // hideDialog(true).
                    String cancelMessageId = currentMessageId;
                    MessageCompose.Action currentAction = action;
                    if (!TextUtils.isEmpty(cancelMessageId)) {
                        AttachmentPermissionChecker.getInstance(MXMail.app).setState(currentMessageId,"1");
                    }
                    // The click runs on the main thread, so dismissDialog removes the window and
                    // clears the state at once. showSendCanceled then builds a fresh window in the
                    // cancelled state, with no recipients and sendTime 0.
                    dismissDialog();
                    showSendCanceled(context, cancelMessageId, currentAction, 300110, context.getResources().getString(R.string.mx_mail_send_error_message_110), null, 0);
                    // cancelSending runs on the global thread pool rather than in the click
                    // handler on the main thread.
                    ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {
                        @Override
                        public void run() {
                            MessagingController.getInstance(MXMail.app).cancelSending();
                        }
                    });
                }
            });
        }

        // A release more than 20 px from the press on either axis closes the window, but only in a
        // final state; taps and swipes during sending do nothing. Example: down at (100,50) and up
        // at (130,55) gives dx 30 > 20. Returning true consumes every event, so ACTION_UP is
        // delivered after ACTION_DOWN.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float positionX = 0;
            private float positionY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        positionX = event.getX();
                        positionY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float x = event.getX() - positionX;
                        float y = event.getY() - positionY;
                        if (Math.abs(y) > 20 || Math.abs(x) > 20) {
                            MXMail.SEND_MAIL_STATUS status = sendStatus;
                            if (status == MXMail.SEND_MAIL_STATUS.SUCCEED
                                    || status == MXMail.SEND_MAIL_STATUS.FAIL
                                    || status == MXMail.SEND_MAIL_STATUS.CANCEL) {
                                dismissDialog();
                            }
                        }
                        positionX = 0;
                        positionY = 0;
                        break;
                    default: break;
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Clears every field that saveSendArgs writes, back to null or 0.
     */
    private void resetSendState() {
        sendMessageId = null;
        sendAction = null;
        sendMessage = null;
        recipients = null;
        errorCode = 0;
        errorMessage = null;
        errorDetail = null;
        sendTime = 0;
        progressPercent = 0;
    }

    /**
     * 失败或取消时显示失败界面
     * @param context 上下文
     */
    private void showFailureLayout(Context context) {
        // INVISIBLE rather than GONE keeps the progress bar's space, so the layout does not shift
        // when switching to the failure look.
        if (null != dialogView && null != progressBar && null != percentText) {
            progressBar.setVisibility(View.INVISIBLE);
            percentText.setVisibility(View.VISIBLE);
            if (sendingText != null) {
                sendingText.setVisibility(View.GONE);
            }
            if (statusImage != null) {
                statusImage.setVisibility(View.VISIBLE);
            }
            if (failureTipText != null) {
                failureTipText.setVisibility(View.VISIBLE);
            }
            if (cancelText != null) {
                cancelText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示发送中的进度
     * @param context 上下文
     */
    private void showSendingProgress(Context context, int percent, MessageCompose.Action action) {
        // Chooses between a percentage bar and a plain "sending" text according to
        // MXMail.showSendProgressbar().
        if (null != dialogView && null != progressBar && null != sendingText && null != percentText) {
            boolean isShow = MXMail.getInstance().showSendProgressbar();
            if(isShow){
                // 显示百分比
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
                sendingText.setVisibility(View.GONE);
                percentText.setVisibility(View.VISIBLE);
                // Reset to opaque black because showSucceedView may have recoloured this same view
                // when a new send starts while the window is still up.
                percentText.setTextColor(0xff000000);
                // The resource string is formatted with the percent value and "%" is appended
                // after it.
                percentText.setText(String.format(context.getString(R.string.mx_mail_send_message_percent), percent) +"%");
            }else {
                // 不显示百分比 显示 “发送中...”
                progressBar.setVisibility(View.GONE);
                sendingText.setVisibility(View.VISIBLE);
                sendingText.setText(context.getString(R.string.mx_mail_compose_mail_sending));
                percentText.setVisibility(View.GONE);
            }
            if (statusImage != null) {
                statusImage.setVisibility(View.GONE);
            }
            if (failureTipText != null) {
                failureTipText.setVisibility(View.GONE);
            }
            if (cancelText != null) {
                // Sends with FORWARD_BY_SERVER get no cancel control.
                cancelText.setVisibility(action == MessageCompose.Action.FORWARD_BY_SERVER
                        ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 显示成功的布局
     * @param context 上下文
     */
    private void showSucceedView(Context context, MessageCompose.Action action) {
        // FORWARD_BY_SERVER gets the forwarding icon and texts; every other action gets the
        // success text and colour.
        if (null != dialogView && null != progressBar && null != percentText) {
            if (action == MessageCompose.Action.FORWARD_BY_SERVER){
                progressBar.setVisibility(View.INVISIBLE);
                cancelText.setVisibility(View.INVISIBLE);
                failureTipText.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                if (statusImage != null) {
                    statusImage.setVisibility(View.VISIBLE);
                }
                statusImage.setImageResource(R.drawable.mx_icon_mail_send_forwarding);
                failureTipText.setText(context.getString(R.string.mx_mail_forward_dialog_detail));
                percentText.setText(context.getString(R.string.mx_mail_forward_dialog_loading));
                percentText.setTextColor(context.getResources().getColor(R.color.mx_mail_attr_forwarding_dialog_text_color));
            }else{
                progressBar.setVisibility(View.INVISIBLE);
                if (sendingText != null) {
                    sendingText.setVisibility(View.GONE);
                }
                if (percentText != null) {
                    percentText.setVisibility(View.VISIBLE);
                    percentText.setText(context.getString(R.string.mx_mail_send_succeed));
                    percentText.setTextColor(context.getResources().getColor(R.color.mx_mail_send_dialog_succeed_tip_text_color));
                }
                if (statusImage != null) {
                    statusImage.setVisibility(View.VISIBLE);
                }
                if (failureTipText != null) {
                    failureTipText.setVisibility(View.GONE);
                }
                if (cancelText != null) {
                    cancelText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing until a window has been shown once. Otherwise it replaces any pending dismiss
     * with a new one five seconds out. The runnable closes the window only if the status is still
     * final, so a failure at t=0 followed by showSendStart at t=3s leaves START in place and the
     * window stays.
     */
    private void scheduleDelayedDismiss() {
        if (null == handler) {
            return;
        }
        cancelScheduledDismiss();
        dismissRunnable = new Runnable() {
            public void run() {
                MXLog.log("mxmail", "[MailSendStatusWindowManager][delayDismissDialog] dismiss dialog");
                if (sendStatus == MXMail.SEND_MAIL_STATUS.FAIL
                        || sendStatus == MXMail.SEND_MAIL_STATUS.CANCEL
                        || sendStatus == MXMail.SEND_MAIL_STATUS.SUCCEED) {
                    dismissDialog();
                }
            }
        };

        handler.postDelayed(dismissRunnable, 5000);
    }
}
