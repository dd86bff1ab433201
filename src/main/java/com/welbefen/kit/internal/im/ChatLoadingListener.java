/*
 * Shows and hides a loading indicator around CloudDocLinkHelper work by sending messages to the
 * activity's UI handler, so both calls are safe from any thread.
 */
package com.welbefen.kit.internal.im;

import android.os.Message;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.util.ConversationMessageHandlerType;
import com.welbefen.kit.internal.mdocs.CloudDocLinkHelper;

class ChatLoadingListener
implements CloudDocLinkHelper.LoadingListener {
    final ConversationActivity activity;

    ChatLoadingListener(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    @Override
    public void onStart() {
        // The message is obtained from the same handler it is sent to, so its target is already
        // set.
        Message message = Message.obtain(ConversationActivity.getUiHandler(this.activity));
        message.what = ConversationMessageHandlerType.TYPE_SHOW_LOADING.code;
        // arg1 carries the string resource id of the in-progress text rather than the text itself.
        message.arg1 = R.string.mx_warning_dialog_in_progress;
        ConversationActivity.getUiHandler(this.activity).sendMessage(message);
    }

    @Override
    public void onFinish() {
        // No text is needed to hide the indicator, so an empty message with only the type code is
        // sent.
        ConversationActivity.getUiHandler(this.activity).sendEmptyMessage(ConversationMessageHandlerType.TYPE_HIDE_LOADING.code);
    }
}
