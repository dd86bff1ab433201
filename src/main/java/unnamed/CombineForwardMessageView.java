/*
 * Renders a chat list item for a combined-forward message. createCurrentView inflates the layout
 * and caches its child views in fields, and bindMessage later fills those views for the message at
 * a given position. bindMessage splits the body into a title and a content summary, shows upload
 * progress or a resend icon by send state, wires the tap, long-press and selection handlers, and
 * sets the read marker. The forward field carries the selection toggle between clicks.
 * createCurrentView must run before bindMessage or setImgbtnView, because both use the cached
 * views.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public class CombineForwardMessageView extends BaseMessageItem {
    private TextView replyCountView;
    private View rootBg;
    private LinearLayout descriptHeader;
    private ProgressBar uploadProgress;
    private ImageView stateIcon;
    private MXVariableTextView titleView;
    private SpannableTextView contentView;
    private MXAvatarOrnamentImageView avatarOrnamentView;
    private MXVariableTextView readMarkerView;
    private View clickArea;
    private View forwardClickView;
    private ImageButton forwardSelectedButton;
    private boolean forward = false;


    @Override
    public View createCurrentView(Context context) {
        View root = View.inflate(context, R.layout.mx_conversation_message_combine_forward_to, null);
        rootBg = root.findViewById(R.id.mx_message_root_bg);
        clickArea = root.findViewById(R.id.mxClickArea);
        descriptHeader = (LinearLayout) root.findViewById(R.id.mx_message_descript_header);
        forwardSelectedButton = (ImageButton) root.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        uploadProgress = (ProgressBar) root.findViewById(R.id.uploading_pb);
        stateIcon = (ImageView) root.findViewById(R.id.message_state);
        contentView = (SpannableTextView) root.findViewById(R.id.msgContainer);
        // Links take the normal text colour, so they look the same as the surrounding content.
        contentView.setLinkColor(contentView.getCurrentTextColor());
        titleView = (MXVariableTextView) root.findViewById(R.id.combineForwardTitle);

        readMarkerView = (MXVariableTextView) root.findViewById(R.id.mx_message_read_marker);
        avatarOrnamentView = (MXAvatarOrnamentImageView) root.findViewById(R.id.iv_avatarOrnament);
        forwardClickView = root.findViewById(R.id.forward_click_view);
        replyCountView = (TextView) root.findViewById(R.id.mx_message_reply_count);
        return root;
    }

    @Override
    public void setImgbtnView(Boolean checkBoxVisible, Boolean checkBoxChecked) {
        // Unboxing a null Boolean here throws NullPointerException. When the checkbox is hidden,
        // the button's selected state is left as it was.
        if (checkBoxVisible) {
            forwardSelectedButton.setSelected(checkBoxChecked);
        }
    }

    public void bindMessage(final Context context, final int position, List<ConversationMessage> messages, Boolean checkBoxVisible) {
        // A null or empty list returns without touching any view. Otherwise position must be a
        // valid index into messages.
        if (messages == null || messages.size() == 0) {
            return;
        }
        final ConversationMessage message = messages.get(position);

        displayLocationView(rootBg, message);
        displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
        String[] summary = ChatMessageUtils.parseForwardSummary(context, message.getBody_text());
        // Index 0 of the summary becomes the title and index 1 the content. If parsing yields
        // null, both views keep whatever text they already had.
        if (summary != null) {
            Spannable content = EmojiUtils.getSpannable(context, summary[0], contentView.getTextSize());
            titleView.setText(content);
            contentView.setUnRichText(summary[1]);
            // A null movement method stops the content view from handling link taps or scrolling.
            contentView.setMovementMethod(null);
            handleEndEllipsize(contentView);
        }
        // State 1 shows the progress bar only. State 2 shows only the state icon, and tapping it
        // resends the message at this position. Every other state hides both.
        switch (message.getMessageSendState()) {
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleResendEvent(position);
                    }
                });
                break;
            default:
                uploadProgress.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                break;
        }

        displayReplyToCount(replyCountView, position, message);
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardSelectedButton, forwardClickView, checkBoxVisible);
        // The toggle starts from the message's own flag, and each click flips it and reports the
        // new value. For example, a message that is not forwarded reports true on the first click
        // and false on the second.
        forward = message.isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward = !forward;
                if (mOnselectedListener != null) {
                    mOnselectedListener.onSelected(forward);
                }

            }
        });

        // The marker is hidden first, so it appears only when one of the branches below turns it
        // on.
        readMarkerView.setVisibility(View.GONE);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does something only when the send state is 0: it posts handler message 102
                // with the message as its object. Taps in any other state are ignored.
                switch (message.getMessageSendState()) {
                    case 0:
                        Message handlerMsg = viewEventHandler.obtainMessage(102, message);
                        viewEventHandler.sendMessage(handlerMsg);
                        break;
                }
            }
        });
        clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v, position, message);
            }
        });

        // Group chats use the receipt view. In other chats the marker appears only when
        // needShowUnreadMarker allows it.
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarkerView, message);
        } else {
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    // Color.parseColor throws IllegalArgumentException if the theme colour string
                    // cannot be parsed.
                    String theme_color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                    readMarkerView.setText(R.string.mx_message_unread);
                    readMarkerView.setTextColor(Color.parseColor(theme_color));
                } else {
                    readMarkerView.setText(R.string.mx_message_read);
                    readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                }
                readMarkerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
