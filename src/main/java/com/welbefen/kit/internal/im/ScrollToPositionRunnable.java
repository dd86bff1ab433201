/*
 * Runs on the UI thread and scrolls the message list to the requested position, or to the end when
 * that position is outside the adapter.
 */
package com.welbefen.kit.internal.im;

class ScrollToPositionRunnable
implements Runnable {
    final ScrollToPositionTask task;

    ScrollToPositionRunnable(ScrollToPositionTask scrollToPositionTask) {
        this.task = scrollToPositionTask;
    }

    @Override
    public void run() {
        // Valid positions run from 0 to getCount() - 1; for example -1, or 12 when there are 12
        // rows, selects messageList2.size() instead.
        if (this.task.position >= 0 && this.task.position < this.task.activity.messageAdapter.getCount()) {
            this.task.activity.messageListView.setSelection(this.task.position);
        } else {
            this.task.activity.messageListView.setSelection(this.task.activity.messageList2.size());
        }
    }
}
