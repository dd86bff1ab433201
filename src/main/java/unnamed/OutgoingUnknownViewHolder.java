/*
 * Binds an outgoing chat message whose type has no dedicated view: it inflates one layout, caches
 * its child views in fields, and on each bind fills them for the message at the given position,
 * always showing a fixed "not supported" text in place of content. createCurrentView must run
 * before init, because init uses the cached views without null checks. Binding switches between
 * secret-chat and normal layouts, shows send progress or a resend icon by send state, registers a
 * read countdown callback, and leaves avatars, reply counts, headers and selection to inherited
 * helpers.
 */
package unnamed;

import android.content.Context;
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
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class OutgoingUnknownViewHolder extends SendUnknownViewHolder {
    private View itemView = null;
    private View rootView;

    private LinearLayout descriptHeader = null;
    private SpannableTextView contentTextView = null;
    private MXAvatarOrnamentImageView avatarView;

    private ImageView stateView = null;
    private ImageView originAvatarView;
    private LinearLayout textContainer;
    private TextView replyCountView;

    private ProgressBar progressBar = null;
    private FrameLayout secretContainer;


    //转发信息
    private Boolean forwarded = Boolean.valueOf(false);
    public ImageButton forwardSelectButton = null;
    public ConversationMessageItemBase.SelectedListener forwardListener = null;
    private View forwardClickView = null;
    private MXVariableTextView readMarkerView;
    private MXVariableTextView countDownView;

    @Override
    public View createCurrentView(Context context) {
        // Inflating with a null parent means the root's layout_ attributes are not applied here;
        // the container that adds the view supplies its layout params.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_to, null);

        rootView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView
                .findViewById(R.id.mx_message_descript_header);
        contentTextView = (SpannableTextView) itemView.findViewById(R.id.message_text);
        avatarView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        stateView = (ImageView) itemView.findViewById(R.id.message_state);
        progressBar = (ProgressBar) itemView.findViewById(R.id.uploading_pb);
        forwardSelectButton = (ImageButton) itemView
                .findViewById(R.id.message_forward_selected);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        textContainer = itemView.findViewById(R.id.message_text_container);
        readMarkerView = itemView.findViewById(R.id.mx_message_read_marker);
        countDownView = itemView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretContainer = itemView.findViewById(R.id.fl_conversation_secret);
        originAvatarView = itemView.findViewById(R.id.conversation_avatar_origin);

        int top = textContainer.getPaddingTop();
        int bottom = textContainer.getPaddingBottom();
        int left = textContainer.getPaddingLeft();
        int right = textContainer.getPaddingRight();
        textContainer.setPadding(left, top, right, bottom);

        replyCountView = itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }

    @Override
    public void init(Context context, int position,
                     List<ConversationMessage> messages, Boolean isEdit) {
        // A null or empty list leaves the previous binding untouched; otherwise position must be a
        // valid index into messages.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ConversationMessage message = messages.get(position);
        displayLocationView(rootView, message);
        // Registers a countdown callback on countDownView under this message's id on every bind.
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, countDownView));
        // Secret chats show the secret container instead of the avatar and skip avatar and
        // reply-count binding; the countdown runs only for a read message with a positive
        // mark-read time and is stopped when unread or when that time is 0 or less.
        if (message.isSecretChat()) {
            avatarView.setVisibility(View.GONE);
            secretContainer.setVisibility(View.VISIBLE);
            originAvatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (!message.isUnread()) {
                long start = message.getMarkReadTime();
                if (start > 0) {
                    secretChatTimeStart(context, message, countDownView);
                } else {
                    secretChatTimeStop(message, countDownView);
                }
            } else {
                //未阅读
                secretChatTimeStop(message, countDownView);
            }
        } else {
            avatarView.setVisibility(View.VISIBLE);
            secretContainer.setVisibility(View.GONE);
            displayUserAvatar(avatarView, mAvatarUrl, mAvatarOrnamentUrl, position);
            displayReplyToCount(replyCountView, position, message);
        }

        // content
        contentTextView.setText(context.getResources().getString(R.string.mx_message_not_support_viewing));

        //send state display.
        int state = message.getMessageSendState();
        // State 0 hides both indicators, 1 shows the progress bar, 2 shows the state icon whose
        // click resends this position; any other value leaves both views as a previous bind of
        // this recycled holder set them.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
            default:
                break;
        }
        contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so other handlers still
                // receive it.
                return false;
            }
        });
        //fill message descriptHeader
        displayMessageDescriptHeader(this.descriptHeader, position, messages);
        // Shows or hides the forward selection button and its click area according to isEdit.
        setSelectedView(forwardSelectButton, forwardClickView, isEdit);
        forwarded = messages.get(position).isForward();

        // An empty listener still makes the view clickable, so taps on it are consumed and do not
        // reach views beneath it.
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The read marker stays hidden for every message bound here.
        readMarkerView.setVisibility(View.GONE);
    }
}
