/*
 * Shows conversation search results as a list and opens the chosen conversation when a row is
 * tapped. bindResults accepts only cards whose template type matches this view and unwraps the
 * ConversationItem cards into the conversations list. For the "group" type, it then rewrites each
 * conversation's title and second line through highlightMatches before the adapter redraws.
 * showEmptyState switches to the no-data view. A tap sends a custom conversation to the mail
 * screen or to a registered listener, and opens the chat screen for any other conversation.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.CardInfo;
import unnamed.ConversationItem;
import unnamed.ConversationListAdapter;
import unnamed.MessageDispatcher2;
import unnamed.StringUtils2;
import unnamed.EmojiUtils;

public class ConversationSearchListResultView extends BaseSearchResultView {
    private ListView listView;
    private NoDataView noDataView;
    private ProgressBar loadingView;
    private ConversationListAdapter adapter;
    /**
     * Rows for the adapter and the source the click handler indexes into. bindResults clears and
     * refills this same instance.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private String keyword;

    public ConversationSearchListResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);
        View baseView = View.inflate(context, R.layout.mx_conversation_search_list_result_view, null);
        listView = baseView.findViewById(R.id.mx_chat_result_view);
        noDataView = baseView.findViewById(R.id.no_data_layout);
        loadingView = baseView.findViewById(R.id.mx_loading_view);
        adapter = new ConversationListAdapter(getContext(), conversations);
        listView.setAdapter(adapter);
        setListener();
        addView(baseView);
    }

    @Override
    public void bindResults(String keyword, String templateType, List<CardInfo> cards) {
        String tmpTemplateType = searchType.getTemplateType();
        // Cards for any other template type are ignored, and the current rows stay as they are.
        if(!TextUtils.equals(tmpTemplateType, templateType)) return;
        if (cards == null || cards.isEmpty()) {
            // Null or empty cards switch to the no-data view and keep the old conversations list.
            showEmptyState(true);
        } else {
            this.keyword = keyword;
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            conversations.clear();
            for (CardInfo card : cards) {
                // Only ConversationItem cards become rows. Null cards and cards of other types are
                // dropped.
                if (card != null && card instanceof ConversationItem) {
                    Conversation conversation = ((ConversationItem) card).getConversation();
                    conversations.add(conversation);
                }
            }
            // Highlighting runs only for the "group" template type, and it changes the
            // Conversation objects held in the list rather than copies. Other types show the
            // conversations exactly as the cards delivered them.
            if(TextUtils.equals("group", tmpTemplateType)){
                highlightMatches(keyword, conversations);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyState(boolean isError) {
        noDataView.setVisibility(isError ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * Lowercases both strings and returns the index of the first match, or -1 if there is none.
     * For example, "Hello" and "LL" give 2. A null argument throws NullPointerException.
     */
    protected static int indexOfIgnoreCase(String string, String searchString) {
        int startPos = 0;
        string = string.toLowerCase();
        return string.indexOf(searchString.toLowerCase(), startPos);
    }

    /**
     * Keeps only the messages whose plain text contains the keyword, and for each one returns a
     * copy of its conversation with the last-message fields taken from that message. Non-matching
     * messages are removed from data itself through the iterator, so the caller's list shrinks.
     * Null messages, a null keyword and special messages stay in data but produce no result. One
     * conversation can appear several times if several of its messages match.
     */
    private List<Conversation> filterMessages(String keyword, List<ConversationMessage> data, Map<String, Conversation> map) {
        List<Conversation> tmpList = new ArrayList<>();
        ConversationMessage message;
        Conversation conversation;
        for (Iterator<ConversationMessage> it = data.iterator(); it.hasNext(); ) {
            message = it.next();
            if (message != null && keyword != null && !MessageDispatcher2.isSpecialMessage(getContext(), message)) {
                String bodyText = message.getBody_text();
                // The keyword is tested against the body after HTML-to-text conversion and emoji
                // normalization. The test is case-sensitive.
                bodyText = StringUtils2.htmlToText(bodyText);
                bodyText = EmojiUtils.normalizeText(bodyText);
                if (!bodyText.contains(keyword)) {
                    it.remove();
                    continue;
                }

                if (!"".equals(bodyText)) {
                    StringBuilder sb = new StringBuilder(bodyText);
                    // The highlighted text is written back into the message, so the same message
                    // object now carries the highlighted body. An empty highlight result keeps the
                    // original text.
                    bodyText = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (!TextUtils.isEmpty(bodyText)) {
                        message.setBody_text(bodyText);
                    }
                }

                // A message whose conversation id is not a key in map matches but produces no row.
                if (map.get(String.valueOf(message.getConversation_id())) == null) {
                    continue;
                }
                // The conversation from map is cloned, so the last-message fields set below change
                // only the copy and not the entry shared in map.
                conversation = (Conversation) map.get(String.valueOf(message.getConversation_id())).clone();
                if (conversation != null) {
                    conversation.setLast_msg_id(message.getMessage_id());
                    conversation.setLast_msg_row_id(message.getId());
                    conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                    conversation.setLast_msg_text(message.getBody_text());
                    conversation.setLast_msg_type(message.getMessage_type());
                    conversation.setUpdate_at(message.getCreated_at());
                    conversation.setLast_msg_state(message.getMessageSendState());
                    conversation.setLast_msg_seq(message.getSeq());
                    tmpList.add(conversation);
                }
            }
        }
        return tmpList;
    }

    /**
     * Rewrites each conversation in place for display: setSearchHitName receives the title and
     * setLast_msg_text receives a line saying what matched. Group conversations (isMultiUser) and
     * all others take separate branches. Nothing happens for null or empty data or for an empty
     * keyword.
     */
    private void highlightMatches(String keyword, List<Conversation> data) {
        if (null == data || data.isEmpty() || TextUtils.isEmpty(keyword)) return;
        for (Conversation conversation : data) {
            if (null == conversation) {
                continue;
            }
            if (conversation.isMultiUser()) {
                boolean matchRemark = false;
                boolean matchName = false;
                String name = conversation.getConversation_name();
                String remark = conversation.getConversation_remark();
                String entireNames = conversation.getInterlocutor_user_name();
                // Both checks are case-sensitive contains tests, unlike indexOfIgnoreCase.
                if (!TextUtils.isEmpty(remark) && remark.contains(keyword)) {
                    matchRemark = true;
                }
                if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                    matchName = true;
                }
                StringBuilder sbTitle = new StringBuilder();
                // The title prefers the remark. A matching remark is highlighted. A matching name
                // is highlighted only when there is no remark; otherwise the remark is shown
                // without highlighting.
                if (matchRemark && !matchName) {
                    //匹配到群聊备注，高亮匹配关键字
                    String displayRemark = StringEscapeUtils.escapeHtml3(remark);
                    StringBuilder sb = new StringBuilder(displayRemark);
                    String highlighted = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (!TextUtils.isEmpty(highlighted)) {
                        sbTitle.append(highlighted);
                    } else {
                        sbTitle.append(displayRemark);
                    }
                } else if (!matchRemark && matchName) {
                    if (!TextUtils.isEmpty(remark)) {
                        sbTitle.append(StringEscapeUtils.escapeHtml3(remark));
                    } else {
                        String displayName = StringEscapeUtils.escapeHtml3(name);
                        StringBuilder sb = new StringBuilder(displayName);
                        String highlighted = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                        if (!TextUtils.isEmpty(highlighted)) {
                            sbTitle.append(highlighted);
                        } else {
                            sbTitle.append(displayName);
                        }
                    }
                } else if (matchRemark && matchName) {
                    //匹配到群聊备注，高亮匹配关键字
                    String displayRemark = StringEscapeUtils.escapeHtml3(remark);
                    StringBuilder sb = new StringBuilder(displayRemark);
                    String highlighted = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (!TextUtils.isEmpty(highlighted)) {
                        sbTitle.append(highlighted);
                    } else {
                        sbTitle.append(displayRemark);
                    }
                } else {
                    //没有匹配到群备注和昵称
                    String title = !TextUtils.isEmpty(remark) ? remark : (!TextUtils.isEmpty(name) ? name : entireNames);
                    title = null == title ? "" : title;

                    title = StringEscapeUtils.escapeHtml3(title);
                    StringBuilder sb = new StringBuilder(title);
                    String highlighted = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (!TextUtils.isEmpty(highlighted)) {
                        sbTitle.append(highlighted);
                    } else {
                        sbTitle.append(title);
                    }
                }

                String cid = conversation.getInterlocutor_user_ids();
                if (!TextUtils.isEmpty(cid)) {
                    // Counts members by splitting the comma-separated ids, skipping empty pieces,
                    // members missing from the person cache and members whose role code is 5. For
                    // example, with ids "12,,34" and both people cached under another role, the
                    // title gains "(2)".
                    String[] cids = cid.split(",");
                    if (cids.length > 0) {
                        int validMemberCount = 0;
                        for (int i = 0; i < cids.length; i++) {
                            if (TextUtils.isEmpty(cids[i])) continue;
                            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), cids[i]);
                            if (cachePerson != null && cachePerson.getRole_code() != 5) {
                                validMemberCount += 1;
                            }
                        }
                        // The count is appended only to a non-empty title, and only when at least
                        // one member was counted.
                        if (sbTitle.length() > 0 && validMemberCount > 0) {
                            sbTitle.append("(");
                            sbTitle.append(validMemberCount);
                            sbTitle.append(")");
                        }
                    }

                }

                // An empty title leaves the existing search hit name untouched.
                if (sbTitle.length() > 0) {
                    conversation.setSearchHitName(sbTitle.toString());
                }
                String lastMsg = null;
                // When a group's name matches and the group also has a remark, the title shows the
                // remark. The name is therefore shown on the second line, through the group-name
                // prefix string, with highlighting.
                if (matchName && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(remark)) {
                    lastMsg = StringEscapeUtils.escapeHtml3(getContext().getString(R.string.mx_conversation_group_name_prefix, name));
                    StringBuilder sb = new StringBuilder(lastMsg);
                    String group_name = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (!TextUtils.isEmpty(group_name)) {
                        lastMsg = group_name;
                    }
                } else {
                    // In all other cases, the second line lists the member names that contain the
                    // keyword: the contain label, then each match highlighted, separated by
                    // commas. For example, with names "Ann,Bob,Annie" and keyword "Ann", Ann and
                    // Annie are listed and Bob is left out.
                    StringBuilder sb = new StringBuilder();
                    String names = conversation.getInterlocutor_user_name();
                    if (null != names && !"".equals(names)) {
                        String[] entireNamesArray = names.split(",");
                        boolean needsToast = false;
                        for (int i = 0; i < entireNamesArray.length; i++) {
                            if (entireNamesArray[i].indexOf(keyword) != -1) {
                                entireNamesArray[i] = StringEscapeUtils.escapeHtml3(entireNamesArray[i]);
                                if (!needsToast) {
                                    sb.append(getContext().getString(R.string.mx_label_contain));
                                    StringBuilder sbName = new StringBuilder(entireNamesArray[i]);
                                    sb.append(StringUtils2.highlightWithContext(getContext(), sbName, keyword, 0));
                                    needsToast = true;
                                } else {
                                    sb.append(",");
                                    StringBuilder sbName = new StringBuilder(entireNamesArray[i]);
                                    sb.append(StringUtils2.highlightWithContext(getContext(), sbName, keyword, 0));
                                }
                            }
                        }
                        // If no member matched, lastMsg stays null and the second line is cleared.
                        if (needsToast) {
                            lastMsg = sb.toString();
                        }
                    }
                }
                conversation.setLast_msg_text(lastMsg);
            } else {
                // For a one-to-one or other non-group conversation, the title is the highlighted
                // conversation name. If highlighting returns an empty result, the plain name is
                // used instead.
                String name = conversation.getConversation_name();
                if (null != name && !"".equals(name)) {
                    StringBuilder sb = new StringBuilder(name);
                    String conversationTitle = StringUtils2.highlightWithContext(getContext(), sb, keyword, 0);
                    if (TextUtils.isEmpty(conversationTitle)) {
                        conversation.setSearchHitName(name);
                    } else {
                        conversation.setSearchHitName(conversationTitle);
                    }
                } else {
                    //拿不到昵称，显示群员昵称拼接
                    String name2 = conversation.getInterlocutor_user_name();
                    if (!TextUtils.isEmpty(name2)) {
                        StringBuilder sbName = new StringBuilder(name2);
                        String contactName = StringUtils2.highlightWithContext(getContext(), sbName, keyword, 0);
                        conversation.setSearchHitName(contactName);
                    }
                }
                // Builds the same member-name line as the group branch, except that names here are
                // highlighted without escaping. If no name matches, last_msg_text is set to null.
                StringBuilder sb = new StringBuilder();
                String names = conversation.getInterlocutor_user_name();
                if (null != names && !"".equals(names)) {
                    String[] entireNames = names.split(",");
                    boolean needsToast = false;
                    for (int i = 0; i < entireNames.length; i++) {
                        if (entireNames[i].indexOf(keyword) != -1) {
                            if (!needsToast) {
                                sb.append(getContext().getString(R.string.mx_label_contain));
                                sb.append(StringUtils2.highlightWithContext(getContext(), new StringBuilder(entireNames[i]), keyword, 0));
                                needsToast = true;
                            } else {
                                sb.append(",");
                                sb.append(StringUtils2.highlightWithContext(getContext(), new StringBuilder(entireNames[i]), keyword, 0));
                            }
                        }
                    }
                    if (needsToast) {
                        conversation.setLast_msg_text(sb.toString());
                    } else {
                        conversation.setLast_msg_text(null);
                    }
                } else {
                    conversation.setLast_msg_text(null);
                }
            }
            // Applied after either branch to every non-null conversation.
            conversation.setNotify("true");
            conversation.setUpdate_at(null);
        }
    }

    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is ignored, so conversations.get is never
                // called one past the end.
                if (position == conversations.size()) {
                    return;
                }
                Conversation conversation = conversations.get(position);
                // Custom conversations are routed by their custom key instead of opening the chat
                // screen. A null or empty key does nothing.
                if ("custom_conversation".equals(conversation.getType())) {

                    String key = conversation.getCustom_key();
                    if (key != null && !"".equals(key)) {
                        if (key.startsWith("mxmail://")) {
                            Uri uri = Uri.parse(key);
                            String accountId = uri.getAuthority();
                            AppLoadingActivity.startWithAccountId(getContext(), null, accountId);
                        } else {
                            // Any other key goes to the registered click listener. If no listener
                            // is registered, the tap does nothing.
                            ChatManager.CustomConversationClickListener listener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
                            if (listener != null) {
                                listener.onClick(getContext(), conversation.getCustom_key());
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), ConversationActivity.class);
                    WBSysUtils.handleUnreadMessage(getContext(), conversation, intent);
                    // For the "historyMsg" template type, the conversation is flagged as a search
                    // result before it is put into the intent.
                    if (TextUtils.equals("historyMsg", searchType.getTemplateType())){
                        conversation.setSearchResult(true);
                    }
                    intent.putExtra("conversation_object", conversation);
                    getContext().startActivity(intent);
                }
            }
        });
    }

}
