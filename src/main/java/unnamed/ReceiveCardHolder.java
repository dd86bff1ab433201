/*
 * Chat list row for a received card message. createCurrentView inflates the row layout and caches
 * its child views in fields, so it must run before init. init binds one message: the sender's
 * avatar and name, a card view built from the parsed body and sized from computed widths, read
 * marking, the reply count, the header, the forward toggle and the group receipt marker. Rows are
 * reused, so init clears the card area, its listener and the marker visibility on every bind
 * instead of assuming a fresh view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ReceiveCardHolder extends ReceiveCardViewHolder {
    private View itemView = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private TextView senderNameView = null;

    private ImageButton forwardButton;
    private View forwardClickView;

    private LinearLayout headerLayout = null;

    private MXVariableTextView readMarkerView;
    private MXVariableTextView readCountDownView;

    private FrameLayout cardLayout;

    private TextView replyCountView;

    private FrameLayout secretLayer;

    /**
     * Forward selection state of this row. init sets it from the message, and each tap on the
     * forward click area flips it.
     */
    private Boolean forwardFlag = false;

    private ImageView avatarOrigin;

    private long timeSlots[] = new long[3];
    private View itemRoot;

    private boolean onCardLongClick(int pos, ConversationMessage message,View v) {
        return handleLongClickEvent(v, pos, message);
    }

    /**
     * Inflates without a parent, so the root's layout_ attributes are not applied at this point.
     */
    @Override
    public View createCurrentView(Context context) {
        this.itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_card_from, null);
        itemRoot = itemView.findViewById(R.id.mx_message_root_bg);
        avatarOrnamentView = itemView.findViewById(R.id.iv_avatarOrnament);
        senderNameView = itemView.findViewById(R.id.sender_name);

        forwardButton = itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);

        headerLayout = itemView.findViewById(R.id.mx_message_descript_header);
        readMarkerView = itemView.findViewById(R.id.mx_message_read_marker);
        readCountDownView = itemView.findViewById(R.id.mx_message_from_read_marker_count_down_time);

        secretLayer = itemView.findViewById(R.id.fl_conversation_secret);
        avatarOrigin = itemView.findViewById(R.id.conversation_avatar_origin);
        cardLayout = itemView.findViewById(R.id.card_layout_area);

        replyCountView = itemView.findViewById(R.id.mx_message_reply_count);

        return this.itemView;
    }

    @Override
    public void init(Context context, int pos, List<ConversationMessage> messages, Boolean isSelect) {
        ConversationMessage message = messages.get(pos);
        // Whether this is the latest message is computed once and passed into the card config
        // below.
        boolean isLast = ChatMessageUtils.isLatestMessage(messages, message);
        displayLocationView(itemRoot, message);
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        checkNullSender(context, cachePerson, message.getSender_id(), message.getConversation_id());
        // Avatar and name are bound only for a sender found in the cache. The avatar long-press is
        // wired only when the name is non-empty, and secret chats do not show the name.
        if (cachePerson != null) {
            avatarOrnamentView.setVisibility(View.VISIBLE);
            displayUserAvatar(avatarOrnamentView,cachePerson.getAvatar_url(),cachePerson.getOrnament_url(),pos);
            String name = cachePerson.getName();
            if (name != null && !name.isEmpty()) {
                longClickSenderUserName(context,avatarOrnamentView,cachePerson,!message.isSecretChat(),senderNameView);
                if (!message.isSecretChat()) {
                    displayUserName(senderNameView, name);
                }
            }
        }
        CardMessageBody body = CardMessageParser.getInstance().parse(context, message);
        // Without a parsed body, the card, its long-click listener and the receipt are cleared and
        // the forward flag is reset; the rest of the row is not bound here, including read marking.
        if (body == null) {
            cardLayout.removeAllViews();
            cardLayout.setOnLongClickListener(null);
            forwardFlag = message.isForward();
            readMarkerView.setVisibility(View.GONE);
            return;
        }
        // Index 0 of the computed widths sets the card area's width, and index 1 goes into the
        // card config for the view factory.
        int sizes[] = ChatMessageUtils.getCardWidths(context, body);
        ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
        params.width = sizes[0];
        cardLayout.setLayoutParams(params);

        CardMessageConfig config = new CardMessageConfig(isMutiUser(), sizes[1], isLast);
        config.setAIConversationLastMessage(ChatMessageUtils.isCardInList(context, messages, message));
        config.setOriginMessage(message);
        View v = CardViewFactory.getInstance().createView(context, config, message);

        // Earlier card views are removed first because the reused row may have shown another
        // message.
        cardLayout.removeAllViews();
        cardLayout.addView(v);
        // Cards that contain a file are not marked read here. Other cards are marked through the
        // group path or the one-to-one path, depending on isMutiUser.
        if (!body.isContainFile()) {
            if (isMutiUser()) {
                markMultiConversationMessage(context, message);
            } else {
                markReadMessage(context, message);
            }
        }
        cardLayout.setOnLongClickListener( view -> onCardLongClick(pos, message, view));
        displayReplyToCount(replyCountView, pos, message);
        displayMessageDescriptHeader(headerLayout, pos,messages);

        setSelectedView(forwardButton, forwardClickView, isSelect);
        // The flag is taken from the message again on each bind. The click area then flips it,
        // updates the button and notifies mOnselectedListener.
        forwardFlag = messages.get(pos).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardFlag = !forwardFlag;
                forwardButton.setSelected(forwardFlag);
                mOnselectedListener.onSelected(forwardFlag);
            }
        });

        // Hidden by default and shown again only through displayGroupReceiptView, when isMutiUser,
        // isGroupCreator and the owner receipt setting all hold.
        readMarkerView.setVisibility(View.GONE);

        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarkerView, message);
        }


    }

    /**
     * Changes the forward button's selection only when isSelected is true; otherwise the call has
     * no effect.
     */
    @Override
    public void setImgbtnView(Boolean isSelected,Boolean isOn) {
        if (isSelected)
            forwardButton.setSelected(isOn);

    }

}
