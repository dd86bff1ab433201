/*
 * createCurrentView inflates the incoming image row and caches its views, and init, run after it
 * for each position, binds them. bindReceivedHead fills the top of the row from the message. The
 * middle section picks the gif or the thumbnail and sets the detail tap. bindReceivedTail then
 * finishes with the click area, header, forward controls and read marker. Image loads report back
 * through handleImageLoadedEvent, and setImgbtnView mirrors the checked state on the forward
 * button while forwarding.
 */
package unnamed;

import android.content.Context;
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
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

/**
 * Binds a received image message row in a list that can enter forward-selection mode: the
 * sender's avatar, the image thumbnail (or the emoji gif), which opens the image on tap.
 */
public final class ReceiveImageSelectable extends ReceiveImageViewHolder {

    private View contentView = null;
    private View rootBackground = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private TextView senderName = null;
    private FrameLayout imageClickArea = null;
    private ImageView imageContent = null;
    private ImageView gifContainer = null;
    private MXVariableTextView readMarker = null;
    private MXVariableTextView readCountDownMarker = null;
    private TextView replyCountView = null;
    private ImageButton forwardSelectedButton = null;
    private View forwardClickView = null;
    private FrameLayout secretLayout;
    private ImageView avatarOriginView;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // a container here.
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_image_from, null);
        rootBackground = contentView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = contentView.findViewById(R.id.mx_message_descript_header);
        avatarOrnament = contentView.findViewById(R.id.iv_avatarOrnament);
        senderName = contentView.findViewById(R.id.sender_name);
        imageClickArea = contentView.findViewById(R.id.image_click_area);
        imageContent = contentView.findViewById(R.id.image_content);
        gifContainer = contentView.findViewById(R.id.gifContainer);
        forwardSelectedButton = contentView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = contentView.findViewById(R.id.forward_click_view);
        readMarker = contentView.findViewById(R.id.mx_message_read_marker);
        readCountDownMarker = contentView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        secretLayout = contentView.findViewById(R.id.fl_conversation_secret);
        avatarOriginView = contentView.findViewById(R.id.conversation_avatar_origin);
        replyCountView = contentView.findViewById(R.id.mx_message_reply_count);
        return contentView;
    }

    @Override
    public void init(Context context, final int position, final List<ConversationMessage> messageList, Boolean flag) {
        final ConversationMessage message = messageList.get(position);
        // Receives the secret-chat layout, origin avatar and count-down marker, which this class
        // only finds and passes on.
        bindReceivedHead(context, position, message, rootBackground, avatarOrnament, senderName, secretLayout, avatarOriginView, readCountDownMarker, replyCountView);

        // Emoji messages draw into gifContainer; other messages show the thumbnail, hidden when
        // the message has none.
        if ("emoji_message".equals(message.getMessage_type())) {
            // Both content views get their visibility set on every bind, because a reused row may
            // last have shown the other kind of image.
            imageContent.setVisibility(View.GONE);
            gifContainer.setVisibility(View.VISIBLE);
            // Only onLoadCompleted is overridden, so only a finished load reaches
            // handleImageLoadedEvent.
            StoragePaths.displayGif(gifContainer, message, new ImageLoadingListener.Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable result) {
                    handleImageLoadedEvent();
                }
            });
        } else {
            gifContainer.setVisibility(View.GONE);
            // Null and empty URLs both count as no thumbnail.
            if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
                imageContent.setVisibility(View.VISIBLE);
                StoragePaths.displayThumbnail(context, message, imageContent, false, new ImageLoadingListener.Impl() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, Drawable result) {
                        handleImageLoadedEvent();
                    }
                });
            } else {
                imageContent.setVisibility(View.GONE);
            }
        }

        // The detail tap is wired only when the message has a preview URL or wraps an emoji.
        if (!TextUtils.isEmpty(message.getOpen_preview_url()) || message.getWrappedEmoji() != null) {
            imageClickArea.setOnClickListener(view -> handleImageDetailEvent(message));
        }

        // Runs last, after the tap listener is set, and is handed imageClickArea together with the
        // header, forward controls and read marker.
        bindReceivedTail(context, position, messageList, imageClickArea, descriptHeader, forwardSelectedButton, forwardClickView, flag, readMarker);
    }

    @Override
    public void setImgbtnView(Boolean isSelected, Boolean isSelect) {
        // Outside forward mode the button's selected state is left as it was.
        if (isSelected) {
            forwardSelectedButton.setSelected(isSelect);
        }
    }
}
