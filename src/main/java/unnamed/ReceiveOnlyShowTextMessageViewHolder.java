/*
 * Inflates the standard incoming text row and binds only what a plain text needs: the location
 * background, sender avatar, body text, header and forward-select controls. The layout's
 * up-coming, reply and read-marker views are hidden on every bind. init must follow
 * createCurrentView. setImgbtnView then mirrors the checked state on the forward button in forward
 * mode.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;

import java.util.List;

/**
 * A received message shown only as its text in the incoming text row: sender avatar, header and
 * body text, with no long-press menu, reply, up-coming entry or read marker.
 */
public final class ReceiveOnlyShowTextMessageViewHolder extends ReceiveTextViewHolder {
    private View itemView = null;
    private View rootBgView;
    private LinearLayout descriptHeader = null;
    private MXThemeSpannableTextView messageText = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private ImageButton forwardButton = null;
    private View forwardClickView = null;
    private View upComingLayout;
    private View replyContainer;
    private View readMarker;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // a container here.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
        rootBgView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = itemView.findViewById(R.id.mx_message_descript_header);
        messageText = itemView.findViewById(R.id.message_text);
        avatarOrnamentView = itemView.findViewById(R.id.iv_avatarOrnament);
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
        // A null or empty list binds nothing; position is not checked against a non-empty list, so
        // it must be a valid index or get throws.
        if (items == null || items.isEmpty()) {
            return;
        }
        ConversationMessage message = items.get(position);
        displayLocationView(rootBgView, message);
        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
        // Only the avatar is set, and only for a cached sender; this row wires no sender name or
        // long-click.
        if (sender != null) {
            displayUserAvatar(avatarOrnamentView, sender.getAvatar_url(), sender.getOrnament_url(), position);
        }
        // The body text is set as it comes from the message.
        messageText.setText(message.getBody_text());
        // These three are hidden on each bind so none of them shows on this row, even when a
        // reused view had them visible.
        upComingLayout.setVisibility(View.GONE);
        replyContainer.setVisibility(View.GONE);
        readMarker.setVisibility(View.GONE);
        displayMessageDescriptHeader(descriptHeader, position, items);
        // The last argument goes straight to setSelectedView as the forward-mode flag.
        setSelectedView(forwardButton, forwardClickView, single);
    }

    @Override
    public void setImgbtnView(Boolean isForward, Boolean selected) {
        // Outside forward mode the button's selected state is left untouched.
        if (isForward) {
            forwardButton.setSelected(selected);
        }
    }
}
