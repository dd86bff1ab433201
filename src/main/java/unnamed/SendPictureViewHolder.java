/*
 * Binds one outgoing picture or emoji chat message to its row view. createCurrentView inflates the
 * layout and caches every child view in fields; init then reads those fields, so it must be called
 * afterwards. init picks either the secret-chat countdown or the avatar and reply count, loads
 * either a GIF or a thumbnail, and sets progress, state icon and resend handling from the
 * message's send state. It then wires tap, long-press and forward-selection handlers and sets the
 * read markers. forwardSelected is per-holder state toggled by the forward click view and exposed
 * through two static accessors.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class SendPictureViewHolder extends SendImageViewHolder {

    private View rootView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private FrameLayout imageClickArea = null;
    private ImageView imageContent = null;
    private ImageView gifContainer;
    private ProgressBar uploadingProgress = null;
    private ProgressBar sendingProgress;
    private ImageView stateIcon = null;
    private TextView uploadProgressText = null;
    private View rootBackground;
    private ImageButton forwardButton = null;
    /**
     * Boxed flag set from the message's forward state in init and toggled by taps on
     * forwardClickView.
     */
    private Boolean forwardSelected = false;
    private View forwardClickView = null;
    private MXVariableTextView readMarker;
    private MXVariableTextView readCountDownView;
    private FrameLayout secretChatLayout;
    private ImageView conversationAvatar;
    private TextView replyCountView;

    @Override
    public void setImgbtnView(Boolean isSelect, Boolean selected) {
        if (isSelect) {
            forwardButton.setSelected(selected);
        }
    }

    @Override
    public View createCurrentView(Context context) {

        // Inflated with no parent. Every field below stays null until this runs.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.mx_conversation_message_picture_to, null);
        rootBackground = rootView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
        avatarOrnamentView = (MXAvatarOrnamentImageView) rootView.findViewById(R.id.iv_avatarOrnament);
        imageClickArea = (FrameLayout) rootView.findViewById(R.id.image_click_area);
        imageContent = (ImageView) rootView.findViewById(R.id.image_content);
        gifContainer = (ImageView) rootView.findViewById(R.id.gifContainer);
        uploadingProgress = (ProgressBar) rootView.findViewById(R.id.uploading_pb);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.sending_pb);
        stateIcon = (ImageView) rootView.findViewById(R.id.message_state);
        uploadProgressText = (TextView) rootView.findViewById(R.id.upload_progress);
        forwardButton = (ImageButton) rootView.findViewById(R.id.message_forward_selected);
        // The forward button is passed to the base class hook before the remaining lookups.
        onImageButtonCreated(forwardButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        readMarker = (MXVariableTextView) rootView.findViewById(R.id.mx_message_read_marker);
        readCountDownView = (MXVariableTextView) rootView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretChatLayout = (FrameLayout)  rootView.findViewById(R.id.fl_conversation_secret);
        conversationAvatar = (ImageView) rootView.findViewById(R.id.conversation_avatar_origin);
        replyCountView = rootView.findViewById(R.id.mx_message_reply_count);
        return rootView;
    }

    /**
     * Scales so the longer side equals window_width and keeps the aspect ratio. For example,
     * 400×200 with width 800 gives scale 2.0 and returns 800×400; the float results are truncated
     * to int.
     */
    private int[] computeScaledSize(Bitmap imageBmp, int window_width) {
        int imgw = imageBmp.getWidth();
        int imgh = imageBmp.getHeight();
        int border = imgw >= imgh ? imgw : imgh;
        float scale = (float) window_width / (float) border;
        int imageWidth = (int) (imgw * scale);
        int imageHeight = (int) (imgh * scale);
        return new int[] { imageWidth, imageHeight };
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messages, Boolean isSelect) {
        // position must be a valid index into messages.
        final ConversationMessage message = messages.get(position);

        displayLocationView(rootBackground, message);
        // Registers a countdown callback under this message's id on every bind, tied to this
        // holder's countdown view.
        ViewUpdateManager.getInstance().register(message.getMessage_id(),new ReadCountDownCallback(false,readCountDownView));
        if (message.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretChatLayout.setVisibility(View.VISIBLE);
            conversationAvatar.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            // The countdown runs only for a read message with a positive mark-read time. Unread
            // messages, and read ones with no mark time, have it stopped.
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, readCountDownView);
                } else {
                    secretChatTimeStop(message, readCountDownView);
                }
            } else {
                secretChatTimeStop(message, readCountDownView);
            }
        } else {
            // Non-secret messages show the reply count and the user's avatar with its ornament
            // instead of the secret-chat frame.
            displayReplyToCount(replyCountView, position, message);

            secretChatLayout.setVisibility(View.GONE);
            avatarOrnamentView.setVisibility(View.VISIBLE);
            displayUserAvatar(avatarOrnamentView,mAvatarUrl,mAvatarOrnamentUrl,position);
        }
        // Emoji messages are drawn in the GIF container and hide the static image. Other messages
        // hide the GIF and show the thumbnail only when its URL is non-empty.
        if ("emoji_message".equals(message.getMessage_type())) {
            imageContent.setVisibility(View.GONE);
            StoragePaths.displayGif(gifContainer,message, new ImageLoadingListener.Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable result) {
                    handleImageLoadedEvent();
                }
            });
        } else {
            gifContainer.setVisibility(View.GONE);
            if (message.getThumbnail_url() != null
                    && !"".equals(message.getThumbnail_url())) {
                imageContent.setVisibility(View.VISIBLE);
                StoragePaths.displayThumbnail(context,message, imageContent,true, new ImageLoadingListener.Impl() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, Drawable result) {
                        handleImageLoadedEvent();
                    }
                });
            } else {
                imageContent.setVisibility(View.GONE);
            }
        }

        // Each branch sets every indicator it uses, because a reused row may still show the
        // previous message's state.
        switch (message.getMessageSendState()) {
        case 0:
            sendingProgress.setVisibility(View.GONE);
            uploadingProgress.setVisibility(View.GONE);
            imageClickArea.setClickable(true);
            stateIcon.setVisibility(View.GONE);
            uploadProgressText.setVisibility(View.GONE);
            // State 0 hides all progress and drops this message from the sender's pending-upload
            // map.
            ConversationMessageSender.getInstance().getPendingUploads().remove(Integer.valueOf(message.getMessage_id()));
            break;
        case 1:
            imageClickArea.setClickable(false);
            MessageExtra me = (MessageExtra) ConversationMessageSender.getInstance().getPendingUploads().get(Integer.valueOf(message.getMessage_id()));
            // State 1 with a pending-upload entry shows progress only when the message has upload
            // files.
            if (me != null) {
                List<UploadFile> uploadings = message.getUploadFiles();
                if (uploadings != null && !uploadings.isEmpty()) {
                    // An emoji at 100% shows the indeterminate sending bar. Anything else shows
                    // the upload bar and a percentage, for example 42 shows "42%".
                    if("emoji_message".equals(message.getMessage_type()) && me.getProgress() == 100){
                        sendingProgress.setVisibility(View.VISIBLE);
                        uploadingProgress.setVisibility(View.GONE);
                        uploadProgressText.setVisibility(View.GONE);
                    }else {
                        sendingProgress.setVisibility(View.GONE);
                        uploadingProgress.setVisibility(View.VISIBLE);
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadProgressText.setText(me.getProgress() + "%");
                    }
                    stateIcon.setVisibility(View.GONE);
                }
            } else {
                // State 1 with no pending entry makes the image clickable. Emoji show the sending
                // bar; other messages show the state icon with a resend handler.
                uploadProgressText.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                uploadingProgress.setVisibility(View.GONE);
                imageClickArea.setClickable(true);
                if("emoji_message".equals(message.getMessage_type())){
                    stateIcon.setVisibility(View.GONE);
                    sendingProgress.setVisibility(View.VISIBLE);
                }else {
                    stateIcon.setVisibility(View.VISIBLE);
                    sendingProgress.setVisibility(View.GONE);
                }
                stateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Resend sets state 1, writes it to ChatDatabase, then asks the host to
                        // resend the row at this position.
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessageById(message);
                        handleResendEvent(position);
                    }
                });
            }
            break;
        case 2:
            // State 2 shows the state icon with the same resend handler and hides all progress.
            sendingProgress.setVisibility(View.GONE);
            uploadingProgress.setVisibility(View.GONE);
            imageClickArea.setClickable(true);

            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    message.setMessageSendState(1);
                    ChatDatabase.getInstance(context).updateMessageById(message);
                    handleResendEvent(position);
                }
            });
            uploadProgressText.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        // Tapping opens the image detail only with a preview URL or a wrapped emoji. Otherwise the
        // listener is cleared so a reused view does not keep a stale handler.
        if (!TextUtils.isEmpty(message.getOpen_preview_url()) || message.getWrappedEmoji() != null) {
            imageClickArea.setOnClickListener(view -> onImageClicked(message, view));
        } else {
            imageClickArea.setOnClickListener(null);
        }

        imageClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned boolean tells Android whether the long press was consumed.
                return handleLongClickEvent(v, position, message);
            }

        });

        displayMessageDescriptHeader(descriptHeader, position, messages);

        setSelectedView(forwardButton, forwardClickView, isSelect);
        // Starts from the message's forward flag; each tap on the forward view flips it and
        // reports the new value.
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        // Hidden first so every later path starts from a known state.
        readMarker.setVisibility(View.GONE);
        // Group chats show the receipt view and return early, skipping the read/unread text.
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarker, message);
            return;
        }
        if (needShowUnreadMarker(message)) {
            // Unread uses the current theme colour; read uses the fixed read-marker colour.
            if (message.isUnread()) {
                MXCacheManager.getInstance().getCurrentUser();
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

    private void onImageClicked(ConversationMessage message, View view) {
        // The clicked view is not used; only the message decides what opens.
        handleImageDetailEvent(message);
    }

    /**
     * Static accessors let code outside the instance read or overwrite the forward flag.
     */
    static Boolean getForwardSelected(SendPictureViewHolder viewHolder){
        return viewHolder.forwardSelected;
    }

    static void setForwardSelected(SendPictureViewHolder viewHolder, Boolean forwardSelected){
        viewHolder.forwardSelected = forwardSelected;
    }

}
