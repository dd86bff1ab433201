/*
 * Binds a sent graph message to its row view. createCurrentView inflates the layout and caches the
 * child views, and init then fills them for the message at a list position, so createCurrentView
 * must run first. init resolves the graph through MessageGraphCache and shows the document card.
 * It then writes a permission text that depends on whether the chat is a group, a single chat or
 * another kind. It also shows send state, reply count, header, forward selection and read marker.
 * Click handlers open the graph, retry a failed send, toggle forward selection or, for editors,
 * open a permission popup placed above or below the row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

/**
 * 发消息 图文消息
 */
public class GraphMessageViewHolder extends SendGraphViewHolder {
    private TextView docName;
    private TextView docCreator;
    private ImageView docIcon;
    private ImageView secrecyFlag;
    private TextView descText;
    private LinearLayout descLayout;
    private ImageView operationIcon;
    /**
     * Holds the current permission popup so that showGraphPopup can dismiss it before opening
     * another.
     */
    private CloudFileAuthPopup popupMenu;
    private MXVariableTextView readMarker;
    private TextView replyCount;
    private View itemView = null;
    private View rootBg;
    private LinearLayout header = null;
    private ImageView avatar = null;
    private ImageView stateIcon = null;
    private ProgressBar progress = null;
    private ImageButton forwardButton = null;
    /**
     * Forward-selection flag. init loads it from the message's isForward, and each tap on
     * forwardClickView flips it without writing it back to the message.
     */
    private Boolean selected = false;
    private View forwardClickView = null;
    private FrameLayout fileClickArea = null;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against a
        // parent here. Each child view is looked up once and reused by every init call.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_graph_to, null);
        rootBg = itemView.findViewById(R.id.mx_message_root_bg);
        header = itemView.findViewById(R.id.mx_message_descript_header);
        avatar = itemView.findViewById(R.id.user_avatar);
        stateIcon = itemView.findViewById(R.id.message_state);
        progress = itemView.findViewById(R.id.uploading_pb);

        forwardButton = itemView.findViewById(R.id.message_forward_selected);
        // The forward button is passed to onImageButtonCreated as soon as it is found.
        onImageButtonCreated(forwardButton);

        forwardClickView = itemView.findViewById(R.id.forward_click_view);
        readMarker = itemView.findViewById(R.id.mx_message_read_marker);
        fileClickArea = itemView.findViewById(R.id.file_click_area);
        docName = itemView.findViewById(R.id.mx_cloud_doc_name);
        docCreator = itemView.findViewById(R.id.mx_cloud_doc_creator);
        docIcon = itemView.findViewById(R.id.mx_cloud_doc_icon);
        secrecyFlag = itemView.findViewById(R.id.file_is_secrecy_flag);
        descText = itemView.findViewById(R.id.mx_graph_des_body_text);
        descLayout = itemView.findViewById(R.id.mx_graph_des_body_layout);
        operationIcon = itemView.findViewById(R.id.mx_graph_des_operation_icon);
        replyCount = itemView.findViewById(R.id.mx_message_reply_count);
        return itemView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messageList, Boolean checkState) {

        ConversationMessage messageItem = messageList.get(position);
        // Resets to the default avatar before displayUserAvatar runs, so a reused row starts from
        // the placeholder image.
        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        displayLocationView(rootBg, messageItem);
        displayUserAvatar(avatar, mAvatarUrl, position);

        MessageGraphCache messageGraphCache = MessageGraphCache.getInstance();

        // The click handlers below capture this same graph instance.
        final MXChatMessageGraph mxChatMessageGraph = messageGraphCache.resolveMessageGraph(messageItem);
        // Name, creator and icon are filled before the user check below, so they are shown even
        // when init returns early.
        showCloudGraphMessage(context, mxChatMessageGraph, docName, docCreator, docIcon);

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user or identity, init returns here. The permission text, send state,
        // reply count, header, selection, click handlers and read marker are then not bound for
        // this row.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();

        // Preview mode hides the whole permission description block.
        if (isPreviewUI) {
            descLayout.setVisibility(View.GONE);
        } else {
            // 显示图形阅读权限
            MXChatMessageGraphBody MXChatMessageGraphBody = mxChatMessageGraph.getBody();
            if (MXChatMessageGraphBody != null) {

                // Status 2 shows the deleted text and removes both the popup trigger and the
                // operation icon.
                if (MXChatMessageGraphBody.getStatus() == 2) {
                    descText.setText(R.string.mx_chat_graph_auth_des_deleted);
                    descLayout.setOnClickListener(null);
                    operationIcon.setVisibility(View.GONE);
                } else {
                    MXChatMessageGraphAuth MXChatMessageGraphAuth = MXChatMessageGraphBody.getAuth();
                    // Permission level of the current user: 2 is edit, 1 is view, and 0 means no
                    // access or not listed.
                    int currentUserAuth = getUserAuth(mxChatMessageGraph.getUserAuths(), currentUserId);

                    // Group chat: the conversation id is checked against the edit list first, then
                    // the view list, so an id in both lists reads as editable. With no auth
                    // object, no text is set.
                    if (isMutiUser()) {
                        if (MXChatMessageGraphAuth != null) {

                            List<Integer> editIds = MXChatMessageGraphAuth.getEdit_conversation_ids();
                            List<Integer> readIds = MXChatMessageGraphAuth.getView_conversation_ids();
                            Integer conversationId = messageItem.getConversation_id();
                            if (containsId(conversationId, editIds)) {
                                descText.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject)
                                        .concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                            } else if (containsId(conversationId, readIds)) {
                                descText.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject)
                                        .concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                            } else {
                                descText.setText(context.getString(R.string.mx_group_chat_send_graph_auth_des_subject)
                                        .concat(context.getString(R.string.mx_chat_part_graph_auth_des_can_not_view)));
                            }
                        }

                    } else if (!isOCUConversation()) {
                        // Single chat that is not OCU: a direct_to_user_id of 0 sets no text. When
                        // the recipient is the current user, the text follows currentUserAuth, and
                        // any value other than 0, 1 or 2 sets nothing.
                        if (direct_to_user_id != 0) {
                            if (direct_to_user_id == currentUserId) {
                                // 如果接受消息人是自己
                                if (currentUserAuth == 0) {
                                    descText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_part_graph_auth_des_can_not_view)));
                                } else if (currentUserAuth == 1) {
                                    descText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                } else if (currentUserAuth == 2) {
                                    descText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                }
                            } else if (MXChatMessageGraphAuth != null) {
                                List<Integer> editUserIds = MXChatMessageGraphAuth.getEdit_user_ids();
                                List<Integer> readUserIds = MXChatMessageGraphAuth.getView_user_ids();

                                // For another recipient, the name comes from the person cache, and
                                // a null result sets no text. Edit is checked before view, as in
                                // the group case.
                                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context,
                                        direct_to_user_id);
                                if (cachePerson != null) {
                                    String userName = cachePerson.getName();

                                    if (containsId(direct_to_user_id, editUserIds)) {
                                        descText.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                    } else if (containsId(direct_to_user_id, readUserIds)) {
                                        descText.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                    } else {
                                        descText.setText(userName.concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                                    }
                                }
                            }
                        }
                    }

                    // The popup trigger is enabled only when the auth object allows authorizing
                    // and the current user has level 2. This check runs for every conversation
                    // type, including those that set no text above.
                    if (MXChatMessageGraphAuth != null && MXChatMessageGraphAuth.isCanAuthorize() && currentUserAuth == 2) {
                        descLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showGraphPopup(messageItem, context, mxChatMessageGraph, v);
                            }
                        });
                        operationIcon.setVisibility(View.VISIBLE);
                    } else {
                        descLayout.setOnClickListener(null);
                        operationIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        // State 0 hides both indicators, 1 shows the progress bar, and 2 shows the state icon as a
        // retry button. Any other value leaves both indicators unchanged.
        switch (messageItem.getMessageSendState()) {
            case 0:
                stateIcon.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                break;
            case 1:
                progress.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                break;
            case 2:
                progress.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is set to 1 and saved to the database before handleResendEvent
                        // is called, so the stored message already reads as sending when the
                        // resend starts.
                        messageItem.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessageById(messageItem);
                        handleResendEvent(position);
                    }

                });
                break;
        }

        displayReplyToCount(this.replyCount, position, messageItem);

        displayMessageDescriptHeader(this.header, position, messageList);

        setSelectedView(forwardButton, forwardClickView, checkState);

        selected = messageList.get(position).isForward();

        forwardClickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected = !selected;
                // The listener receives the toggled value. For example, a message loaded with
                // isForward true reports false on the first tap.
                mOnselectedListener.onSelected(selected);
            }

        });

        // The marker is hidden first and shown again only by displayGroupReceiptView or by the
        // single-chat read/unread branch below.
        readMarker.setVisibility(View.GONE);
        fileClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGraph(context, mxChatMessageGraph, messageItem, v);
            }
        });
        fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The result is returned as is. When handleLongClickEvent returns true, the touch
                // is consumed and the plain click handler does not fire.
                return handleLongClickEvent(v, position, messageItem);
            }
        });

        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarker, messageItem);
        } else if (needShowUnreadMarker(messageItem)) {
            if (messageItem.isUnread()) {
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                String currentColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                readMarker.setText(R.string.mx_message_unread);
                readMarker.setTextColor(Color.parseColor(currentColor));
                readMarker.setVisibility(View.VISIBLE);
            } else {
                readMarker.setText(R.string.mx_message_read);
                readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                readMarker.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setImgbtnView(Boolean isShow, Boolean isSelected) {
        // The selected state is applied only when isShow is true; otherwise the button keeps its
        // current state.
        if (isShow) {
            forwardButton.setSelected(isSelected);
        }
    }

    /**
     * Static accessors that let package code read and write a holder's forward-selection flag.
     */
    static Boolean isSelected(GraphMessageViewHolder holder) {
        return holder.selected;
    }

    static void setSelected(GraphMessageViewHolder holder, Boolean selected) {
        holder.selected = selected;
    }

    /**
     * 从列表里面 根据UserId获取权限值 auth (auth =2是可编辑、=1是可浏览、=0是不可浏览)
     */
    private int getUserAuth(List<MXChatGraphUserAuth> list, int user_id) {
        // A null list and a user not found by findAuthByUserId both give 0, the no-access level.
        if (list == null) {
            return 0;
        }
        GraphMessageSender mxFormatUtil = GraphMessageSender.getInstance();
        MXChatGraphUserAuth MXChatGraphUserAuth = mxFormatUtil.findAuthByUserId(user_id, list);
        if (MXChatGraphUserAuth == null) {
            return 0;
        }
        return MXChatGraphUserAuth.getAuth();
    }

    private void openGraph(final Context context, MXChatMessageGraph graph, final ConversationMessage message, View v) {
        ChatController.getInstance().openGraphMessage(context, graph, message.getConversation_id(), isMutiUser());
    }

    /**
     * 点击展示图片权限
     */
    private void showGraphPopup(ConversationMessage messageItem, Context context, MXChatMessageGraph graph, View v) {
        // At most one id is set: the group id for group chats, the recipient id for non-OCU single
        // chats, and neither for other conversations.
        String groupId = null;
        String userId = null;
        if (isMutiUser()) {
            groupId = String.valueOf(messageItem.getConversation_id());
        } else if (!isOCUConversation()) {
            userId = String.valueOf(direct_to_user_id);
        }
        // Any earlier popup is dismissed so that each holder has at most one open.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        popupMenu = new CloudFileAuthPopup(context, graph, groupId, userId);
        int popupHeight = popupMenu.getHeight();

        Rect frame = new Rect();
        itemView.getGlobalVisibleRect(frame);
        int screenHeight = WindowUtils.getScreenHeight(context);
        // Space below the row is the screen height minus the row's visible bottom. For example,
        // with a screen of 1920 and a bottom of 1700, the distance is 220, so a popup 400 high is
        // shifted up by 400. With a bottom of 1000, the distance is 920 and the popup drops below
        // the icon.
        int distance = screenHeight - frame.bottom;
        if (distance < popupHeight) {// 如果view显示不完整，就向上弹出窗口。
            popupMenu.showAsDropDown(operationIcon, 0, -popupHeight);
        } else {
            popupMenu.showAsDropDown(operationIcon, 0, 0);
        }
    }

    /**
     * 检查List里面是否包含 id
     *
     * @param list 列表
     * @return true存在
     */
    private boolean containsId(int id, List<Integer> list) {
        // A null or empty list never contains the id.
        if (list == null || list.isEmpty()) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            // Each Integer element is unboxed, so values are compared rather than references.
            if (list.get(i) == id) {
                return true;
            }
        }

        return false;
    }
}
