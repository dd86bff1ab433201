/*
 * Timer task that, under the activity's shared lock, posts a DelayedScrollRunnable to the UI
 * thread to redraw one message and adjust the list's scroll.
 */
package com.welbefen.kit.internal.im;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.TimerTask;

class DelayedScrollTask
extends TimerTask {
    final ConversationActivity activity;
    final ConversationMessage message;

    DelayedScrollTask(ConversationActivity conversationActivity, ConversationMessage conversationMessage) {
        this.activity = conversationActivity;
        this.message = conversationMessage;
    }

    @Override
    public void run() {
        // The lock covers only the posting; the runnable itself runs later on the UI thread,
        // outside it.
        synchronized (ConversationActivity.getLock(this.activity)) {
            this.activity.runOnUiThread(new DelayedScrollRunnable(this));
            return;
        }
    }
}
