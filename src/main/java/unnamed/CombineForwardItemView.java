/*
 * Renders one combined-forward chat message in a conversation list. createCurrentView inflates the
 * layout and caches its child views in fields. bindData then fills those views from the message at
 * a given position and wires the click and long-click handlers, so it must run after
 * createCurrentView. The forwarded flag is shared by the select-toggle listener, the static
 * isForwarded/setForwarded accessors and the message's own forward state, and setImgbtnView
 * updates how the select button looks.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class CombineForwardItemView extends MessageViewBase {

    private MXVariableTextView readMarker;
    private MXAvatarOrnamentImageView avatarOrnament;
    private MXVariableTextView senderName;
    private MXVariableTextView titleView;
    private SpannableTextView contentView;
    private TextView replyCountView;
    private LinearLayout descriptHeader;
    private View rootBg, clickArea, forwardClickView;
    /**
     * Forward-selection state for the bound message. It is reset from message.isForward() on each
     * bind and flipped by each tap on forwardClickView.
     */
    private boolean forwarded = false;
    private ImageView selectIcon;
    private ImageButton selectButton;

    @Override
    public View createCurrentView(Context context) {
        View view = View.inflate(context, R.layout.mx_conversation_message_combine_forward_from, null);
        rootBg = view.findViewById(R.id.mx_message_root_bg);
        clickArea = view.findViewById(R.id.mxClickArea);
        descriptHeader = view.findViewById(R.id.mx_message_descript_header);
        selectButton = view.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(selectButton);
        avatarOrnament = view.findViewById(R.id.iv_avatarOrnament);
        senderName = view.findViewById(R.id.sender_name);
        titleView = view.findViewById(R.id.combineForwardTitle);
        readMarker = view.findViewById(R.id.mx_message_read_marker);
        contentView = view.findViewById(R.id.msgContainer);
        // Uses the view's current text color as the link color, so links in the summary look like
        // the surrounding text.
        contentView.setLinkColor(contentView.getCurrentTextColor());
        forwardClickView = view.findViewById(R.id.forward_click_view);
        replyCountView = view.findViewById(R.id.mx_message_reply_count);
        return view;
    }

    /**
     * Does nothing when the list is null or empty. Otherwise position must be a valid index,
     * because allMessages.get throws IndexOutOfBoundsException for any other value. The full list
     * and position are also passed on to the header display.
     */
    public void bindData(final Context context, final int position, List<ConversationMessage> allMessages, Boolean showSelect) {
        if (allMessages != null && allMessages.size() != 0) {

            final ConversationMessage message = allMessages.get(position);
            displayLocationView(rootBg, message);
            // checkNullSender gets the sender and conversation ids even when the cache lookup
            // fails. The avatar is shown only for a cached user, and the name only when it is
            // non-empty.
            CachePerson user = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
            checkNullSender(context, user, message.getSender_id(), message.getConversation_id());
            if (user != null) {
                displayUserAvatar(avatarOrnament, user.getAvatar_url(), user.getOrnament_url(), position);
                String userName = user.getName();
                if (!TextUtils.isEmpty(userName)) {
                    // The long-click on the avatar is set up only when a name exists. The flag
                    // passed is false for secret chats and true otherwise.
                    longClickSenderUserName(context, avatarOrnament, user, !message.isSecretChat(), senderName);
                    displayUserName(senderName, userName);
                }
            }

            // Index 0 of the parsed summary becomes the title, with emoji spans sized to the
            // content text. Index 1 is shown as plain content. On a null result, both views keep
            // whatever text they held before.
            final String [] reaultstr = ChatMessageUtils.parseForwardSummary(context,message.getBody_text());
            if(reaultstr!=null) {
                Spannable spannable = EmojiUtils.getEmojiSpannable(context, reaultstr[0], contentView.getTextSize());
                titleView.setText(spannable);
                contentView.setUnRichText(reaultstr[1]);
                // Removing the movement method means the content text does not scroll or follow
                // links on touch.
                contentView.setMovementMethod(null);
                handleEndEllipsize(contentView);
            }

            displayReplyToCount(replyCountView, position, message);
            displayMessageDescriptHeader(descriptHeader, position, allMessages);

            setSelectedView(selectButton,forwardClickView,showSelect);

            // The flag is seeded from the message on every bind, so a reused view does not carry
            // the previous item's selection. Each tap flips it and reports the new value to
            // mOnselectedListener if one is set.
            forwarded = message.isForward();
            forwardClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwarded = !forwarded;
                    if (mOnselectedListener != null) {
                        mOnselectedListener.onSelected(forwarded);
                    }
                }
            });

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the message read through the multi-user or single-chat path, then
                    // posts what 102 to viewEventHandler with the message as its object.
                    if (isMutiUser()) {
                        markMultiConversationMessage(v.getContext(), message);
                    } else {
                        markReadMessage(v.getContext(), message);
                    }
                    Message msg = viewEventHandler.obtainMessage(102,
                            message);
                    viewEventHandler.sendMessage(msg);
                }
            });

            clickArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v, position, message);
                }
            });

            // The marker is hidden first so a reused row shows no stale marker. It is filled only
            // when all three conditions hold.
            readMarker.setVisibility(View.GONE);
            if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
                displayGroupReceiptView(context, readMarker, message);
            }
        }
    }

    /**
     * Static accessors let code in this package read and overwrite the selection flag directly.
     */
    static boolean isForwarded(CombineForwardItemView combineForwardItemView) {
        return combineForwardItemView.forwarded;
    }

    static void setForwarded(CombineForwardItemView combineForwardItemView, boolean forwarded) {
        combineForwardItemView.forwarded = forwarded;
    }

    @Override
    public void setImgbtnView(Boolean show, Boolean selected) {
        if (show) {
            selectButton.setSelected(selected);
        }
    }
}
