/*
 * Builds and binds one chat row whose body is a composite of several messages. createCurrentView
 * inflates the row and caches its child views in fields, and init uses those fields to fill the
 * row for the message at the given position. The message is converted to JSON, turned into a
 * CompositeMessageBody and rendered by MessageViewFactory into compositeLayout. Clicks and long
 * clicks go to parent view holder methods along with the bound position and message.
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

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendCompositeViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public class MultiPartToViewHolder extends SendCompositeViewHolder {

    /**
     * Set by createCurrentView. All view fields below stay null until that call, so init must run
     * after it.
     */
    private View itemView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private ImageView stateIcon = null;
    private ProgressBar uploadProgress = null;
    /**
     * Forward selection state of the bound message, loaded in init and flipped by
     * toggleForwardSelection.
     */
    private Boolean isForward = false;
    public ImageButton forwardSelected = null;
    private View forwardClickView = null;
    private MXVariableTextView readMarker;
    private FrameLayout announceLayout;
    private TextView createUpComingView;
    private TextView cancelUpComingView;
    private FrameLayout compositeLayout;
    private View messageRootView;
    private TextView replyCountView;

    @Override
    public View createCurrentView(Context context) {
        // Inflated without a parent, so no parent layout params are applied at inflate time.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_multi_part_to, null);
        messageRootView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
        avatarOrnament = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        stateIcon = (ImageView) itemView.findViewById(R.id.message_state);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.uploading_pb);
        forwardSelected = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelected);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarker = itemView.findViewById(R.id.mx_message_read_marker);
        announceLayout = itemView.findViewById(R.id.mx_announce_create_up_coming_layout);
        createUpComingView = itemView.findViewById(R.id.mx_create_up_coming);
        cancelUpComingView = itemView.findViewById(R.id.mx_cancel_up_coming);
        compositeLayout = itemView.findViewById(R.id.composite_layout_area);
        replyCountView = itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }


    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isForwardVisiable) {
        // A null or empty list leaves the row untouched. Otherwise position must be a valid index,
        // or messages.get throws.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ConversationMessage message = messages.get(position);
        boolean latestMessage = ChatMessageUtils.isLatestMessage(messages, message);
        displayLocationView(messageRootView, message);
        //load user avatar header and avatarOrnament
        avatarOrnament.setVisibility(View.VISIBLE);
        displayUserAvatar(avatarOrnament, mAvatarUrl, mAvatarOrnamentUrl, position);

        //show the resend icon for a failed message and the progress bar while sending
        announceLayout.setVisibility(View.GONE);
        // Only states 0, 1 and 2 set the icon and progress bar, and any other value leaves them as
        // a reused row had them. State 2 makes the icon resend the message at this position when
        // clicked.
        switch (message.getMessageSendState()) {
            case 2:
                stateIcon.setVisibility(View.VISIBLE);
                uploadProgress.setVisibility(View.GONE);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleResendEvent(position);
                    }
                });
                break;
            case 0:
                announceLayout.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                uploadProgress.setVisibility(View.GONE);
                break;
            // State 1 falls into default only to break, so the progress bar stays visible.
            case 1:
                stateIcon.setVisibility(View.GONE);
                uploadProgress.setVisibility(View.VISIBLE);
            default:
                break;
        }
        // Index 0 sets the width of the composite area, and index 1 goes into
        // CompositeMessageConfig.
        int[] avatarWidths = ChatMessageUtils.getAvatarWidths(context);
        ViewGroup.LayoutParams layoutParams = compositeLayout.getLayoutParams();
        layoutParams.width = avatarWidths[0];
        compositeLayout.setLayoutParams(layoutParams);
        JSONObject messageBody = null;
        try {
            // If conversion throws, messageBody stays null and is passed to trans as it is.
            messageBody = MessageJsonConverter.getInstance().convertMessage(message);
        } catch (Exception e) {
        }
        CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(messageBody);

        boolean hasSameCard = ChatMessageUtils.hasSameCardInComposite(context, messages, message.getMessage_id(), message.getSender_id(), compositeMessageBody);
        CompositeMessageConfig config = new CompositeMessageConfig(isMutiUser(), avatarWidths[1], latestMessage);
        config.setOriginMessage(message);
        config.setAIConversationLastMessage(hasSameCard);
        // A null message list counts as size 0.
        config.setCompositeSize(compositeMessageBody.getMessageList() == null ? 0 : compositeMessageBody.getMessageList().size());
        View view = MessageViewFactory.getInstance().createView(context, position, config, compositeMessageBody);
        // Rows are reused, so the previous composite view is removed before the new one is added.
        compositeLayout.removeAllViews();
        compositeLayout.addView(view);
        // The lambda keeps this bind's position and message, and the next init replaces the
        // listener.
        compositeLayout.setOnLongClickListener(v -> {
            return onCompositeLongClick(position, message, v);
        });

        displayReplyToCount(replyCountView, position, message);

        // 显示消息描述头部
        displayMessageDescriptHeader(descriptHeader, position, messages);

        //设置转发模式下的选择控件是否显示、是否选中
        setSelectedView(forwardSelected, forwardClickView, isForwardVisiable);
        // Taken from the message, so a later toggle starts from the stored value.
        isForward = messages.get(position).isForward();
        forwardClickView.setOnClickListener(v -> {
            toggleForwardSelection(v);
        });
        createUpComingView.setOnClickListener(v -> {
            onCreateUpComingClick(position, message, v);
        });
        cancelUpComingView.setOnClickListener(v -> {
            onCancelUpComingClick(position, message, v);
        });
        // Hidden first so that a reused row drops an old marker. Group chats then use the receipt
        // view, and one-to-one chats show unread or read text only when needShowUnreadMarker
        // allows it.
        readMarker.setVisibility(View.GONE);
        if (this.isMutiUser()) {
            displayGroupReceiptView(context, this.readMarker, message);
        } else {
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    // Color.parseColor throws IllegalArgumentException if the theme colour string
                    // cannot be parsed.
                    String themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                    readMarker.setText(R.string.mx_message_unread);
                    readMarker.setTextColor(Color.parseColor(themeColor));
                    readMarker.setVisibility(View.VISIBLE);
                } else {
                    readMarker.setText(R.string.mx_message_read);
                    readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                    readMarker.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    @Override
    public void setImgbtnView(Boolean isForwardVisiable, Boolean isForward) {
        // While the forward selector is hidden, its selected state is left as it was.
        if (isForwardVisiable) {
            forwardSelected.setSelected(isForward);
        }
    }

    /**
     * Flips the local state, shows it on the button and notifies mOnselectedListener, which must
     * be non-null when the user taps.
     */
    private void toggleForwardSelection(View view) {
        isForward = !isForward;
        forwardSelected.setSelected(isForward);
        mOnselectedListener.onSelected(isForward);
    }

    private boolean onCompositeLongClick(int position, ConversationMessage message, View v) {
        return handleLongClickEvent(v, position, message);
    }

    private void onCreateUpComingClick(int position, ConversationMessage message, View v) {
        // Passes true for creating, while onCancelUpComingClick passes false for cancelling; both
        // use the tapped view's context.
        handelUpComingEvent(v.getContext(), position, message, true);
    }

    private void onCancelUpComingClick(int position, ConversationMessage message, View v) {
        handelUpComingEvent(v.getContext(), position, message, false);
    }
}
