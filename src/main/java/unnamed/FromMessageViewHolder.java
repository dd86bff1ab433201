/*
 * Builds and fills the left-side chat row for a received text or group-notice message.
 * createCurrentView inflates the row and keeps its child views in fields, and init relies on those
 * fields. init reads the message at the given position and sets read marking, the avatar or
 * secret-chat layout, the text, the upcoming buttons, listeners, receipts, quick replies and the
 * reply preview. Listeners capture the position and message of the current bind, so each call to
 * init replaces them. The forwarded flag is reset from the message on every bind, flipped by taps
 * on the forward area, and passed to the selection listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

/**
 * 左边消息容器
 */
public final class FromMessageViewHolder extends ReceiveTextViewHolder {

    private View rootView = null;
    private FrameLayout secretLayout;// 密聊布局
    private TextView cancelUpComing;

    private ImageView avatarImage;
    private MXThemeSpannableTextView messageText = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;

    private TextView senderName = null;
    /**
     * Boxed selection flag for forwarding, read and flipped by the forward click handler.
     */
    private Boolean forwarded = false;
    private ImageButton forwardButton = null;
    private View forwardClickView = null;
    private View rootBg;

    private LinearLayout descriptHeader = null;
    private LinearLayout textContainer;
    private MXVariableTextView readMarker;
    private MXVariableTextView readCountDown;// 密聊时间

    private LinearLayout replyContainer;
    private TextView replyCount;// 回复多少人
    private FrameLayout upComingLayout;
    private TextView createUpComing;// 设为即将到来
    private long timestamps[] = new long[3];

    /**
     * Create and cancel share one handler; the boolean is true for create and false for cancel,
     * and the context comes from the tapped view.
     */
    private void onCreateUpComing(int position, ConversationMessage message, View view) {
        handelUpComingEvent(view.getContext(), position, message, true);
    }

    private void onCancelUpComing(int position, ConversationMessage message, View view) {
        handelUpComingEvent(view.getContext(), position, message, false);
    }

    // 创建当前类布局
    @Override
    public View createCurrentView(Context context) {
        // Inflated without a parent; the returned root is attached by the caller.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);

        rootBg = rootView.findViewById(R.id.mx_message_root_bg);
        messageText = rootView.findViewById(R.id.message_text);
        avatarOrnament = rootView.findViewById(R.id.iv_avatarOrnament);

        senderName = rootView.findViewById(R.id.sender_name);
        forwardButton = rootView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        descriptHeader = rootView.findViewById(R.id.mx_message_descript_header);
        textContainer = rootView.findViewById(R.id.message_text_container);
        readMarker = rootView.findViewById(R.id.mx_message_read_marker);

        readCountDown = rootView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        avatarImage = rootView.findViewById(R.id.conversation_avatar_origin);

        replyContainer = rootView.findViewById(R.id.ll_message_reply_to_container);
        replyCount = rootView.findViewById(R.id.mx_message_reply_count);
        upComingLayout = rootView.findViewById(R.id.mx_announce_create_up_coming_layout);
        createUpComing = rootView.findViewById(R.id.mx_create_up_coming);
        cancelUpComing = rootView.findViewById(R.id.mx_cancel_up_coming);

        // Padding is given in pixels: 40 left and right, 4 top and bottom.
        textContainer.setPadding(40, 4, 40, 4);

        return rootView;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean allowSelected) {

        final ConversationMessage message = messages.get(position);

        // Multi-user conversations use the group marking path; all others mark the single message
        // as read.
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }

        displayLocationView(rootBg, message);

        CachePerson person2 = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());

        // Registers a countdown callback under this message id, bound to this row's readCountDown
        // view.
        ViewUpdateManager.getInstance().register(message.getMessage_id(),
                new ReadCountDownCallback(false, readCountDown));

        // The null check runs before the avatar block; when no cached person is found, the whole
        // avatar and secret-chat setup below is skipped.
        checkNullSender(context, person2, message.getSender_id(), message.getConversation_id());

        if (person2 != null) {
            // A secret chat swaps the ornament avatar for the secret layout. The countdown starts
            // only for a read message with a positive mark-read time; unread messages and read
            // messages without a time stop it.
            if (message.isSecretChat()) {
                avatarOrnament.setVisibility(View.GONE);
                secretLayout.setVisibility(View.VISIBLE);
                avatarImage.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
                if (!message.isUnread()) {
                    if (message.getMarkReadTime() > 0) {
                        secretChatTimeStart(context, message, readCountDown);
                    } else {
                        secretChatTimeStop(message, readCountDown);
                    }
                } else {
                    secretChatTimeStop(message, readCountDown);
                }
            } else {
                secretLayout.setVisibility(View.GONE);
                avatarOrnament.setVisibility(View.VISIBLE);
                displayUserAvatar(avatarOrnament, person2.getAvatar_url(), person2.getOrnament_url(), position);

                // 显示回复多少人
                displayReplyToCount(replyCount, position, message);
            }
            // The fourth argument is true only outside secret chat.
            longClickSenderUserName(context, avatarOrnament, person2, !message.isSecretChat(), senderName);
        }

        // Hidden by default; only the notice branch below can show it again.
        upComingLayout.setVisibility(View.GONE);

        String body_text = message.getBody_text();

        if ("notice_message".equals(message.getMessage_type())) {
            String group_announce_title = context.getResources().getString(R.string.mx_label_group_announce);

            // The announcement title is joined to the escaped body with an HTML line break, and
            // the true flag is passed along with it.
            String totalStr = group_announce_title + "<br/>" + StringUtils2.escapeSpacesAndNewlines(body_text);
            messageText.setText(totalStr, true,
                    ThemeUtils.getThemeGroupColorInteger(context, "group-8"), true);
            messageText.setScenarioId(1006);

            // 设为即将到来入口相关逻辑
            if (MXFeatureEngine.getInstance(context).isGroupAgentEnable()) {
                boolean isTail = ChatCacheManager.getInstance().isLastMessage(message.getConversation_id(),
                        message.getMessage_id());
                boolean isCreateUpComing = ChatCacheManager.getInstance()
                        .containsUpComing(message.getConversation_id(), message.getMessage_id());
                // 是尾消息并且有权限
                if (isTail && hasUpComingAuthority()) {
                    upComingLayout.setVisibility(View.VISIBLE);
                    // mutate gives this drawable its own state, so the colour filter below does
                    // not change other users of the same resource.
                    Drawable mutableDrawable = context.getResources()
                            .getDrawable(R.drawable.mx_message_cancel_up_coming_bg).mutate();
                    // 采用取色的形式对背景添加颜色
                    String colorHexStr = Integer.toHexString(MXThemeSkinPreferenceUtil.getThemeColor(context));
                    mutableDrawable.setColorFilter(
                            Color.argb((int) (0.1 * (Integer.parseInt(colorHexStr.substring(0, 2), 16))),
                                    Integer.parseInt(colorHexStr.substring(2, 4), 16),
                                    Integer.parseInt(colorHexStr.substring(4, 6), 16),
                                    Integer.parseInt(colorHexStr.substring(6), 16)),
                            PorterDuff.Mode.SRC_IN);
                    cancelUpComing.setBackgroundDrawable(mutableDrawable);
                    // 已经设为即将到来
                    if (isCreateUpComing) {
                        createUpComing.setVisibility(View.GONE);
                        cancelUpComing.setVisibility(View.VISIBLE);
                    } else {
                        createUpComing.setVisibility(View.VISIBLE);
                        cancelUpComing.setVisibility(View.GONE);
                    }
                } else {
                    upComingLayout.setVisibility(View.GONE);
                }
            }
        } else {// 聊天纯文本消息显示
            upComingLayout.setVisibility(View.GONE);
            messageText.setText(StringUtils2.escapeSpacesAndNewlines(body_text),
                    ThemeUtils.getThemeGroupColorInteger(context, "group-8"), false);
        }
        // The container and the text get the same long-click handler, so a long press anywhere on
        // the bubble behaves the same way.
        textContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });
        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });

        // The whole list is passed because the header for this position is worked out with the
        // other messages available.
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardButton, forwardClickView, allowSelected);
        // Resetting from the message stops a value left by a previously bound message from
        // carrying over to this row.
        forwarded = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In a reply-to conversation, a message with status 4 ignores forward taps, so its
                // selection never changes.
                if (isReplyToConversation && message.getStatus() == 4) {
                    return;
                }
                // Flips the local flag and reports the new value; each tap alternates true and
                // false.
                forwarded = !forwarded;
                mOnselectedListener.onSelected(forwarded);
            }
        });
        createUpComing.setOnClickListener(view -> onCreateUpComing(position, message, view));
        cancelUpComing.setOnClickListener(view -> onCancelUpComing(position, message, view));
        textContainer.setOnTouchListener(new MessageTouchListener(context, message));
        messageText.setOnTouchListener(new MessageTouchListener(context, message));

        // Hidden by default; receipts show only in a multi-user conversation, for the group
        // creator, when owner receipts are enabled.
        readMarker.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarker, message);
        }

        displayQuickReplyOptions(context, message, rootView, position);

        // The reply preview needs a non-empty reply JSON and hideReplyView to be false; otherwise
        // the container is hidden.
        if (!TextUtils.isEmpty(message.getReplyToMsgJson()) && !hideReplyView) {
            replyContainer.setVisibility(View.VISIBLE);
            displayReplyToMessage(context, message, replyContainer);
        } else {
            replyContainer.setVisibility(View.GONE);
        }

        // 设置消息的状态
        if (isReplyToConversation && !isTopDetailConversation
                && message.getStatus() == 4) {
            messageText.setText(context.getString(R.string.mx_message_reply_delete));
        }
    }

    @Override
    public void setImgbtnView(Boolean allowSelected, Boolean selected) {
        // When selection is not allowed, the button's selected state is left as it was.
        if (allowSelected) {
            forwardButton.setSelected(selected);
        }

    }
}
