/*
 * Binds one outgoing card message to a reusable chat-list row. createCurrentView inflates the row
 * once and caches its child views in fields. init must be called after it, and on each call it
 * rewrites the cached views for the message at the given position. The card body is parsed from
 * the message, and the view built by CardViewFactory is placed in the card area; if parsing fails,
 * init ends early. The forwarded field holds the forward-selection state: each bind seeds it from
 * the message, a tap on the forward click view flips it, and mOnselectedListener is told of each
 * change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class SendCardItemViewHolder extends SendCardViewHolder {
    
    private View itemView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    
    /**
     * Holds the card view as its only child; each successful bind replaces that child.
     */
    private FrameLayout cardLayout;
    private ImageView stateView = null;
    private ProgressBar uploadingProgress = null;
    /**
     * 是否被转发。
     */
    private Boolean forwarded = false;
    
    /**
     * Selection toggle for forwarding; both setImgbtnView and the forward click listener set its
     * selected flag from a forwarded value.
     */
    public ImageButton forwardSelectedButton = null;
    
    private View rootView;
    
    private MXVariableTextView readMarker;
    private MXVariableTextView toReadMarkerCountDown;
    private ImageView conversationAvatar;
    private FrameLayout secretLayout;
    private FrameLayout upComingLayout;
    private TextView createUpComingView;
    private TextView cancelUpComingView;
    private View forwardClickView = null;
    private TextView replyCountView;
    
    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's own layout_ attributes are not applied here;
        // each lookup below is cached so init can rebind without searching the tree again.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_card_to, null);
        rootView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header); //消息标签容器
        avatarOrnamentView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        stateView = (ImageView) itemView.findViewById(R.id.message_state);
        uploadingProgress = (ProgressBar) itemView.findViewById(R.id.uploading_pb);
        forwardSelectedButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarker = (MXVariableTextView) itemView.findViewById(R.id.mx_message_read_marker);
        toReadMarkerCountDown = (MXVariableTextView) itemView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretLayout = (FrameLayout) itemView.findViewById(R.id.fl_conversation_secret);
        conversationAvatar = (ImageView) itemView.findViewById(R.id.conversation_avatar_origin);
        upComingLayout = (FrameLayout) itemView.findViewById(R.id.mx_announce_create_up_coming_layout);
        createUpComingView = (TextView) itemView.findViewById(R.id.mx_create_up_coming);
        cancelUpComingView = (TextView) itemView.findViewById(R.id.mx_cancel_up_coming);
        cardLayout = (FrameLayout) itemView.findViewById(R.id.card_layout_area);
        replyCountView = (TextView) itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }
    
    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelectedView) {
        // A null or empty list leaves every view as it was; position itself is not range-checked,
        // so an index outside the list throws from get.
        if (messages == null || messages.isEmpty())
            return;
        ConversationMessage message = messages.get(position);
        // Computed before any view changes and later passed into the card config as its last-card
        // flag.
        boolean isLastCard = ChatMessageUtils.isLatestMessage(messages, message);
        displayLocationView(rootView, message);
        avatarOrnamentView.setVisibility(View.VISIBLE);
        displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
        
        // Hidden at the start of every bind, and no branch below makes it visible again.
        upComingLayout.setVisibility(View.GONE);
        // 消息状态显示
        switch (message.getMessageSendState()) {
            // A state other than 0, 1 or 2 matches no case, so the progress bar and state icon
            // keep whatever visibility the previous bind gave them.
            case 0:
                upComingLayout.setVisibility(View.GONE);
                uploadingProgress.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                break;
            case 1:
                uploadingProgress.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                break;
            case 2:
                uploadingProgress.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                // The listener captures this bind's position, so a tap resends the message that
                // was at that index when the row was bound.
                stateView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                    
                });
                break;
        }
        
        //应用摘要卡片
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(context, message);
        // If the card cannot be parsed, the card area is cleared, the header rebound and the
        // receipt marker hidden, then the bind stops before the reply count and selection views
        // are updated.
        if (cardMessageBody == null) {
            cardLayout.removeAllViews();
            // Dropping the listener stops a long press on this row from reaching the message bound
            // before.
            cardLayout.setOnLongClickListener(null);
            displayMessageDescriptHeader(descriptHeader, position, messages);
            readMarker.setVisibility(View.GONE);
            return;
        }
        // Index 0 becomes the card area's width and index 1 is handed to the card config as its
        // height.
        int[] widths = ChatMessageUtils.getCardWidths(context, cardMessageBody);
        
        // The params object is changed in place and then set back so the new width is applied.
        ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
        params.width = widths[0];
        cardLayout.setLayoutParams(params);
        int height = widths[1];
        // The config carries the group-chat flag, the height from widths[1] and the last-card
        // flag, then gets the message and the AI-list flag before the factory builds the view from
        // it.
        CardMessageConfig cardMessageConfig = new CardMessageConfig(isMutiUser(), height, isLastCard);
        cardMessageConfig.setOriginMessage(message);
        boolean isAIConversationLastMessage = ChatMessageUtils.isCardInList(context, messages, message);
        cardMessageConfig.setAIConversationLastMessage(isAIConversationLastMessage);
        View inflate = CardViewFactory.getInstance().create(context, cardMessageConfig, message);
        // Clearing old children first stops a recycled row from stacking the previous card under
        // the new one.
        cardLayout.removeAllViews();
        cardLayout.addView(inflate);
        // The lambda returns handleLongClickEvent's result, which tells Android whether the long
        // press was consumed.
        cardLayout.setOnLongClickListener(view -> onCardLongClick(position, message, view));
        
        displayReplyToCount(replyCountView, position, message);
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardSelectedButton, forwardClickView, showSelectedView);
        // Reseeded from the message on every bind, so a value toggled on this row is replaced when
        // the row is bound again.
        forwarded = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with forwarded false, one tap sets it true, selects the button and
                // reports true to mOnselectedListener; a second tap turns all three back to false.
                setForwarded(SendCardItemViewHolder.this, !getForwarded(SendCardItemViewHolder.this));
                forwardSelectedButton.setSelected(getForwarded(SendCardItemViewHolder.this));
                mOnselectedListener.onSelected(getForwarded(SendCardItemViewHolder.this));
            }
        });
        // Both buttons go to handelUpComingEvent and differ only in the boolean passed: true to
        // create, false to cancel.
        createUpComingView.setOnClickListener(view -> onCreateUpComingClick(position, message, view));
        cancelUpComingView.setOnClickListener(view -> onCancelUpComingClick(position, message, view));
        
        // Hidden first so only the branch that applies can show it; in a one-to-one chat where
        // needShowUnreadMarker is false it stays hidden.
        readMarker.setVisibility(View.GONE);
        if (isMutiUser()) {
            // Group chats leave the marker entirely to the inherited receipt display.
            displayGroupReceiptView(context, readMarker, message);
        } else {
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    String skinColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                    readMarker.setText(R.string.mx_message_unread);
                    // Color.parseColor throws IllegalArgumentException if the stored theme color
                    // string is not a valid color.
                    readMarker.setTextColor(Color.parseColor(skinColor));
                    readMarker.setVisibility(View.VISIBLE);
                } else {
                    readMarker.setText(R.string.mx_message_read);
                    readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                    readMarker.setVisibility(View.VISIBLE);
                }
                
            }
        }
        
    }
    
    private void onCancelUpComingClick(int position, ConversationMessage message, View v) {
        // Uses the tapped view's context, not the one given to init.
        handelUpComingEvent(v.getContext(), position, message, false);
    }
    
    private void onCreateUpComingClick(int position, ConversationMessage message, View v) {
        handelUpComingEvent(v.getContext(), position, message, true);
    }
    
    private boolean onCardLongClick(int position, ConversationMessage message, View v) {
        return handleLongClickEvent(v, position, message);
    }
    
    @Override
    public void setImgbtnView(Boolean showImgbtnView, Boolean forwarded) {
        if (showImgbtnView) {
            forwardSelectedButton.setSelected(forwarded);
        }
    }
    
    /**
     * These static accessors let the anonymous click listener in init read and write the flag by
     * passing the holder in.
     */
    static Boolean getForwarded(SendCardItemViewHolder holder) {
        return holder.forwarded;
    }
    
    static void setForwarded(SendCardItemViewHolder holder, Boolean forwarded) {
        holder.forwarded = forwarded;
    }
}
