/*
 * Inflates the incoming file row once in createCurrentView and keeps its child views in fields.
 * init then rebinds those same views to the message at a position, so it must run after
 * createCurrentView. It marks the message read, fills the sender, file icon, name and size, and
 * wires the open and long-press taps. It also sets the reply count, the header and the
 * forward-select state. The read marker appears only for group owners when owner receipts are
 * enabled. setImgbtnView reflects the checked state on the forward button while forwarding.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

/**
 * View holder for a received file message in a list that can enter forward-selection mode: the
 * sender's avatar, the file's type icon, name and size, and a tap that opens the file.
 */
public final class ReceiveFileSelectable extends ReceiveFileViewHolder {
    private View itemView = null;
    private View rootBackground = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private TextView senderNameView = null;
    private View fileClickArea = null;
    private ImageView fileThumbView = null;
    private TextView fileNameView = null;
    private TextView fileSizeView = null;
    private TextView noFileNameView = null;
    private ImageButton forwardSelectedButton = null;
    /**
     * Selection state that forwardClickView toggles; each bind resets it from the message's own
     * forward flag, so a reused holder does not carry the previous message's choice.
     */
    private Boolean forwardSelected = false;
    private View forwardClickView = null;
    private MXVariableTextView readMarkerView = null;
    private TextView replyCountView = null;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the layout's root layout_* attributes are not resolved
        // against any container here.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_from, null);
        rootBackground = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
        avatarOrnamentView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        senderNameView = (TextView) itemView.findViewById(R.id.sender_name);
        fileClickArea = itemView.findViewById(R.id.file_click_area);
        fileThumbView = (ImageView) itemView.findViewById(R.id.file_thumb);
        fileNameView = (TextView) itemView.findViewById(R.id.file_name);
        noFileNameView = (TextView) itemView.findViewById(R.id.no_file_name);
        fileSizeView = (TextView) itemView.findViewById(R.id.file_size);
        forwardSelectedButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardSelectedButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarkerView = (MXVariableTextView) itemView.findViewById(R.id.mx_message_read_marker);
        replyCountView = (TextView) itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messages, Boolean isForward) {
        final ConversationMessage message = messages.get(position);
        // Group conversations take the multi-user marking path; one-to-one conversations use
        // markReadMessage.
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }
        displayLocationView(rootBackground, message);

        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        // Called even when the sender is null; the avatar and long-click wiring below run only for
        // a cached sender, and this holder does not reset the avatar otherwise.
        checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
        if (sender != null) {
            displayUserAvatar(avatarOrnamentView, sender.getAvatar_url(), sender.getOrnament_url(), position);
            // The flag passed is the negation of isSecretChat, so it is false for secret-chat
            // messages.
            longClickSenderUserName(context, avatarOrnamentView, sender, !message.isSecretChat(), senderNameView);
        }

        fileThumbView.setImageResource(FileUtils2.getFileIconResId(message.getName()));
        // Each bind forces the named-file state: the no-name label is hidden and the name and size
        // are shown, whatever a previous message left.
        noFileNameView.setVisibility(View.GONE);
        fileNameView.setVisibility(View.VISIBLE);
        fileNameView.setText(message.getName());
        fileSizeView.setVisibility(View.VISIBLE);
        fileSizeView.setText(FileUtils2.formatFileSize(message.getSize()));
        // Both listeners capture this bind's message and are replaced on every bind, so taps act
        // on the message currently shown.
        fileClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFileClickEvent(message.getFile_id(), message.getCurrent_user_id(), message.getMessage_id());
            }
        });
        fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });

        displayReplyToCount(replyCountView, position, message);
        displayMessageDescriptHeader(descriptHeader, position, messages);
        setSelectedView(forwardSelectedButton, forwardClickView, isForward);
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardSelected = !forwardSelected;
                // Reports the new state, e.g. false becomes true on the first tap; the listener is
                // called without a null check, so it must be set before the row can be tapped.
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        // Hidden first so that only rows meeting all three conditions show it; a one-to-one chat
        // never does.
        readMarkerView.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarkerView, message);
        }
    }

    @Override
    public void setImgbtnView(Boolean isForward, Boolean isImgbtnChecked) {
        // Outside forward mode the button's selected state is left untouched.
        if (isForward) {
            forwardSelectedButton.setSelected(isImgbtnChecked);
        }
    }
}
