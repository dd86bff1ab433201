/*
 * Callback for fetching a service-account conversation in multi-select mode. On success it adds
 * the conversation to the shared selection and refreshes the search screen on the main thread;
 * failures get the base handling.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class SearchOcuCallback extends WBViewCallBack {

    final ConversationSelecterSearchActivity activity;

    SearchOcuCallback(final ConversationSelecterSearchActivity activity, Context context, final boolean showDialog, final String title, final String message) {
        super(context, showDialog, title, message);
        this.activity = activity;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        Conversation conversation = (Conversation) result;
        if (conversation != null) {
            // The add happens on the callback's own thread; only the refresh is posted to the main
            // thread.
            ConversationSelecterActivity.selectedConversations.add(conversation);
            ThreadHelper.runOnMain(() -> activity.refreshSelectedState());
        }
    }

}
