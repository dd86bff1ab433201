/*
 * Renders a sent video message in the chat list. createCurrentView inflates the layout and caches
 * its child views in fields, so it has to run before init, which reads them for the message at the
 * given position. init chooses secret-chat or normal avatar display, loads the cover thumbnail,
 * shows upload progress or a retry icon by send state, wires click, long-click and
 * forward-selection handlers, and sets the read markers. Forward selection lives in the
 * forwardSelected field and is toggled through the static accessors.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public final class SentVideoMessageViewHolder extends SendVideoViewHolder {

    private View contentView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private FrameLayout clickArea = null;
    private ImageView coverImage = null;
    private ProgressBar uploadProgressBar = null;
    private ImageView maskView = null;
    private ImageView stateIcon = null;
    private TextView uploadProgressText = null;
    private MXVariableTextView readMarker = null;
    private TextView replyCountView = null;
    private ImageButton forwardSelectedButton = null;
    private Boolean forwardSelected = false;   // 转发模式下，是否选中转发
    private View forwardClickView = null;
    private View rootBackground = null;
    private MXVariableTextView readCountDownMarker = null;
    private FrameLayout secretLayout;
    private ImageView avatarOriginView;

    /**
     * Static accessors let the anonymous forward-click listener read and flip the selection held
     * on the enclosing holder.
     */
    static Boolean getForwardSelected(SentVideoMessageViewHolder holder) {
        return holder.forwardSelected;
    }

    static void setForwardSelected(SentVideoMessageViewHolder holder, Boolean flag) {
        holder.forwardSelected = flag;
    }

    /**
     * 按比例计算视频缩放比例
     */
    private int[] computeScaledSize(Bitmap bitmap, int i) {
        int width = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // Scales both sides by the target length divided by the longer side, keeping the aspect
        // ratio: a 200x100 bitmap with i = 100 gives a ratio of 0.5 and returns {100, 50}. Results
        // are truncated to int.
        float dimensionRatio = (float) i / (float) (width >= imageHeight ? width : imageHeight);
        return new int[]{(int) ((width) * dimensionRatio), (int) ((imageHeight) * dimensionRatio)};
    }

    /**
     * 创建当前的View
     */
    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the inflater does not apply the layout root's
        // parent-based layout parameters.
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_video_to, null);
        rootBackground = contentView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = contentView.findViewById(R.id.mx_message_descript_header);
        avatarOrnament = contentView.findViewById(R.id.iv_avatarOrnament);
        clickArea = contentView.findViewById(R.id.video_click_area);
        coverImage = contentView.findViewById(R.id.video_cover);
        uploadProgressBar = contentView.findViewById(R.id.uploading_pb);
        maskView = contentView.findViewById(R.id.video_mask);
        stateIcon = contentView.findViewById(R.id.message_state);
        uploadProgressText = contentView.findViewById(R.id.upload_progress);
        forwardSelectedButton = contentView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = contentView.findViewById(R.id.forward_click_view);
        readMarker = contentView.findViewById(R.id.mx_message_read_marker);
        readCountDownMarker = contentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretLayout = contentView.findViewById(R.id.fl_conversation_secret);
        avatarOriginView = contentView.findViewById(R.id.conversation_avatar_origin);
        replyCountView = contentView.findViewById(R.id.mx_message_reply_count);
        return contentView;
    }

    /**
     * 初始化事件
     */
    @Override
    public void init(Context context, final int position, final List<ConversationMessage> messageList, Boolean flag) {
        // The message is fetched by position, so position must be a valid index into messageList.
        ConversationMessage message = messageList.get(position);
        displayLocationView(rootBackground, message);

        // 保存阅读倒计时回调的引用
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, readCountDownMarker));

        // Secret-chat messages hide the ornamented avatar and show the secret layout instead, and
        // skip the reply count. Their countdown runs only once the message has been read and has a
        // mark-read time above zero; otherwise it is stopped.
        if (message.isSecretChat()) {
            avatarOrnament.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarOriginView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, readCountDownMarker);
                } else {
                    secretChatTimeStop(message, readCountDownMarker);
                }
            } else {
                secretChatTimeStop(message, readCountDownMarker);
            }
        } else {
            avatarOrnament.setVisibility(View.VISIBLE);
            secretLayout.setVisibility(View.GONE);
            displayUserAvatar(avatarOrnament, mAvatarUrl, mAvatarOrnamentUrl, position);
            displayReplyToCount(replyCountView, position, message);
        }

        // The cover is shown only for a non-null, non-empty thumbnail URL; otherwise it is hidden
        // rather than left in its previous state.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            coverImage.setVisibility(View.VISIBLE);
            StoragePaths.displayThumbnail(context, message, coverImage, false,
                    new ImageLoadingListener.Impl() {
                        @Override
                        public void onLoadCompleted(ImageView loadedImageView, Drawable drawable) {
                            // Runs once the thumbnail has loaded, handing any follow-up work to
                            // the base class.
                            handleThumbnailLoadedEvent();
                        }
                    });
        } else {
            coverImage.setVisibility(View.GONE);
        }

        clickArea.setOnClickListener(view -> {
            // Exceptions from starting playback are caught and logged, so a failure there does not
            // propagate out of the click handler.
            try {
                handleVideoStartEvent(position);
            } catch (Exception exception) {
                MXLog.e("mx_app_warning", exception);
            }
        });

        // The send state decides the overlay: 1 with a pending upload shows the progress bar and
        // percentage, 1 without one shows the mask and retry icon, 0 shows only the mask, and 2
        // shows the mask and retry icon. Other values leave these views unchanged.
        switch (message.getMessageSendState()) {
            case 1:
                uploadProgressBar.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);

                // Pending uploads are keyed by message id; a progress of 42 is shown as "42%".
                UploadChunker attachment = ConversationMessageSender.getInstance().getPendingUploads().get(message.getMessage_id());
                if (attachment != null) {
                    uploadProgressText.setVisibility(View.VISIBLE);
                    uploadProgressText.setText(attachment.getProgress() + "%");
                    stateIcon.setVisibility(View.GONE);
                } else {
                    uploadProgressBar.setVisibility(View.GONE);
                    uploadProgressText.setVisibility(View.GONE);
                    maskView.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Retrying marks the message as sending (state 1) and saves it before
                            // handleResendEvent, so the stored state is updated before the resend
                            // starts.
                            message.setMessageSendState(1);
                            ChatDatabase.getInstance(context).updateMessageById(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
            case 0:
                uploadProgressBar.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.GONE);

                break;
            case 2:
                uploadProgressBar.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);

                stateIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessageById(message);
                        handleResendEvent(position);
                    }
                });
                break;
            default:
                break;
        }

        clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });

        displayMessageDescriptHeader(descriptHeader, position, messageList);

        // setSelectedView applies the forward-mode flag to the button and its click view, then the
        // selection is reloaded from the message's isForward, so the toggle below starts from the
        // message's own value.
        setSelectedView(forwardSelectedButton, forwardClickView, flag);
        forwardSelected = messageList.get(position).isForward();

        forwardClickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the selection and reports the new value to mOnselectedListener.
                setForwardSelected(SentVideoMessageViewHolder.this, !getForwardSelected(SentVideoMessageViewHolder.this));
                mOnselectedListener.onSelected(getForwardSelected(SentVideoMessageViewHolder.this));
            }
        });

        // The marker is hidden first and shown again only by the branches below. Group chats use
        // the group receipt view. One-to-one chats show it only when needShowUnreadMarker allows,
        // as unread in the current theme color or as read in the read-marker color.
        readMarker.setVisibility(View.GONE);
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarker, message);
        } else {
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    MXCacheManager.getInstance().getCurrentUser();
                    String currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);

                    readMarker.setText(R.string.mx_message_unread);
                    readMarker.setTextColor(Color.parseColor(currentThemeColor));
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
    public void setImgbtnView(Boolean isSelected, Boolean isSelect) {
        // The button's selected state changes only when isSelected is true; otherwise it keeps its
        // current state.
        if (isSelected) {
            forwardSelectedButton.setSelected(isSelect);
        }
    }
}
