/*
 * Opens the text detail screen on a double tap of a message row. It passes a
 * MessageForwardDetailParams holding the message and its id, together with the conversation id, in
 * a Bundle under MessageForwardDetailActivity's keys.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.internal.collection.CollectionTextDetailActivity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.ui.widget.DoubleClickListener;

/**
 * Touch listener of a text message row: a double tap opens the message's text on the full-screen
 * text detail screen, without its more-operations button.
 */
public class MessageTouchListener extends DoubleClickListener {

    private final Context context;
    private final ConversationMessage message;

    public MessageTouchListener(Context context, ConversationMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    protected boolean onDoubleClick(View view) {
        MessageForwardDetailParams params = new MessageForwardDetailParams();
        params.message = message;
        // The params carry the message id as a decimal string, for example 1234 becomes "1234".
        params.messageId = String.valueOf(message.getMessage_id());
        Bundle bundle = new Bundle();
        bundle.putSerializable(MessageForwardDetailActivity.COMBINE_PARAMS_KEY, params);
        bundle.putString(MessageForwardDetailActivity.COMBINE_CONVERSATION_ID_KEY, String.valueOf(message.getConversation_id()));
        // The "topView" flag goes in the same bundle as the combine keys, and
        // CollectionTextDetailActivity.start receives all of them.
        bundle.putBoolean("topView", true);
        CollectionTextDetailActivity.start(context, bundle);
        // Returns true to report the double tap as handled.
        return true;
    }
}
