/*
 * Binds one outgoing file message in a chat list, drawn as a file that is no longer available.
 * createCurrentView inflates the layout and caches its child views, and init must run after it for
 * each position. init fills in the avatar and file area, maps the send state to progress or a
 * resend icon, and wires long-press, reply count, header and forward selection. It also sets the
 * read marker. showFile is the overridable hook for the file area.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public class FileSendViewHolder extends SendNoFileViewHolder {
    /**
     * Root of the inflated layout; this field and the other view fields stay null until
     * createCurrentView runs.
     */
    private View itemView = null;
    private LinearLayout descriptHeader = null;

    protected View fileClickArea = null;
    protected ImageView fileThumbView = null;
    protected TextView fileSizeView = null;
    protected TextView fileNameView = null;
    private ProgressBar uploadProgressBar = null;
    private ImageButton forwardSelectedButton = null;
    /**
     * Local copy of the message's forward flag, flipped on each tap of forwardClickView and passed
     * to mOnselectedListener; init overwrites it from the message on every bind.
     */
    private Boolean forwardSelected = false;

    private ImageView stateView = null;
    private TextView uploadProgressView = null;
    private View rootBackground;
    private MXVariableTextView readMarkerView;
    private TextView replyCountView;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    protected TextView noFileNameView = null;
    private View forwardClickView = null;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so layout_* attributes on the layout's root element are not
        // applied here.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_to, null);
        rootBackground = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
        fileClickArea = itemView.findViewById(R.id.file_click_area);
        avatarOrnamentView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        fileThumbView = (ImageView) itemView.findViewById(R.id.file_thumb);
        fileNameView = (TextView) itemView.findViewById(R.id.file_name);
        fileSizeView = (TextView) itemView.findViewById(R.id.file_size);
        uploadProgressBar = (ProgressBar) itemView.findViewById(R.id.uploading_pb);
        stateView = (ImageView) itemView.findViewById(R.id.message_state);
        uploadProgressView = (TextView) itemView.findViewById(R.id.upload_progress);
        forwardSelectedButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarkerView = (MXVariableTextView) itemView.findViewById(R.id.mx_message_read_marker);
        noFileNameView = (TextView) itemView.findViewById(R.id.no_file_name);
        replyCountView = (TextView) itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }

    /**
     * position must be a valid index into messages; an out-of-range position throws before any
     * view is changed.
     */
    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isForward) {
        final ConversationMessage message = messages.get(position);
        displayLocationView(rootBackground, message);
        displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
        showFile(context, message);
        // Only states 0, 1 and 2 set the progress and state views. Any other value leaves them as
        // the previous bind of this reused holder left them.
        switch (message.getMessageSendState()) {
            case 0: // sent
                uploadProgressBar.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                uploadProgressView.setVisibility(View.GONE);
                break;
            case 1: // sending
                uploadProgressBar.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                // The pending UploadChunker is looked up by message id. If state is 1 but no
                // upload is pending, the item shows the resend
                // icon instead of a progress that would never move.
                UploadChunker chunker = ConversationMessageSender.getInstance().getPendingUploads().get(message.getMessage_id());
                if (chunker != null) {
                    uploadProgressView.setVisibility(View.VISIBLE);
                    // Shows the chunker's progress plus a percent sign, e.g. 42 gives "42%"; the
                    // text changes only when the item is bound again.
                    uploadProgressView.setText(chunker.getProgress() + "%");
                    stateView.setVisibility(View.GONE);
                } else {
                    uploadProgressBar.setVisibility(View.GONE);
                    uploadProgressView.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                    // Same resend action as state 2, for a message stuck in sending with no
                    // pending upload.
                    stateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.setMessageSendState(1);
                            ChatDatabase.getInstance(context).updateMessageById(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
            case 2: { // failed, tap to resend
                uploadProgressBar.setVisibility(View.GONE);
                uploadProgressView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order matters: the message is stored as state 1 before
                        // handleResendEvent runs, so the database row and the in-memory message
                        // agree when resending starts.
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessageById(message);
                        handleResendEvent(position);
                    }
                });
                break;
            }
        }
        // Long-press is caught on the file area only; the handler's return value decides whether
        // the event is consumed.
        fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });
        displayReplyToCount(replyCountView, position, message);
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardSelectedButton, forwardClickView, isForward);
        this.forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected = !forwardSelected;
                // mOnselectedListener must be set before the first tap, or this call throws
                // NullPointerException.
                mOnselectedListener.onSelected(forwardSelected);
            }
        });
        // Hidden first so a reused view shows no stale marker. In multi-user chats its visibility
        // is left to displayGroupReceiptView; in other chats it shows only when
        // needShowUnreadMarker allows.
        readMarkerView.setVisibility(View.GONE);
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarkerView, message);
        } else if (needShowUnreadMarker(message)) {
            if (message.isUnread()) {
                MXCacheManager.getInstance().getCurrentUser();
                String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                readMarkerView.setText(R.string.mx_message_unread);
                // Color.parseColor throws IllegalArgumentException if the theme color is not a
                // valid color string such as "#RRGGBB".
                readMarkerView.setTextColor(Color.parseColor(color));
                readMarkerView.setVisibility(View.VISIBLE);
            } else {
                readMarkerView.setText(R.string.mx_message_read);
                readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                readMarkerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the file's icon, name and size. Here the file is gone, so the no-file icon and text;
     * SendFileSelectable shows a file that is there.
     */
    protected void showFile(Context context, ConversationMessage message) {
        // Only the placeholder views are filled, and the name and size views are hidden, so an
        // override that shows a real file must make them visible again.
        fileThumbView.setImageResource(R.drawable.mx_default_icon_no_file);
        noFileNameView.setText(context.getString(R.string.mx_conversation_no_file_delete));
        noFileNameView.setTextColor(context.getResources().getColor(R.color.mx_conversation_no_file_text_color));
        fileSizeView.setVisibility(View.GONE);
        fileNameView.setVisibility(View.GONE);
    }

    @Override
    public void setImgbtnView(Boolean isForward, Boolean isImgbtnChecked) {

        // isForward must not be null, because unboxing it throws. Outside forward mode the button
        // keeps its previous selected state.
        if (isForward) {
            forwardSelectedButton.setSelected(isImgbtnChecked);
        }
    }
}
