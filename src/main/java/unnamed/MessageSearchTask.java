/*
 * Runs the chat service's message search for the current identity and, in the async success
 * callback, turns each hit into a ConversationItem. The conversation is loaded from ChatDatabase
 * and its last-message fields are overwritten with the hit message. The result list always goes to
 * the UI through postMessageToUi under code 102, even when it is empty, and the context must be an
 * Activity for that cast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.ChatService;

import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the current user's text messages on this device (the chat service's message search
 * over the chat database) and posts one conversation card per message found under code 102: the
 * conversation's name as title, the message with the keyword highlighted as description, and the
 * conversation with that message as its last one, as the chat-history list shows and opens it.
 */
public class MessageSearchTask extends MessageDispatcher2 {

    @Override
    public void search(final Context context, final String keyword) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // With no logged-in user or identity there is nothing to search, but an empty list is
        // still posted so the UI gets its answer.
        if (account == null || account.getCurrentIdentity() == null) {
            postMessageToUi((Activity) context, new ArrayList<CardInfo>(), 102);
            return;
        }
        final int userId = account.getCurrentIdentity().getId();
        ChatService.getInstance().searchConversationMsg(userId, keyword, -1, new WBViewCallBack(context) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object response) {
                List<CardInfo> items = new ArrayList<CardInfo>();
                // The search callback delivers a List of ConversationMessage, which is cast
                // unchecked here.
                for (ConversationMessage message : (List<ConversationMessage>) response) {
                    Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), userId);
                    // Hits are skipped when their conversation is not in the local database for
                    // this user, or when isSpecialMessage flags them.
                    if (conversation == null || isSpecialMessage(context, message)) {
                        continue;
                    }
                    // The body is converted from HTML to plain text and its emoji are normalized
                    // before the keyword is highlighted in it.
                    String text = EmojiUtils.normalizeText(StringUtils2.htmlToText(message.getBody_text()));
                    String hit = StringUtils2.highlightWithContext(context, new StringBuilder(text), keyword, 0);
                    // The conversation's last-message id, row id, local sort id, seq, state and
                    // time are set from the hit, so the list shows this message and opening the
                    // row starts from it.
                    conversation.setLast_msg_id(message.getMessage_id());
                    conversation.setLast_msg_row_id(message.getId());
                    conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                    // When highlighting yields nothing, the plain text is used, so the row never
                    // shows an empty description.
                    conversation.setLast_msg_text(TextUtils.isEmpty(hit) ? text : hit);
                    conversation.setLast_msg_type(message.getMessage_type());
                    conversation.setUpdate_at(message.getCreated_at());
                    conversation.setLast_msg_state(message.getMessageSendState());
                    conversation.setLast_msg_seq(message.getSeq());
                    String name = conversation.getConversation_name();
                    // An unnamed conversation falls back to the interlocutor's user name, and a
                    // null name becomes "" below.
                    if (TextUtils.isEmpty(name)) {
                        name = conversation.getInterlocutor_user_name();
                    }
                    ConversationItem item = new ConversationItem();
                    item.setConversation(conversation);
                    item.setAvatarUrl(conversation.getDisplayAvatarUrl());
                    item.setTitle(StringEscapeUtils.escapeHtml3(name == null ? "" : name));
                    item.setStructureDesc(conversation.getLast_msg_text());
                    item.setVisible(true);
                    items.add(item);
                }
                // Posted once after the loop with every surviving hit.
                postMessageToUi((Activity) context, items, 102);
            }
        });
    }
}
