/*
 * Callback for fetching a service-account conversation in single-select mode. On success it
 * returns the conversation to the search screen's caller, the same way a locally found one is
 * returned, and closes that screen.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class SearchSelectCallback extends WBViewCallBack {

    final ConversationSelecterSearchActivity activity;

    SearchSelectCallback(final ConversationSelecterSearchActivity activity, Context context, final boolean showDialog, final String title, final String message) {
        super(context, showDialog, title, message);
        this.activity = activity;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        // A null result leaves the screen open and sets no result.
        Conversation conversation = (Conversation) result;
        if (conversation != null) {
            Intent intent = new Intent();
            intent.putExtra("search_conversation_result", conversation);
            intent.putExtra("select_type", 606);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
