package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

public abstract class MessageViewBase extends ConversationMessageItemBase {

    /**
     * Secret messages go through destroySyncAfterMarkRead, passing the file id as a string, only
     * when isNotDelSecretMsgByLocal() is true; every other message is just marked read.
     */
    protected void markReadMessage(Context context, ConversationMessage comMsg) {
        if (!comMsg.isSecretChat()) {
            MessageReadMarker.getInstance().markRead(context, comMsg, isMutiUser(), comMsg.isSecretChat(), isOCUConversation());
        } else {
            if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(context, comMsg, String.valueOf(comMsg.getFile_id()), isMutiUser(), comMsg.isSecretChat(), isOCUConversation());
            } else {
                MessageReadMarker.getInstance().markRead(context, comMsg, isMutiUser(), comMsg.isSecretChat(), isOCUConversation());
            }
        }
    }

    protected void setPadding(ConversationMessage comMsg, View area) {
        // Only rich_message gets padding in pixels; other plugin keys, or a null key, leave the
        // existing padding unchanged.
        if ("rich_message".equals(comMsg.getPluginKey())) {
            area.setPadding(40, 4, 24, 4);
        }
    }
}
