package com.welbefen.kit.internal.im;

class DelayedScrollRunnable
implements Runnable {
    final DelayedScrollTask task;

    DelayedScrollRunnable(DelayedScrollTask delayedScrollTask) {
        this.task = delayedScrollTask;
    }

    /**
     * Runs on the UI thread after redrawing the message. A positive unread position wins. Away
     * from the bottom, it jumps to the end only while sending, on scrollToBottomOnRefresh, or on
     * clear-on-send. At the bottom, it jumps to the end on clear-on-send and otherwise calls
     * scrollListToTopFromActivity(0).
     */
    @Override
    public void run() {
        this.task.activity.updateMessageItem(this.task.message);
        this.task.activity.refreshMessageList();
        int position = this.task.activity.getUnreadCount2();
        if (position > 0) {
            this.task.activity.messageListView.setSelection(position);
            this.task.activity.setScrollState(-1);
            return;
        }
        if (!this.task.activity.isAtBottom()) {
            if (!this.task.activity.isSending() && !this.task.activity.scrollToBottomOnRefresh) {
                if (this.task.activity.isClearInputOnSend()) {
                    this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
                }
                return;
            }
            this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
            return;
        }
        if (this.task.activity.isClearInputOnSend()) {
            this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
            return;
        }
        this.task.activity.scrollListToTopFromActivity(0L);
    }
}
