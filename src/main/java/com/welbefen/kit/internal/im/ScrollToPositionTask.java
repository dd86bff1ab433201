/*
 * Timer task that, while holding the activity's shared lock, posts a ScrollToPositionRunnable to
 * the UI thread for the stored position.
 */
package com.welbefen.kit.internal.im;

import java.util.TimerTask;

class ScrollToPositionTask
extends TimerTask {
    final ConversationActivity activity;
    final int position;

    ScrollToPositionTask(ConversationActivity conversationActivity, int position) {
        this.activity = conversationActivity;
        this.position = position;
    }

    @Override
    public void run() {
        // Only the posting is locked; the scroll itself runs later on the UI thread.
        synchronized (ConversationActivity.getLock(this.activity)) {
            this.activity.runOnUiThread(new ScrollToPositionRunnable(this));
            return;
        }
    }
}
