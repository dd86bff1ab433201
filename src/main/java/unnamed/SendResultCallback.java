/*
 * Reports the result of forwarding a file message from ChatFileAdapter, reaching the context
 * through ChatFileAdapter.getContext. Both success paths show the completion toast, send a
 * broadcast limited to the app signature permission, mark ChatSettings dirty and finish the host.
 * A send failure only shows the error text.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * 创建会话发送消息结果回调
 */
class SendResultCallback implements ConversationMessageSender.MessageActionListener {
    private final ChatFileAdapter mAdapter;

    SendResultCallback(ChatFileAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void onMessageReplySuccess(Conversation conversation, ConversationMessage receivedMessage) {
        WBSysUtils.shortToast(ChatFileAdapter.getContext(mAdapter), R.string.mx_message_create_complete_toast_text);
        // Reply success broadcasts the message refresh action with no extras.
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        ChatFileAdapter.getContext(mAdapter).sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        ChatSettings.getInstance().markDirty();
        // Finishing is skipped when the adapter's context is not an Activity.
        if (ChatFileAdapter.getContext(mAdapter) instanceof Activity) ((Activity) ChatFileAdapter.getContext(mAdapter)).finish();
    }

    @Override
    public void onMessageSendFail(MXError error) {
        WBSysUtils.shortToast(ChatFileAdapter.getContext(mAdapter), error.getMessage());
    }

    @Override
    public void onNewConversationSuccess(Conversation newConversation) {
        WBSysUtils.shortToast(ChatFileAdapter.getContext(mAdapter), R.string.mx_message_create_complete_toast_text);
        // A new conversation uses a separate action, with the force extra set to true and the new
        // conversation attached as updatedConversation.
        Intent i = new Intent("com.welbefen.action.create.conversation.message.refresh");
        i.putExtra("com.welbefen.action.message.refresh.force", true);
        i.putExtra("updatedConversation", newConversation);
        ChatFileAdapter.getContext(mAdapter).sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
        ChatSettings.getInstance().markDirty();
        if (ChatFileAdapter.getContext(mAdapter) instanceof Activity)
            ((Activity) ChatFileAdapter.getContext(mAdapter)).finish();
    }
}
