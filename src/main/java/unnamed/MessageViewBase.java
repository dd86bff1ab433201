package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;
import com.welbefen.kit.ui.chat.internal.ChatController;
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

    /**
     * Binds the head of a received message row: marks the message read, places the row, keeps its
     * read countdown, and shows the sender's avatar and reply count, or in a secret chat the cover
     * and the countdown instead. The received image, video and voice holders share it.
     */
    protected void bindReceivedHead(Context context, int position, ConversationMessage message, View rootBackground,
                                    MXAvatarOrnamentImageView avatarOrnament, TextView senderName, FrameLayout secretLayout,
                                    ImageView avatarOriginView, MXVariableTextView readCountDownMarker, TextView replyCountView) {
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }
        displayLocationView(rootBackground, message);
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, readCountDownMarker));

        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
        if (sender != null) {
            if (message.isSecretChat()) {
                avatarOrnament.setVisibility(View.GONE);
                secretLayout.setVisibility(View.VISIBLE);
                avatarOriginView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
                if (!message.isUnread() && message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, readCountDownMarker);
                } else {
                    secretChatTimeStop(message, readCountDownMarker);
                }
            } else {
                secretLayout.setVisibility(View.GONE);
                avatarOrnament.setVisibility(View.VISIBLE);
                displayUserAvatar(avatarOrnament, sender.getAvatar_url(), sender.getOrnament_url(), position);
                displayReplyToCount(replyCountView, position, message);
            }
            longClickSenderUserName(context, avatarOrnament, sender, !message.isSecretChat(), senderName);
        }
    }

    /** Whether a received row is chosen for forwarding; a tap on its selection area toggles it. */
    private Boolean forwardSelected = false;

    /**
     * Binds the tail of a received message row: a long press on its content opens the message's
     * menu; then the header, the forward selection, and the receipts, which only the group creator
     * sees when owner receipts are on. The received image, video and voice holders share it.
     */
    protected void bindReceivedTail(Context context, final int position, List<ConversationMessage> messageList, View contentArea,
                                    LinearLayout descriptHeader, ImageButton forwardSelectedButton, View forwardClickView,
                                    Boolean flag, MXVariableTextView readMarker) {
        final ConversationMessage message = messageList.get(position);
        contentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });

        displayMessageDescriptHeader(descriptHeader, position, messageList);
        setSelectedView(forwardSelectedButton, forwardClickView, flag);
        forwardSelected = messageList.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        readMarker.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarker, message);
        }
    }
}
