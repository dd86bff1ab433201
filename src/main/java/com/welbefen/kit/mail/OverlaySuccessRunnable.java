/*
 * Runs on the main thread the success display for a SendStatusOverlayListener whose callback
 * arrived on another thread: it creates the window if it is absent, switches it to the success
 * view and schedules its five-second removal.
 */
package com.welbefen.kit.mail;

class OverlaySuccessRunnable implements Runnable {

    final SendStatusOverlayListener listener;

    OverlaySuccessRunnable(SendStatusOverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MailSendStatusWindowManager manager = listener.manager;
        if (!MailSendStatusWindowManager.getDialogShowing(manager)) {
            // A null message id and "-" as error text match the values showSendFinished saved.
            MailSendStatusWindowManager.showDialogFor(manager, listener.context, null,
                    0, 0,
                    listener.action, listener.message,
                    listener.recipients, "-", null, listener.sendTime);
        }
        MailSendStatusWindowManager.showSucceedViewFor(manager, listener.context,
                listener.succeedAction);
        MailSendStatusWindowManager.scheduleDismissFor(manager);
    }
}
