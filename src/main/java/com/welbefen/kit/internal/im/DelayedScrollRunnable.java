package com.welbefen.kit.internal.im;

class DelayedScrollRunnable
implements Runnable {
    final DelayedScrollTask task;

    DelayedScrollRunnable(DelayedScrollTask delayedScrollTask) {
        this.task = delayedScrollTask;
    }

    /**
     * Runs on the UI thread after redrawing the message. A positive unread position wins. In
     * ascending order, it jumps to the end only while sending, on scrollToBottomOnRefresh, or on
     * clear-on-send. In descending order, it jumps to the end on clear-on-send and otherwise calls
     * scrollListToTopFromActivity(0).
     */
    @Override
    public void run() {
        ConversationActivity.updateMessageItem(this.task.activity, this.task.message);
        this.task.activity.refreshMessageList();
        int position = ConversationActivity.getUnreadCount2(this.task.activity);
        if (position > 0) {
            this.task.activity.messageListView.setSelection(position);
            ConversationActivity.setScrollState(this.task.activity, -1);
            return;
        }
        if (!ConversationActivity.isDescendingOrder(this.task.activity)) {
            if (!ConversationActivity.isSending(this.task.activity) && !this.task.activity.forceScrollToBottom) {
                if (ConversationActivity.isClearInputOnSend(this.task.activity)) {
                    this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
                }
                return;
            }
            this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
            return;
        }
        if (ConversationActivity.isClearInputOnSend(this.task.activity)) {
            this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
            return;
        }
        ConversationActivity.scrollListToTopFromActivity(this.task.activity, 0L);
    }
}
