package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.BadgeUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds conversation rows. Views are recycled, so each bind must reset every view it can change,
 * or a row keeps the previous conversation's state.
 */
public class ConversationListAdapter2 extends BaseAdapter {

    private List<Conversation> conversations;
    private Context context;
    /**
     * Taken once at construction, so category queries keep using this identity even if the current
     * user changes later.
     */
    private int identityId;
    private String[] typeKeys;
    private Map<String, String> typeLabels = new HashMap<>();
    private boolean highlightSelected = false;

    class ViewHolder {
        TextView flagText;
        TextView deptFlagText;
        TextView name;
        TextView time;
        TextView fromName;
        TextView lastMsg;
        ImageView avatar;
        ImageView ornament;
        TextView badge;
        ImageView unreadImage;
        ImageView failIcon;
        ImageView muteIcon;
        TextView unreadCount;
        ImageView originAvatar;
        FrameLayout secretLayout;
        ImageView topIcon;
    }

    public void onTitleBound(TextView name, Conversation conversation) {
    }

    public ConversationListAdapter2(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            identityId = userAccount.getCurrentIdentity().getId();
        }
        // The key and value arrays are paired by index. The value array must be at least as long
        // as the key array, or this loop throws.
        typeKeys = this.context.getResources().getStringArray(R.array.mx_conversation_message_type_key);
        String typeValues[] = this.context.getResources().getStringArray(R.array.mx_conversation_message_type_value);
        for (int i = 0; i < typeKeys.length; i++) {
            typeLabels.put(typeKeys[i], typeValues[i]);
        }
    }

    private List<Conversation> getCategoryConversations(String category_id) {
        List<Conversation> conversations = ConversationManager.getInstance(context).queryConversationsByCatalog(identityId, category_id);
        return conversations;
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged().
     */
    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    public void setHighlight(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }


    /**
     * API 24 is needed for Arrays.stream in the avatar binding below.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Conversation conversation = conversations.get(position);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mx_conversation_list_item, null);

            viewHolder.name = (TextView) view.findViewById(R.id.conversation_name);

            viewHolder.time = (TextView) view.findViewById(R.id.lastmsg_time);

            viewHolder.fromName = (TextView) view.findViewById(R.id.conversation_from_name);

            viewHolder.lastMsg = (TextView) view.findViewById(R.id.conversation_lastmsg);

            viewHolder.avatar = (ImageView) view.findViewById(R.id.conversation_avatar);

            viewHolder.ornament = view.findViewById(R.id.iv_avatar_ornament);

            viewHolder.badge = (TextView) view.findViewById(R.id.sms_num);

            viewHolder.unreadImage = (ImageView) view.findViewById(R.id.sms_unread_image);

            viewHolder.failIcon = (ImageView) view.findViewById(R.id.conversation_message_fail_icon);

            viewHolder.muteIcon = (ImageView) view.findViewById(R.id.image_mute);

            viewHolder.unreadCount = (TextView) view.findViewById(R.id.conversation_from_unread_count);

            viewHolder.secretLayout = view.findViewById(R.id.fl_conversation_secret);

            viewHolder.originAvatar = (ImageView) view.findViewById(R.id.conversation_avatar_origin);

            viewHolder.topIcon = (ImageView) view.findViewById(R.id.mx_conversation_list_item_top_icon);

            viewHolder.flagText = (TextView) view.findViewById(R.id.conversation_flag_text);

            viewHolder.deptFlagText = (TextView) view.findViewById(R.id.conversation_dept_flag_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The top icon needs a pinned conversation (isTop or display order above 0). It also needs
        // highlight mode, or a conversation with no category.
        if ((highlightSelected ||
                TextUtils.isEmpty(conversation.getCategory_id())) &&
                (conversation.isTop() || conversation.getDisplay_order() > 0)) {
            viewHolder.topIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topIcon.setVisibility(View.GONE);
        }
        ChatMessageUtils.bindConversationTags(context, conversation, viewHolder.name,
                viewHolder.flagText, viewHolder.deptFlagText, 165);

        // The highlight background applies only to categorized conversations while highlight mode
        // is on.
        if (!highlightSelected || TextUtils.isEmpty(conversation.getCategory_id())) {
            view.setBackgroundColor(this.context.getResources().getColor(R.color.mx_white));
        } else {
            // 选中后设置高亮背景
            view.setBackgroundResource(R.drawable.mx_list_item_selector_highlight);
        }
        // 设置头像
        viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        String avatar_url = conversation.getDisplayAvatarUrl();
        if (!TextUtils.isEmpty(avatar_url)) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            int userId = 0;
            if (userAccount != null && userAccount.getCurrentIdentity() != null)
                userId = userAccount.getCurrentIdentity().getId();

            if (conversation.isSecretChat()) {
                viewHolder.secretLayout.setVisibility(View.VISIBLE);
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.ornament.setVisibility(View.GONE);
                viewHolder.originAvatar.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            } else {
                viewHolder.secretLayout.setVisibility(View.GONE);
                viewHolder.avatar.setVisibility(View.VISIBLE);
                // Joins the first nine user ids with no separator, e.g. {"12","34"} gives "1234",
                // and passes the result as the image signature.
                String user_ids = Arrays.stream(conversation.getUser_ids()).limit(9).reduce("", String::concat);
                ImageUtil.loadImageWithUidAndSignature(viewHolder.avatar, avatar_url, userId, user_ids);
            }
        } else {
            viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        // 设置头像挂件
        if (!conversation.isSecretChat() && !conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getOrnament_url())) {
            // Ornaments show only for one-to-one chats that are not secret.
            viewHolder.ornament.setVisibility(View.VISIBLE);
            WBSysUtils.initAvatarOrnament(ImageUtil.toAbsoluteUrl(conversation.getOrnament_url()), viewHolder.ornament);
        } else {
            viewHolder.ornament.setVisibility(View.GONE);
        }
        // 设置会话名称
        String conversationName = conversation.getConversation_remark();
        // Name fallback order: remark, then conversation name, then interlocutor name.
        if (TextUtils.isEmpty(conversationName)) {
            if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
                conversationName = conversation.getConversation_name();
            } else {
                if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {
                    // A missing interlocutor name is computed here and written back through
                    // ConversationManager.
                    conversation.convertInterlocutor_user_name(context);
                    ConversationManager.getInstance(context).updateInterlocutorNames(conversation);
                }
                conversationName = conversation.getInterlocutor_user_name();
            }
        }

        viewHolder.name.setText(EmojiUtils.parseEmoji(context, conversationName, viewHolder.name.getTextSize()));
        SpannableStringBuilder lastMsgText = new SpannableStringBuilder();
        // Secret chats replace the name with the other participant's cached name. If several ids
        // differ from the current user, the last one wins. If none differ, the lookup id is null.
        if (conversation.isSecretChat()) {
            int user_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            String user_ids = conversation.getInterlocutor_user_ids();
            String[] strs = user_ids.split(",");
            String otherUserId = null;
            for (int i = 0; i < strs.length; i++) {
                if (!strs[i].equals(String.valueOf(user_id))) {
                    otherUserId = strs[i];
                }
            }
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, otherUserId);
            if (cachePerson != null) {
                viewHolder.name.setText(EmojiUtils.parseEmoji(context, cachePerson.getName(), viewHolder.name.getTextSize()));
            }
        }

        String draftText = conversation.getDraftText();
        String replyDraftText = conversation.getReplyDraftText();
        String attCatalog = conversation.getLast_msg_att_catalog();
        final CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, conversation.getLast_msg_sender_id());

        boolean showLabel = false;
        // Muted conversations show a text unread count instead of the badge. A catalog row sums
        // the unread counts of its member conversations.
        if (!conversation.isNotify()) {
            if ("catalog_conversation".equals(conversation.getType())) {
                List<Conversation> conversations = getCategoryConversations(conversation.getCategory_id());
                int unreadMsgCount = 0;
                if (conversations != null && conversations.size() != 0) {
                    for (int j = 0; j < conversations.size(); j++) {
                        unreadMsgCount += conversations.get(j).getUnread_messages_count();
                    }
                }
                updateUnreadBadge(unreadMsgCount, viewHolder);
            } else {
                updateUnreadBadge(conversation.getUnread_messages_count(), viewHolder);
            }
        } else {
            viewHolder.unreadCount.setVisibility(View.GONE);
        }
        // Only one red label is shown, checked in this order: @me, then pending items when the
        // last sender is not the current user, then an unread notice. Each of them hides the text
        // unread count.
        boolean hasCache = ChatCacheManager.getInstance().isUnRead(context, conversation.getConversation_id());
        if (conversation.isSomeoneAtMe()) {
            showLabel = true;
            lastMsgText.append(context.getString(R.string.mx_conversation_at_label));
            lastMsgText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_draft_red_text)), 0, lastMsgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.unreadCount.setVisibility(View.GONE);
        } else if (hasCache && conversation.getLast_msg_sender_id() != conversation.getCurrent_user_id()) {
            showLabel = true;
            lastMsgText.append(context.getString(R.string.mx_conversation_up_coming_label));
            lastMsgText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_draft_red_text)), 0, lastMsgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.unreadCount.setVisibility(View.GONE);
        } else if (conversation.isNoticeUnRead()) {
            showLabel = true;
            lastMsgText.append(context.getString(R.string.mx_conversation_announce_label));
            lastMsgText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_draft_red_text)), 0, lastMsgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.unreadCount.setVisibility(View.GONE);
        }
        // 仅多人会话显示发送人
        if (cachePerson != null
                && !conversation.draftTextNotEmpty(draftText, replyDraftText)
        ) {
            // With no current account this stays true, so the sender is shown.
            boolean isShow = true;
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                // The sender prefix is hidden for the user's own messages, system messages,
                // revoked messages, and one-to-one non-catalog chats. Otherwise it follows the
                // label, e.g. "@label" then "Alice：".
                if (cachePerson.getPersonID() == userAccount.getCurrentIdentity().getId() ||
                        "true".equals(conversation.getLast_msg_system()) ||
                        "revoked_message".equals(attCatalog) ||
                        (!conversation.isMultiUser() && !"catalog_conversation".equals(conversation.getType()))
                ) {
                    isShow = false;
                }
            }
            if (isShow) {
                showLabel = true;
                lastMsgText.append(cachePerson.getName() + "：");
            }
        }
        // Secret chats never show the label or the sender line.
        if (showLabel) {
            if (!conversation.isSecretChat()) {
                viewHolder.fromName.setVisibility(View.VISIBLE);
                viewHolder.fromName.setText(EmojiUtils.parseEmoji(context, lastMsgText, viewHolder.fromName.getTextSize()));
            } else {
                viewHolder.fromName.setVisibility(View.GONE);
            }
        } else {
            viewHolder.fromName.setVisibility(View.GONE);
        }

        String message = conversation.getLast_msg_text();
        int messageId = conversation.getLast_msg_id();

        SpannableStringBuilder draftLabel = new SpannableStringBuilder();
        // A draft replaces the last message, but only when no @me, prohibition or unread notice
        // takes precedence.
        if (hasDraft(draftText, replyDraftText, conversation)) {
            viewHolder.unreadCount.setVisibility(View.GONE);
            draftLabel.append(context.getString(R.string.mx_conversation_draft_label));
            draftLabel.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_draft_red_text)), 0, draftLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            draftLabel.append(draftText);
            CharSequence draft = EmojiUtils.parseEmoji(context, draftLabel, viewHolder.lastMsg.getTextSize());
            viewHolder.lastMsg.setText(draft);
        } else if (conversation.isSecretChat()) {
            // The secret-chat top tip is not shown as the last message.
            if (!context.getString(R.string.mx_secret_converastion_top_tip).equals(conversation.getLast_msg_text())) {
                viewHolder.lastMsg.setText(conversation.getLast_msg_text());
            } else {
                viewHolder.lastMsg.setText("");
            }
        } else {
            // Builds a stub message from the conversation's last-message fields so the factory can
            // render a summary.
            ConversationMessage msg = new ConversationMessage();
            msg.setMessage_id(messageId);
            msg.setConversation_id(conversation.getConversation_id());
            msg.setCurrent_user_id(conversation.getCurrent_user_id());
            // 分情况设置最后一条消息摘要
            if ("text_message".equals(attCatalog) ||
                    "notice_message".equals(attCatalog) ||
                    "system_message".equals(attCatalog) ||
                    "revoked_message".equals(attCatalog) ||
                    "plugin_message".equals(attCatalog) ||
                    "interact_message".equals(attCatalog) ||
                    "app_message".equals(attCatalog) ||
                    "emoji_message".equals(attCatalog) ||
                    "no_file".equals(attCatalog)
            ) {
                msg.setMessage_type(attCatalog);
                msg.setBody_text(message);
            } else if ("rich_content_message".equals(attCatalog)
                    || "notification".equals(attCatalog)) {
                msg.setMessage_type(attCatalog);
                String rica = conversation.getLast_msg_article_title();
                ConversationMessageArticle article = new ConversationMessageArticle();
                article.setTitle(rica);
                List<ConversationMessageArticle> articles = new ArrayList<>();
                articles.add(article);
                msg.setArticleList(articles);
            } else if ("composite_message".equals(attCatalog) ||
                    "card_message".equals(attCatalog) ||
                    "graph_message".equals(attCatalog) ||
                    "share_link".equals(attCatalog) ||
                    "txt".equals(attCatalog) ||
                    "doc".equals(attCatalog) ||
                    "xls".equals(attCatalog) ||
                    "ppt".equals(attCatalog) ||
                    "file".equals(attCatalog) ||
                    "unknown".equals(attCatalog) ||
                    "zip".equals(attCatalog) ||
                    "audio".equals(attCatalog) ||
                    "folder".equals(attCatalog)) {
                // For these types the stored message is loaded instead. It replaces the stub,
                // including its id and conversation fields.
                msg = ConversationManager.getInstance(context).getLatestMessage(String.valueOf(conversation.getLast_msg_id()), conversation.getCurrent_user_id());
            } else {
                msg.setMessage_type(attCatalog);
            }
            String text = MessageContentFactory.getInstance().getPlainText(context, msg);
            // The summary is parsed as HTML before emoji spans are applied.
            CharSequence charText = EmojiUtils.parseEmojiSpanned(context, Html.fromHtml(text), viewHolder.lastMsg.getTextSize(), false);
            viewHolder.lastMsg.setText(charText);
        }

        // 最后一条消息时间，单独处理
        String lastTime = conversation.getUpdate_at();
        // update_at must be a numeric string. Empty, "0" and "1" mean no time, and any other
        // non-number throws here.
        if (lastTime != null && !"".equals(lastTime) && !"1".equals(lastTime) && !"0".equals(lastTime)) {
            long nLastTime = Long.parseLong(lastTime);
            String time = DateUtils2.formateSmartDate(context, nLastTime);
            viewHolder.time.setText(time);
        } else {
            viewHolder.time.setText("");
        }

        // 红色感叹号，只有最后一条消息发送失败才能显示。
        if (conversation.getLast_msg_state() == 2) {
            if (!conversation.getLast_msg_att_catalog().equals("system_message")) {
                // The icon size is 1.3 times the text size plus 5 px, e.g. a 40 px font gives 57.
                float ls2 = viewHolder.lastMsg.getTextSize() * 1.0f * 1.3f;
                ViewGroup.LayoutParams lp = viewHolder.failIcon.getLayoutParams();
                lp.width = lp.height = (int) ls2 + 5;
                viewHolder.failIcon.setLayoutParams(lp);
                // This repeats hasDraft(), so the fail icon is hidden exactly when the draft text
                // is shown.
                boolean hasDraft = conversation.draftTextNotEmpty(draftText, replyDraftText) && !conversation.isSomeoneAtMe() && !conversation.isMineProhibited() && !conversation.isNoticeUnRead();
                if (hasDraft) {
                    viewHolder.failIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.failIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.failIcon.setVisibility(View.GONE);
        }

        // 小圆点按钮
        viewHolder.badge.setTag(conversation.getConversation_id());
        // Conversations with notifications on show the numeric badge. Muted ones show only the
        // mute icon and an unread dot. Catalog rows never show the mute icon.
        if (conversation.isNotify()) {
            int conversationNum;
            if (!"catalog_conversation".equals(conversation.getType())) {
                viewHolder.muteIcon.setVisibility(View.GONE);
                conversationNum = conversation.getUnread_messages_count();
            } else {
                conversationNum = 0;
                List<Conversation> conversations = getCategoryConversations(conversation.getCategory_id());
                if (conversations != null && conversations.size() != 0) {
                    for (int j = 0; j < conversations.size(); j++) {
                        conversationNum = conversationNum + conversations.get(j).getUnread_messages_count();
                    }
                }
            }

            if (conversationNum > 0) {
                BadgeUtils.setupBadge(viewHolder.badge, conversationNum);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }
            viewHolder.unreadImage.setVisibility(View.GONE);
        } else {
            if (!"catalog_conversation".equals(conversation.getType())) {
                viewHolder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.muteIcon.setVisibility(View.GONE);
            }
            if (conversation.getUnread_messages_count() > 0) {
                viewHolder.unreadImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadImage.setVisibility(View.GONE);
            }
            viewHolder.badge.setVisibility(View.GONE);
        }

        return view;
    }

    private void updateUnreadBadge(int unreadMsgCount, ViewHolder viewHolder) {
        // The bracketed count starts at 5, e.g. 12 gives "[12" followed by the unread string and
        // "] ".
        if (unreadMsgCount >= 5) {
            String text = "[" + unreadMsgCount + context.getResources().getString(R.string.mx_chat_not_notify_unread_message) + "] ";
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
            viewHolder.unreadCount.setText(text);
        } else {
            viewHolder.unreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the "name" from the JSON "data" field in the recommend format, or lastMsgText when the
     * name is empty. The sender line follows the same hiding rules as getView, except that the
     * user's own messages use the "myself" string.
     */
    private void bindLastMessage(ViewHolder viewHolder, Conversation conversation, JSONObject json, String lastMsgText, CachePerson cachePerson, String attCatalog, String draftText) {
        String jsonData = json.getString("data");
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject data = JSON.parseObject(jsonData);
            if (data != null) {
                String recommendLabel;
                String recommendName = data.getString("name");
                if (!TextUtils.isEmpty(recommendName)) {
                    recommendLabel = recommendName;
                } else {
                    recommendLabel = lastMsgText;
                }
                viewHolder.lastMsg.setText(String.format(context.getString(R.string.mx_ocu_recommend_last_msg_show), recommendLabel));
            }
        }

        // 仅多人会话显示发送人
        String fromName = "";
        boolean isShow = true;
        if (cachePerson != null && (draftText == null || "".equals(draftText))) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null
                    && cachePerson.getPersonID() == userAccount.getCurrentIdentity().getId()) {
                fromName = context.getString(R.string.mx_ocu_recommend_last_msg_myself);
            } else if ("true".equals(conversation.getLast_msg_system()) ||
                    "revoked_message".equals(attCatalog) ||
                    (!conversation.isMultiUser() && !"catalog_conversation".equals(conversation.getType()))
            ) {
                isShow = false;
            } else {
                fromName = cachePerson.getName();
            }
        } else {
            isShow = false;
        }

        if (isShow && !conversation.isSecretChat()) {
            viewHolder.fromName.setVisibility(View.VISIBLE);
            viewHolder.fromName.setText(fromName);
        } else {
            viewHolder.fromName.setVisibility(View.GONE);
        }
    }

    /**
     * True when either the text or the catalog is non-empty.
     */
    private boolean hasContent(String lastMsgText, String attCatalog) {
        return !TextUtils.isEmpty(lastMsgText) || !TextUtils.isEmpty(attCatalog);
    }

    private boolean hasDraft(String draftText, String replyDraftText, Conversation conversation) {
        return conversation.draftTextNotEmpty(draftText, replyDraftText)
                && !conversation.isSomeoneAtMe()
                && !conversation.isMineProhibited()
                && !conversation.isNoticeUnRead();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * Keeps at most the first 100 characters, e.g. 250 characters become 100. The text must not be
     * null.
     */
    private String truncate(String text) {
        int len = text.length();
        if (len < 100) {
            len = text.length();
        } else {
            len = 100;
        }
        return text.substring(0, len);
    }
}
