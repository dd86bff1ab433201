/*
 * Binds each ConversationMessage into a mention-list row: unread dot, sender avatar and name,
 * plain-text preview with emoji, formatted time, and for conversations that are not plain
 * one-to-one chats, a title line. Sender details come from the person cache. On a cache miss the
 * row shows defaults, and a contact lookup calls notifyDataSetChanged so every row binds again.
 * The title needs both the current identity and the stored Conversation row from ChatDatabase. If
 * either is missing, convert returns early with tv_multi_name already hidden.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ContactService;
import unnamed.DateUtils2;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import unnamed.ItemChildClickListener;
import unnamed.MessageContentFactory;

public class ChatAtRvAdapter extends BaseQuickAdapter<ConversationMessage, BaseViewHolder> {
    private Context context;
    /**
     * Set only by the three-argument constructor. When true, the unread indicator is hidden on
     * every row whatever item.isUnread() says.
     */
    private boolean hideUnread;

    public ChatAtRvAdapter(Context context, @Nullable List<ConversationMessage> data) {
        super(R.layout.mx_chat_at_item, data);
        this.context = context;
        setOnItemChildClickListener(new ItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    public ChatAtRvAdapter(Context context, boolean hideUnread, @Nullable List<ConversationMessage> data) {
        super(R.layout.mx_chat_at_item, data);
        this.context = context;
        this.hideUnread = hideUnread;
        setOnItemChildClickListener(new ItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    /**
     * Returns true only for a plain one-to-one chat. Multi-user, OCU, custom-keyed (non-empty
     * custom key) and secret conversations all return false, and only those get the title line in
     * convert.
     */
    private boolean isNormalConversation(Conversation data) {
        if (data.isMultiUser()) {
            return false;
        } else if (data.isOCUConversation()) {
            return false;
        } else if (!TextUtils.isEmpty(data.getCustom_key())) {
            return false;
        } else if (data.isSecretChat()) {
            return false;
        }

        return true;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationMessage item) {
        // Visibility is set on both branches because row views are recycled; an unset branch would
        // keep the previous item's state.
        if (hideUnread) {
            helper.getView(R.id.sms_unread_image).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.sms_unread_image).setVisibility(
                    item.isUnread() ? View.VISIBLE : View.GONE);
        }

        // The sender is resolved by id through the shared person cache; a null result means the
        // person is not cached yet.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(
                context, item.getSender_id());
        if (null != person) {
            ImageView avatar = helper.getView(R.id.conversation_avatar);
            if (TextUtils.isEmpty(person.getAvatar_url())) {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                WBSysUtils.initHead(ImageUtil.toAbsoluteUrl(person.getAvatar_url()), avatar);
            }
            TextView name = helper.getView(R.id.conversation_name);
            CharSequence span = EmojiUtils.parseEmoji(context, person.getName(),
                    name.getTextSize());
            name.setText(span);
        } else {
            // On a miss, the default avatar and an empty name are written first so a recycled row
            // never shows another sender. The load's success callback rebinds all rows, which
            // queries the cache again.
            helper.setImageResource(R.id.conversation_avatar, R.drawable.mx_default_icon_avatar);
            helper.setText(R.id.conversation_name, "");
            ContactService service = new ContactService();
            service.loadPersonDetail(item.getSender_id(),
                    item.getCurrent_user_id(), new WBViewCallBack(context) {

                        @Override
                        public void success(final Object obj) {
                            notifyDataSetChanged();
                        }
                    });
        }

        TextView msgTv = helper.getView(R.id.conversation_lastmsg);
        // Display the last message.
        String text = MessageContentFactory.getInstance().getPlainText(context, item);
        // The plain text goes through Html.fromHtml before emoji spans are applied, so tags and
        // entities inside it are interpreted rather than shown literally.
        CharSequence span = EmojiUtils.parseEmojiSpanned(context, Html.fromHtml(text),
                msgTv.getTextSize(), false);
        msgTv.setText(span);
        // The created_at string is passed to the formatter unscaled, while ChatDelayRvAdapter
        // multiplies its seconds by 1000, so here it is treated as milliseconds. A non-numeric
        // string makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(item.getCreated_at())) {
            helper.setText(R.id.lastmsg_time,
                    DateUtils2.formateSmartDate(context, Long.parseLong(item.getCreated_at())));
        } else {
            helper.setText(R.id.lastmsg_time, "");
        }


        TextView multiText = helper
                .getView(R.id.tv_multi_name);
        // Hidden up front so that normal conversations and every early return below leave no stale
        // title from a recycled row.
        multiText.setVisibility(View.GONE);

        int conversationId = item.getConversation_id();
        UserAccount user = MXCacheManager.getInstance()
                .getCurrentUser();
        if (null == user || null == user.getCurrentIdentity()) {
            return;
        }
        int userId = user.getCurrentIdentity().getId();
        ChatDatabase db = ChatDatabase.getInstance(context);
        // The lookup is keyed by both the message's conversation id and the current identity id.
        Conversation conversation = db.getConversation(conversationId, userId);
        if (null == conversation) {
            return;
        }

        if (!isNormalConversation(conversation)) {
            // The title falls back in order: remark, then conversation name, then interlocutor
            // names. For example, an empty remark and a name "Team" gives "Team".
            String title = "";
            if (!TextUtils.isEmpty(conversation.getConversation_remark())) {
                title = conversation.getConversation_remark();
            } else if (!TextUtils.isEmpty(conversation.getConversation_name())) {
                title = conversation.getConversation_name();
            } else {
                String name = conversation.getInterlocutor_user_name();
                // A null or whitespace-only interlocutor name is rebuilt on the object and written
                // back with updateInterlocutorNames, so later binds read it from the database.
                if (null == name || name.trim().equals("")) {
                    conversation.convertInterlocutor_user_name(context);
                    db.updateInterlocutorNames(conversation);
                }

                title = conversation.getInterlocutor_user_name();
            }
            // If every source was empty, the title view stays hidden.
            if (!TextUtils.isEmpty(title)) {
                multiText.setVisibility(View.VISIBLE);
                multiText.setText(
                        EmojiUtils.parseEmoji(context, title, multiText.getTextSize()));
            }
        }
    }
}
