/*
 * Binds an incoming video row in three steps. bindReceivedHead fills the top, then the cover and
 * start tap are set, and bindReceivedTail handles the click area, header, forward controls and
 * read marker. createCurrentView must run first, since init writes only into the views it cached.
 * A cover load reports back through handleThumbnailLoadedEvent. A failing start is logged instead
 * of thrown.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

/**
 * Binds a received video message row in a list that can enter forward-selection mode: the
 * sender's avatar, the video's cover, which starts the video on tap. Views found in
 * createCurrentView are reused for every position bound later.
 */
public final class ReceiveVideoSelectable extends ReceiveVideoViewHolder {

    private View contentView = null;
    private View rootBackground = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private TextView senderName = null;
    private FrameLayout clickArea = null;
    private ImageView coverImage = null;
    private MXVariableTextView readMarker = null;
    private TextView replyCountView = null;
    private ImageButton forwardSelectedButton = null;
    private View forwardClickView = null;
    private MXVariableTextView readCountDownMarker = null;
    private FrameLayout secretLayout;
    private ImageView avatarOriginView;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // a container here.
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_video_from, null);
        rootBackground = contentView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = contentView.findViewById(R.id.mx_message_descript_header);
        avatarOrnament = contentView.findViewById(R.id.iv_avatarOrnament);
        senderName = contentView.findViewById(R.id.sender_name);
        clickArea = contentView.findViewById(R.id.video_click_area);
        coverImage = contentView.findViewById(R.id.video_cover);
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

        // The cover is loaded only when the message has a thumbnail; its arrival is reported so
        // the list can settle its scroll position.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            // Visibility is set on both branches, so a reused row never keeps the previous
            // message's cover state; null and empty URLs both hide it.
            coverImage.setVisibility(View.VISIBLE);
            StoragePaths.displayThumbnail(context, message, coverImage, false,
                    new ImageLoadingListener.Impl() {
                        @Override
                        public void onLoadCompleted(ImageView loadedImageView, Drawable drawable) {
                            // Only onLoadCompleted is overridden, so only a finished load is
                            // reported.
                            handleThumbnailLoadedEvent();
                        }
                    });
        } else {
            coverImage.setVisibility(View.GONE);
        }

        // The final position is captured, so a tap starts the video at the position of this bind;
        // each later bind replaces the listener.
        clickArea.setOnClickListener(view -> {
            // An Exception from starting playback is logged under mx_app_warning rather than
            // escaping the click handler.
            try {
                handleVideoStartEvent(position);
            } catch (Exception exception) {
                MXLog.e("mx_app_warning", exception);
            }
        });

        // The video click area is handed to the tail together with the header, forward controls
        // and read marker.
        bindReceivedTail(context, position, messageList, clickArea, descriptHeader, forwardSelectedButton, forwardClickView, flag, readMarker);
    }

    @Override
    public void setImgbtnView(Boolean isSelected, Boolean isSelect) {
        // Outside forward mode the button's selected state is left untouched.
        if (isSelected) {
            forwardSelectedButton.setSelected(isSelect);
        }
    }
}
