/*
 * Displays a received graph message row in a chat. createCurrentView inflates the layout and
 * caches its child views in fields, so it must run before init or setImgbtnView use them. init
 * binds the message at a position: the sender, the document card, a body line describing the
 * current user's access, click handlers, reply count, header, forward selection and the group
 * receipt marker. forwardSelected is shared between init's tap handler and the selection listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class ReceiveGraphMessageViewHolder extends ReceiveGraphViewHolder{
    private LinearLayout descriptHeader = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private ImageButton forwardButton = null;
    /**
     * This value is set from message.isForward in init and flipped on each tap of
     * forwardClickView; each new value is reported to mOnselectedListener.
     */
    private Boolean forwardSelected = false;
    private View forwardClickView = null;
    private View itemView = null;
    private MXVariableTextView readMarkerView;
    private FrameLayout fileClickArea = null;
    private TextView cloudDocNameView;
    private TextView cloudDocCreatorView;
    private ImageView cloudDocIconView;
    private ImageView secrecyFlagView;
    private TextView bodyTextView;
    private TextView replyCountView;
    private LinearLayout bodyLayout;
    private View rootView;

    @Override public View createCurrentView(final Context context) {
        // Inflating with a null parent means the root's layout params are not resolved against a
        // parent here.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_graph_from, null);
        rootView = itemView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) itemView.findViewById(R.id.sender_name);
        forwardButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarkerView = (MXVariableTextView) itemView.findViewById(R.id.mx_message_read_marker);
        fileClickArea = (FrameLayout) itemView.findViewById(R.id.file_click_area);
        cloudDocNameView = (TextView) itemView.findViewById(R.id.mx_cloud_doc_name);
        cloudDocCreatorView = (TextView) itemView.findViewById(R.id.mx_cloud_doc_creator);
        cloudDocIconView = (ImageView) itemView.findViewById(R.id.mx_cloud_doc_icon);
        secrecyFlagView = (ImageView) itemView.findViewById(R.id.file_is_secrecy_flag);
        bodyTextView = (TextView) itemView.findViewById(R.id.mx_graph_des_body_text);
        bodyLayout = (LinearLayout) itemView.findViewById(R.id.mx_graph_des_body_layout);
        replyCountView = (TextView) itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }

    /**
     * Opens the graph, then marks the message read: multi-user conversations use
     * markMultiConversationMessage, and others use markReadMessage. A null graph is passed on
     * unchanged.
     */
    private void onGraphMessageClick(Context context, MXChatMessageGraph graph, ConversationMessage message, View v) {
        ChatController.getInstance().openGraphMessage(context, graph, message.getConversation_id(), isMutiUser());
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }
    }

    @Override public void init(final Context context, final int position, List<ConversationMessage> messages,
            Boolean selectable) {
        // A position outside messages throws IndexOutOfBoundsException.
        final ConversationMessage message = messages.get(position);
        // The default avatar is set first, so it stays when no cached person is found.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        displayLocationView(rootView, message);
        final CachePerson cachePerson =
                MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        checkNullSender(context, cachePerson, message.getSender_id(), message.getConversation_id());
        if (cachePerson != null) {
            displayUserAvatar(avatarView, cachePerson.getAvatar_url(), position);
            final String userName = cachePerson.getName();
            // A null or empty name leaves the name view and the avatar long-press unset in this
            // call.
            if (userName != null && !"".equals(userName)) {

                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        return handleAtEvent(context, userName, cachePerson.getPersonID());
                    }
                });

                displayUserName(senderNameView, userName);
            }
        }

        // messageGraph may be null; showCloudGraphMessage receives it as is, and the body text
        // below is then left unchanged.
        MXChatMessageGraph messageGraph = MessageGraphCache.getInstance().resolveMessageGraph(message);
        showCloudGraphMessage(context, messageGraph, cloudDocNameView, cloudDocCreatorView, cloudDocIconView);

        // In preview mode the whole body line is hidden, and its text is not computed.
        if (isPreviewUI) {
            bodyLayout.setVisibility(View.GONE);
        } else {
            bodyLayout.setVisibility(View.VISIBLE);
            if (messageGraph != null) {
                MXChatMessageGraphBody mxChatMessageGraphBody = messageGraph.getBody();
                // 状态 2：已删除
                if (mxChatMessageGraphBody != null && mxChatMessageGraphBody.getStatus() == 2) {
                    bodyTextView.setText(R.string.mx_chat_graph_auth_des_deleted);
                } else {
                    // The access text is built as follows: auth 2 gives subject plus can_edit, 1
                    // gives can_view, and any other value, such as 0, gives can_not_view. A
                    // missing list also gives can_not_view. With no current user or identity, or
                    // with no matching entry, the text is not set in this call.
                    List<MXChatGraphUserAuth> auths = messageGraph.getUserAuths();
                    if (auths != null) {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                            int currentUserId = userAccount.getCurrentIdentity().getId();
                            MXChatGraphUserAuth mxChatGraphUserAuth =
                                    GraphMessageSender.getInstance().findAuthByUserId(currentUserId, auths);
                            if (mxChatGraphUserAuth != null) {
                                // 权限 2：可编辑，1：可查看
                                int auth = mxChatGraphUserAuth.getAuth();
                                if (auth == 2) {
                                    bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                } else if (auth == 1) {
                                    bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                } else {
                                    bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                                }
                            }
                        }
                    } else {
                        bodyTextView.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                .concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                    }
                }
            }
        }
        // The lambda captures the message and graph resolved in this call, so a later click opens
        // the graph as it was when the row was bound.
        fileClickArea.setOnClickListener((View v) -> {
            onGraphMessageClick(context, messageGraph, message, v);
        });
        fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // The value from handleLongClickEvent decides whether the long press is consumed.
                return handleLongClickEvent(v, position, message);
            }
        });
        displayReplyToCount(replyCountView, position, message);
        displayMessageDescriptHeader(descriptHeader, position, messages);

        setSelectedView(forwardButton, forwardClickView, selectable);
        // forwardSelected is seeded from the message on each bind, so a new bind discards taps
        // made on the previously bound message.
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only the field is flipped and reported here; the button's selected look is
                // updated through setImgbtnView.
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            // The marker is hidden first and handed to displayGroupReceiptView only for a
            // multi-user conversation whose current user is the group creator, with owner receipts
            // enabled. With no current user, its visibility is left untouched.
            readMarkerView.setVisibility(View.GONE);
            if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
                displayGroupReceiptView(context, readMarkerView, message);
            }
        }
    }

    @Override
    public void setImgbtnView(Boolean selectable, Boolean forwardSelected) {
        // When selection is off, the button's selected state is not changed.
        if (!selectable) {
            return;
        }

        forwardButton.setSelected(forwardSelected);
    }
}
