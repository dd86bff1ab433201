/*
 * Carries the arguments of a successful send from showSendFinished to the moment
 * FloatWindowManager calls back handleOverLaySuccess. The callback then creates the overlay if it
 * is not already showing, draws the success view for succeedAction and schedules the five-second
 * removal. It does this directly on the main thread, or by posting an OverlaySuccessRunnable there
 * from any other thread.
 */
package com.welbefen.kit.mail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.permission.listener.AppPermissionListener;

import java.util.List;

class SendStatusOverlayListener implements AppPermissionListener {

    final MailSendStatusWindowManager manager;
    final Context context;
    final MessageCompose.Action action;
    final Message message;
    /**
     * Raw List that holds the MailContact list passed by showSendFinished; it is handed back
     * unchanged to showDialogFor.
     */
    final List recipients;
    final long sendTime;
    /**
     * Chooses between the forwarding look and the plain success look in showSucceedView.
     */
    final MessageCompose.Action succeedAction;

    SendStatusOverlayListener(
            MailSendStatusWindowManager manager,
            Context context,
            MessageCompose.Action action,
            Message message,
            List recipients,
            long sendTime,
            MessageCompose.Action succeedAction) {
        this.manager = manager;
        this.context = context;
        this.action = action;
        this.message = message;
        this.recipients = recipients;
        this.sendTime = sendTime;
        this.succeedAction = succeedAction;
    }

    @Override
    public void handleOverLaySuccess() {
        // Window views may only change on the main thread; from any other thread the same three
        // steps are posted through OverlaySuccessRunnable.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!MailSendStatusWindowManager.getDialogShowing(manager)) {
                MailSendStatusWindowManager.showDialogFor(manager, context, null,
                        0, 0,
                        this.action, this.message,
                        this.recipients, "-", null, this.sendTime);
            }
            MailSendStatusWindowManager.showSucceedViewFor(manager, context, this.succeedAction);
            MailSendStatusWindowManager.scheduleDismissFor(manager);
        } else {
            new Handler(Looper.getMainLooper()).post(new OverlaySuccessRunnable(this));
        }
    }
}
