/*
 * Callback that refreshes the conversation's message list when a request succeeds and ignores
 * failures.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class MessageAdapterCallBack
extends WBViewCallBack {
    final ConversationActivity activity;

    MessageAdapterCallBack(ConversationActivity conversationActivity, Context context) {
        super(context);
        this.activity = conversationActivity;
    }

    @Override
    public void failure(MXError error) {
    }

    @Override
    public void success(Object object) {
        // The adapter may not exist yet, so the refresh is skipped until it does.
        if (this.activity.messageAdapter != null) {
            this.activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
