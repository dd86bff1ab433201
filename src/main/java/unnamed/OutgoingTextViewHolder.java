/*
 * Renders one outgoing text message row in a chat list: createCurrentView inflates the layout once
 * and caches its child views in fields, and init rebinds those same fields for each message
 * position, so every branch must reset what an earlier message may have changed. init chooses the
 * avatar or secret-chat layout, sets the text and the spinner and state icon from the send state,
 * and shows a group-announcement to-do bar for the latest notice when the feature and permission
 * allow. It then wires long-click, forward-selection, resend, to-do and touch handlers that
 * capture this bind's position and message. Read markers come from group receipts when
 * isMutiUser() is true, or from the message's unread flag otherwise.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

public final class OutgoingTextViewHolder extends SendTextViewHolder {
    private View itemView = null;
    private LinearLayout descriptHeader = null;
    private MXThemeSpannableTextView messageText = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private ImageView stateView = null;
    private ProgressBar uploadProgress = null;
    /**
     * Forward-selection state for this row, reseeded from the message on every init and flipped by
     * taps on forwardClickView.
     */
    private Boolean forward = false;
    public ImageButton forwardButton = null;
    private View forwardClickView = null;
    private LinearLayout textContainer;
    private MXVariableTextView readMarker;
    private MXVariableTextView countDownView;
    private FrameLayout secretLayout;
    private ImageView avatarView;
    private FrameLayout upComingLayout;
    private TextView createUpComingView;
    private TextView cancelUpComingView;
    private View rootBgView;
    private LinearLayout replyContainer;
    private TextView replyCountView;

    @Override
    public View createCurrentView(Context context) {
        // Inflating with no parent means the root element's layout_ attributes are not applied to
        // the returned view.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_to, null);
        rootBgView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = itemView.findViewById(R.id.mx_message_descript_header);
        messageText = itemView.findViewById(R.id.message_text);
        avatarOrnamentView = itemView.findViewById(R.id.iv_avatarOrnament);
        stateView = itemView.findViewById(R.id.message_state);
        uploadProgress = itemView.findViewById(R.id.uploading_pb);
        forwardButton = itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        textContainer = itemView.findViewById(R.id.message_text_container);
        readMarker = itemView.findViewById(R.id.mx_message_read_marker);
        countDownView = itemView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretLayout = itemView.findViewById(R.id.fl_conversation_secret);
        avatarView = itemView.findViewById(R.id.conversation_avatar_origin);
        upComingLayout = itemView.findViewById(R.id.mx_announce_create_up_coming_layout);
        createUpComingView = itemView.findViewById(R.id.mx_create_up_coming);
        cancelUpComingView = itemView.findViewById(R.id.mx_cancel_up_coming);
        replyContainer = itemView.findViewById(R.id.ll_message_reply_to_container);
        replyCountView = itemView.findViewById(R.id.mx_message_reply_count);

        int pad_top = textContainer.getPaddingTop();
        int pad_bottom = textContainer.getPaddingBottom();
        int pad_left = textContainer.getPaddingLeft();
        int pad_right = textContainer.getPaddingRight();

        // Padding is in pixels, not dp, so 40 horizontal and 4 vertical give a different visual
        // inset on each screen density.
        textContainer.setPadding(40, 4, 40, 4);

        return itemView;
    }

    @Override
    public void init(final Context app, final int position, final List<ConversationMessage> items, Boolean single) {
        // Nothing is bound for a null or empty list; otherwise position must be a valid index,
        // since items.get is called without a range check.
        if (items == null || items.isEmpty()) {
            return;
        }
        final ConversationMessage message = items.get(position);

        displayLocationView(rootBgView, message);
        // Registers a countdown callback for this message id with the shared ViewUpdateManager,
        // targeting this row's countDownView.
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, countDownView));
        // Secret chats hide the ornament avatar and show the secret frame; the countdown runs only
        // for a read message with a positive mark-read time, and is stopped for unread messages or
        // a mark-read time of zero.
        if (message.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarView.setBackgroundColor(app.getResources().getColor(R.color.mx_white));

            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(app, message, countDownView);
                } else {
                    secretChatTimeStop(message, countDownView);
                }
            } else {
                secretChatTimeStop(message, countDownView);
            }
        } else {
            // Restores the avatar and clears the white background a secret-chat bind may have
            // left, because the views are reused across messages.
            avatarOrnamentView.setVisibility(View.VISIBLE);
            secretLayout.setVisibility(View.GONE);
            avatarView.setBackground(null);
            displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
            displayReplyToCount(replyCountView, position, message);
        }
        // Hidden by default so a reused row never keeps a to-do bar from an earlier notice; only
        // the notice branch below can show it again.
        upComingLayout.setVisibility(View.GONE);
        // Send state 0 hides both the spinner and the state icon, 1 shows only the spinner, 2
        // shows only the state icon, which resends this position when tapped; any other value
        // changes neither the text nor these views.
        switch (message.getMessageSendState()) {
            case 0:
                String body_text = message.getBody_text();
                // Notice messages get the group-announcement label prepended with an HTML line
                // break, then go through the setText overload that takes extra flags.
                if ("notice_message".equals(message.getMessage_type())) {
                    StringBuilder noticeContent = new StringBuilder();
                    noticeContent.append(app.getResources().getString(R.string.mx_label_group_announce));
                    noticeContent.append("<br/>");
                    noticeContent.append(StringUtils2.escapeSpacesAndNewlines(body_text));
                    body_text = noticeContent.toString();
                    messageText.setText(body_text, true, ThemeUtils.getThemeGroupColorInteger(app, "group-7"), true);
                    messageText.setScenarioId(1006);
                    if(MXFeatureEngine.getInstance(app).isGroupAgentEnable()){
                        // The to-do bar shows only when this message is the conversation's cached
                        // last message and hasUpComingAuthority() allows it; isUpComing then
                        // decides whether create or cancel is visible.
                        boolean isLastMessageMatched = ChatCacheManager.getInstance().isLastMessage(message.getConversation_id(), message.getMessage_id());
                        boolean isUpComing = ChatCacheManager.getInstance().containsUpComing(message.getConversation_id(), message.getMessage_id());
                        if (isLastMessageMatched && hasUpComingAuthority()) {
                            upComingLayout.setVisibility(View.VISIBLE);

                            Drawable bkg = app.getResources().getDrawable(
                                    R.drawable.mx_message_cancel_up_coming_bg).mutate();
                            // Example: theme color 0xFF3366CC gives "ff3366cc", so alpha is 255 *
                            // 0.1 truncated to 25, red 0x33 = 51, green 0x66 = 102 and blue 0xCC =
                            // 204, a theme tint at about 10% opacity.
                            String themeColor = Integer.toHexString(MXThemeSkinPreferenceUtil.getThemeColor(app));
                            int alpha = (int) (Integer.parseInt(themeColor.substring(0, 2), 16) * 0.1);
                            int red =Integer.parseInt(themeColor.substring(2, 4), 16);
                            int green =Integer.parseInt(themeColor.substring(4, 6), 16);
                            int blue =Integer.parseInt(themeColor.substring(6), 16);
                            // SRC_IN keeps the drawable's shape and replaces its color with the
                            // translucent tint; the mutate() call above stops that tint from
                            // spreading to other uses of the same drawable resource.
                            bkg.setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_IN);
                            cancelUpComingView.setBackgroundDrawable(bkg);
                            if (isUpComing) {
                                createUpComingView.setVisibility(View.GONE);
                                cancelUpComingView.setVisibility(View.VISIBLE);
                            } else {
                                createUpComingView.setVisibility(View.VISIBLE);
                                cancelUpComingView.setVisibility(View.GONE);
                            }
                        } else {
                            upComingLayout.setVisibility(View.GONE);
                        }

                    }
                } else {
                    upComingLayout.setVisibility(View.GONE);
                    messageText.setText(StringUtils2.escapeSpacesAndNewlines(body_text), ThemeUtils.getThemeGroupColorInteger(app, "group-7"), false);
                }
                uploadProgress.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                break;
            case 1:
                // States 1 and 2 use the single-argument setText, without the theme color that
                // state 0 passes.
                messageText.setText(StringUtils2.escapeSpacesAndNewlines(message.getBody_text()));
                uploadProgress.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                break;
            case 2:
                messageText.setText(StringUtils2.escapeSpacesAndNewlines(message.getBody_text()));
                uploadProgress.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                // A fresh listener replaces the earlier one on every bind and captures this bind's
                // position, so a tap resends the message now shown.
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = position;
                        OutgoingTextViewHolder.this.handleResendEvent(pos);
                    }
                });
                break;
        }

        // The container and the text view share the same long-click handler, so a long press on
        // either reaches handleLongClickEvent for this message.
        textContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return OutgoingTextViewHolder.this.handleLongClickEvent(view, position, message);
            }
        });

        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return OutgoingTextViewHolder.this.handleLongClickEvent(view, position, message);
            }
        });

        displayMessageDescriptHeader(descriptHeader, position, items);
        setSelectedView(forwardButton, forwardClickView, single);
        // Each tap on forwardClickView flips this value and reports it to mOnselectedListener,
        // without writing it back to the message.
        forward = items.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward = !forward;
                mOnselectedListener.onSelected(forward);
            }
        });

        // Both to-do buttons are rewired on every bind whatever their visibility; create passes
        // true and cancel passes false to handelUpComingEvent.
        createUpComingView.setOnClickListener(v -> onCreateUpComing(position, message, v));

        cancelUpComingView.setOnClickListener(v -> onCancelUpComing(position, message, v));

        // Touch handling applies only to messages flagged as needing handling whose status is not
        // 4; otherwise the listeners are cleared so a recycled row keeps none from a previous
        // message.
        if (message.isNeedHandle() && message.getStatus() != 4) {
            textContainer.setOnTouchListener(new MessageTouchListener(app, message));
            messageText.setOnTouchListener(new MessageTouchListener(app, message));
        } else {
            textContainer.setOnTouchListener(null);
            messageText.setOnTouchListener(null);
        }

        // Hidden first; the single-user branch below can show it directly, while the isMutiUser()
        // path leaves it to displayGroupReceiptView.
        readMarker.setVisibility(View.GONE);
        displayQuickReplyOptions(app, message, itemView, position);
        // The quoted-message box shows only when reply JSON is present and hideReplyView is false.
        if (!TextUtils.isEmpty(message.getReplyToMsgJson()) && !hideReplyView) {
            replyContainer.setVisibility(View.VISIBLE);
            displayReplyToMessage(app, message, replyContainer);
        } else {
            replyContainer.setVisibility(View.GONE);
        }
        // In a reply conversation that is not the top detail, a status-4 message has its text
        // replaced by the deleted-reply string, overriding whatever the send-state switch set.
        if (isReplyToConversation && !isTopDetailConversation &&
                message.getStatus() == 4) {
            messageText.setText(app.getString(R.string.mx_message_reply_delete));
        }
        if (isMutiUser()) {
            displayGroupReceiptView(app, readMarker, message);
            return;
        } else {
            // Without isMutiUser(), a marker appears only when needShowUnreadMarker allows it:
            // unread in the current theme color, read in the fixed read color.
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(app);
                    readMarker.setText(R.string.mx_message_unread);
                    // Color.parseColor throws IllegalArgumentException if the stored theme color
                    // string cannot be parsed.
                    readMarker.setTextColor(Color.parseColor(color));
                    readMarker.setVisibility(View.VISIBLE);
                } else {
                    readMarker.setText(R.string.mx_message_read);
                    readMarker.setTextColor(app.getResources().getColor(
                            R.color.mx_message_marker_read_text_color
                    ));
                    readMarker.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes the context from the tapped view and asks handelUpComingEvent to create the to-do for
     * this message.
     */
    private void onCreateUpComing(int position, ConversationMessage message, View view) {
        handelUpComingEvent(view.getContext(), position, message, true);
    }

    private void onCancelUpComing(int position, ConversationMessage message, View view) {
        handelUpComingEvent(view.getContext(), position, message, false);
    }

    /**
     * Selection changes only when is_forward is true; both Boolean parameters are unboxed, so a
     * null for either throws NullPointerException.
     */
    @Override
    public void setImgbtnView(Boolean is_forward, Boolean isSingleMessage) {
        if (is_forward) {
            forwardButton.setSelected(isSingleMessage);
        }
    }
}
