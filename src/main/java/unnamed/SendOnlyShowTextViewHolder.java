/*
 * Reuses the outgoing text row layout to show a sent message as plain text only. createCurrentView
 * inflates the row and looks up each view once, and init, which depends on those lookups and so
 * must run after it, binds the message at the given position. init fills the background, avatar,
 * body text and header, then hides the send-state icon, upload progress, announcement layout,
 * reply box and read marker whatever the message carries. The forward button is still wired
 * through setSelectedView, and setImgbtnView changes its selected state only while forwarding.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;

import java.util.List;

/**
 * A sent message shown only as its text in the outgoing text row (a revoked message in a reply-to
 * conversation): avatar, header and body text, with no send state, long-press menu, reply or read
 * marker.
 */
public final class SendOnlyShowTextViewHolder extends SendTextViewHolder {
    private View itemView = null;
    private View rootBgView;
    private LinearLayout descriptHeader = null;
    private MXThemeSpannableTextView messageText = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private ImageView stateView = null;
    private ProgressBar uploadProgress = null;
    private ImageButton forwardButton = null;
    private View forwardClickView = null;
    private View upComingLayout;
    private View replyContainer;
    private View readMarker;

    @Override
    public View createCurrentView(Context context) {
        // No parent is passed, so the root gets no layout params from the XML at this point; the
        // list supplies them when it attaches the row.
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
        upComingLayout = itemView.findViewById(R.id.mx_announce_create_up_coming_layout);
        replyContainer = itemView.findViewById(R.id.ll_message_reply_to_container);
        readMarker = itemView.findViewById(R.id.mx_message_read_marker);
        return itemView;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> items, Boolean single) {
        // With a null or empty list the views are left exactly as they were.
        if (items == null || items.isEmpty()) {
            return;
        }
        ConversationMessage message = items.get(position);
        displayLocationView(rootBgView, message);
        displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
        messageText.setText(message.getBody_text());
        // These five views are hidden on every bind, so this row never shows send progress, the
        // announcement layout, a reply or a read marker.
        stateView.setVisibility(View.GONE);
        uploadProgress.setVisibility(View.GONE);
        upComingLayout.setVisibility(View.GONE);
        replyContainer.setVisibility(View.GONE);
        readMarker.setVisibility(View.GONE);
        displayMessageDescriptHeader(descriptHeader, position, items);
        setSelectedView(forwardButton, forwardClickView, single);
    }

    @Override
    public void setImgbtnView(Boolean isForward, Boolean selected) {
        // Outside forward mode the button's selected state is left unchanged.
        if (isForward) {
            forwardButton.setSelected(selected);
        }
    }
}
