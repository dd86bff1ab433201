/*
 * Searches chats to pick from: each keystroke filters the current identity's locally stored
 * conversations and, when select type "1" is present, also starts a contact search whose results
 * come back through ActivityHandler. Both result sets go to updateSearchResults, which keeps a
 * contact section at the top of searchItems and a conversation section below it. Each section has
 * a collapsed list (first three results) and an expanded list, swapped by a show-more row. A tap
 * either returns one conversation at once (single mode) or toggles it in the static
 * MXSelectChatActivity.selectedConversations list, which the horizontal avatar strip shows and the
 * finish button relies on.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.contact.adapter.SelectChatAdapter;
import com.welbefen.kit.internal.im.adapter.MXSelectChatSearchAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CardInfo;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ContactHolder;
import unnamed.ContactSearchHandler;
import unnamed.ConversationItem;
import unnamed.SearchItem;
import unnamed.StringUtils2;

public class MXSelectChatSearchActivity extends BaseActivity {

    /**
     * Left title button; tapping it finishes without setting a result.
     */
    private TextView titleView;
    private EditText searchInput;
    private RecyclerView resultList;
    private LinearLayout noDataView;
    private MXSelectChatSearchAdapter searchAdapter;
    /**
     * False means the first tapped result is returned at once; true means taps toggle entries in
     * the shared selection list.
     */
    private boolean multi;
    /**
     * Numeric type codes from the "select_type" JSON array, stored as strings so the
     * contains("1")-style checks work; stays empty when the extra is absent.
     */
    private List<String> selectTypes;
    private LinearLayout selectLayout;
    private RecyclerView avatarList;
    private Button finishButton;
    private SelectChatAdapter selectChatAdapter;
    private List<Conversation> conversations;
    /**
     * When false, taps on contacts or conversations already listed in selectedUserIds or
     * selectedConversationIds are ignored.
     */
    private boolean canRemoveSelected;
    private List<String> selectedUserIds;
    private List<String> selectedConversationIds;
    private ActivityHandler handler;
    /**
     * Static, so one lock is shared by every instance of this activity; it serializes rebuilds of
     * the section lists and searchItems.
     */
    private static final Object lock = new Object();

    /**
     * The very list handed to the adapter, so in-place edits show after notifyDataSetChanged; the
     * contact section is inserted at index 0 and the conversation section is appended at the end.
     */
    private List<SearchItem> searchItems = new ArrayList<>();
    /**
     * Collapsed contact section: the label row, the results at positions 0 to 2, and a show-more
     * row with expanded false when there are more than three results.
     */
    private List<SearchItem> contactHeaderItems = new ArrayList<>();
    /**
     * Expanded contact section: the same label row object, every contact, and a show-more row with
     * expanded true when there are more than three results; because the label object is shared,
     * removeAll with either list removes it.
     */
    private List<SearchItem> contactItems = new ArrayList<>();
    /**
     * Collapsed conversation section, built the same way as contactHeaderItems.
     */
    private List<SearchItem> groupHeaderItems = new ArrayList<>();
    /**
     * Expanded conversation section, built the same way as contactItems.
     */
    private List<SearchItem> groupItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_chat_search_layout);
        this.multi = this.getIntent().getBooleanExtra("multi", false);
        this.selectTypes = new ArrayList<>();
        String selectTypeJson = this.getIntent().getStringExtra("select_type");
        if (selectTypeJson != null) {
            // For example "[0,2]" yields selectTypes ["0","2"].
            JSONArray array = JSON.parseArray(selectTypeJson);
            for (int i = 0; i < array.size(); i++) {
                int type = array.getIntValue(i);
                this.selectTypes.add(String.valueOf(type));
            }
        }
        this.canRemoveSelected = this.getIntent().getBooleanExtra("can_remove_selected", false);

        String selectedConversationIdsJson = this.getIntent().getStringExtra("selected_conversation_ids");
        this.selectedConversationIds = new ArrayList<>();
        // The caller must pass a JSON array of strings here; the same applies to the user id extra
        // below.
        this.selectedConversationIds.addAll(JSON.parseArray(selectedConversationIdsJson, String.class));
        String selectedUserIdsJson = this.getIntent().getStringExtra("selected_user_ids");
        this.selectedUserIds = new ArrayList<>();
        this.selectedUserIds.addAll(JSON.parseArray(selectedUserIdsJson, String.class));

        this.titleView = (TextView) this.findViewById(R.id.title_left_button);
        this.searchInput = (EditText) this.findViewById(R.id.search_input);
        this.resultList = (RecyclerView) this.findViewById(R.id.mx_search_result);
        this.noDataView = (LinearLayout) this.findViewById(R.id.mx_no_data_view);
        this.resultList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to searchItems itself, not a copy, which is why later code
        // mutates that list and only calls notifyDataSetChanged.
        this.searchAdapter = new MXSelectChatSearchAdapter(searchItems, multi);
        // The adapter is told which ids were already selected by the caller and whether that
        // earlier selection may be undone.
        this.searchAdapter.setIgnoreExistingSelection(this.canRemoveSelected);
        this.searchAdapter.setExistingPersonIds(this.selectedUserIds);
        this.searchAdapter.setExistingConversationIds(this.selectedConversationIds);
        this.resultList.setAdapter(this.searchAdapter);
        this.selectLayout = (LinearLayout) this.findViewById(R.id.conversation_select_layout);
        this.avatarList = (RecyclerView) this.findViewById(R.id.selectd_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.avatarList.setLayoutManager(layoutManager);
        // The avatar strip renders the static selection list owned by MXSelectChatActivity, so
        // toggles made here are visible there after returning.
        this.selectChatAdapter = new SelectChatAdapter(this, MXSelectChatActivity.selectedConversations);
        this.handler = new ActivityHandler(this);
        // The strip adapter uses this handler to post what == 1 when a selected avatar is removed.
        this.selectChatAdapter.setHandler(this.handler);
        this.avatarList.setAdapter(this.selectChatAdapter);
        this.finishButton = (Button) this.findViewById(R.id.select_finish_btn);
        this.searchAdapter.setOnItemClickListener((adapter, view, position) -> {
            this.handleItemClick(adapter, view, position);
        });
        this.titleView.setOnClickListener((view) -> {
            this.finish();
        });
        // Conversations are loaded once, for the current identity only; if there is no user or
        // identity, the field stays null and search skips the conversation section.
        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            this.conversations = ChatDatabase.getInstance(this).getConversationList(userAccount.getCurrentIdentity().getId());
        }

        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every text change runs a full search. Empty text hides both the list and the no-data
            // view but leaves searchItems as it was.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                if (TextUtils.isEmpty(key)) {
                    MXSelectChatSearchActivity.this.noDataView.setVisibility(View.GONE);
                    MXSelectChatSearchActivity.this.resultList.setVisibility(View.GONE);
                } else {
                    MXSelectChatSearchActivity.this.search(key);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.finishButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            // The intent carries no data because the picks are in the
            // shared static selection list.
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        });
        // Shows any selection already present in the shared list as soon as the screen opens.
        this.refreshSelection();
    }

    // Item types: 101 label, 202 contact, 303 contact show more, 404 conversation, 505 conversation show more
    private void handleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Clicks do nothing when there is no current user or identity.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            int currentIdentityId = userAccount.getCurrentIdentity().getId();
            // The adapter position indexes searchItems directly, because the adapter renders that
            // same list.
            SearchItem searchItem = searchItems.get(position);
            if (searchItem == null) {
                return;
            }
            if (searchItem.getItemType() == 101) {
                return;
            }
            // Tapping the show-more row swaps the whole contact section. The expanded row replaces
            // the expanded list with the collapsed one, and the collapsed row does the reverse;
            // inserting at index 0 keeps contacts above conversations. With 5 contacts, the
            // collapsed form is label + 3 + show-more = 5 rows, and the expanded form is label + 5
            // + show-more = 7 rows.
            if (searchItem.getItemType() == 303) {
                if (searchItem.isExpanded()) {
                    searchItems.removeAll(contactItems);
                    searchItems.addAll(0, contactHeaderItems);
                } else {
                    searchItems.removeAll(contactHeaderItems);
                    searchItems.addAll(0, contactItems);
                }
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            } else if (searchItem.getItemType() == 505) {
                if (searchItem.isExpanded()) {
                    searchItems.removeAll(groupItems);
                    searchItems.addAll(groupHeaderItems);
                } else {
                    searchItems.removeAll(groupHeaderItems);
                    searchItems.addAll(groupItems);
                }
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            } else if (searchItem.getItemType() == 202) {
                ContactHolder holder = searchItem.getContactHolder();
                if (holder != null) {
                    ContactPeople contactPeople = (ContactPeople) holder.getContact();
                    // A contact already chosen by the caller is skipped unless removal of earlier
                    // picks is allowed.
                    if (!canRemoveSelected && selectedUserIds.contains(String.valueOf(contactPeople.getPerson_id()))) {
                        return;
                    }
                    // Looks up an existing stored chat with this person; when there is none, an
                    // in-memory draft conversation is built from the contact's name, avatar and
                    // person id.
                    Conversation conversation = ChatDatabase.getInstance(this).queryConversationByGraph(contactPeople.getPerson_id(), currentIdentityId, null, false);
                    if (conversation == null) {
                        conversation = new Conversation();
                        conversation.setDraft("true");
                        conversation.setConversation_id(conversation.hashCode());
                        conversation.setAvatar_url(contactPeople.getAvatar_url());
                        conversation.setConversation_name(contactPeople.getPerson_name());
                        conversation.setCurrent_user_id(currentIdentityId);
                        conversation.setInterlocutor_user_ids(String.valueOf(contactPeople.getPerson_id()));
                    }
                    // In single mode the conversation, draft or stored, is returned under
                    // "select_conversation" and the screen closes.
                    if (!this.multi) {
                        Intent intent = new Intent();
                        intent.putExtra("select_conversation", conversation);
                        this.setResult(Activity.RESULT_OK, intent);
                        this.finish();
                    } else {
                        Conversation c;
                        // Drafts are matched in the shared selection by person id with type 202,
                        // and stored chats by conversation id with type 404. A match is removed
                        // and otherwise the conversation is added, so each tap toggles the entry.
                        if (conversation.isDraft()) {
                            c = MXSelectChatActivity.findConversation(202, contactPeople.getPerson_id(), currentIdentityId);
                            if (c != null) {
                                MXSelectChatActivity.selectedConversations.remove(c);
                            } else {
                                MXSelectChatActivity.selectedConversations.add(conversation);
                            }
                        } else {
                            c = MXSelectChatActivity.findConversation(404, conversation.getConversation_id(), currentIdentityId);
                            if (c != null) {
                                MXSelectChatActivity.selectedConversations.remove(c);
                            } else {
                                MXSelectChatActivity.selectedConversations.add(conversation);
                            }
                        }
                        refreshSelection();
                    }
                }
            } else if (searchItem.getItemType() == 404) {
                ConversationItem conversationItem = searchItem.getConversationItem();
                if (conversationItem == null) {
                    return;
                }
                Conversation conversation = conversationItem.getConversation();
                // Group chats are checked against the caller's conversation ids, and one-to-one
                // chats against the caller's user ids through the other participant's id.
                if (conversation.isMultiUser()) {
                    if (!canRemoveSelected && selectedConversationIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        return;
                    }
                } else {
                    String interlocutorUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), currentIdentityId);
                    if (!canRemoveSelected && selectedUserIds.contains(interlocutorUserId)) {
                        return;
                    }
                }
                // Same toggle as for contacts: remove if already in the shared selection, add
                // otherwise, then redraw.
                if (multi) {
                    Conversation c = MXSelectChatActivity.findConversation(404, conversation.getConversation_id(), currentIdentityId);
                    if (c != null) {
                        MXSelectChatActivity.selectedConversations.remove(c);
                    } else {
                        MXSelectChatActivity.selectedConversations.add(conversation);
                    }
                    refreshSelection();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("select_conversation", conversation);
                    this.setResult(Activity.RESULT_OK, intent);
                    this.finish();
                }
            }
        }
    }

    /**
     * Scrolls the avatar strip toward its end so the newest pick is visible; any exception is
     * logged under "mx_app_warning" instead of being thrown.
     */
    private void scrollToLatest() {
        try {
            avatarList.smoothScrollToPosition(MXSelectChatActivity.selectedConversations.size());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

    /**
     * Runs the scroll 10 ms later on a Handler tied to the calling thread's looper, so it comes
     * after the strip has handled the preceding notifyDataSetChanged.
     */
    private void scrollLater() {
        new Handler().postDelayed(() -> {
            this.scrollToLatest();
        }, 10L);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen alive. Messages
     * that arrive once it is gone, finishing or destroyed are dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<MXSelectChatSearchActivity> activityRef;

        ActivityHandler(MXSelectChatSearchActivity c) {
            activityRef = new WeakReference<>(c);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MXSelectChatSearchActivity tmpActivity = activityRef.get();
            if (tmpActivity == null || tmpActivity.isFinishing() || tmpActivity.isDestroyed()) {
                return;
            }
            // what == 1: a selected conversation was removed from the avatar list
            if (msg.what == 1) {
                Conversation conversation = (Conversation) msg.obj;
                // A draft's selection entry is found by person id, so that id is taken from the
                // draft's interlocutor ids relative to its own current user id; Integer.parseInt
                // throws if that id is not numeric.
                if (conversation.isDraft()) {
                    int personID = Integer.parseInt(ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id()));
                    Conversation c = MXSelectChatActivity.findConversation(202, personID, conversation.getCurrent_user_id());
                    if (c != null) {
                        MXSelectChatActivity.selectedConversations.remove(c);
                    }
                } else {
                    Conversation c = MXSelectChatActivity.findConversation(404, conversation.getConversation_id(), conversation.getCurrent_user_id());
                    if (c != null) {
                        MXSelectChatActivity.selectedConversations.remove(c);
                    }
                }
                tmpActivity.refreshSelection();
            } else {
                tmpActivity.updateSearchResults(msg.what, (List<CardInfo>) msg.obj);
            }
        }
    }

    /**
     * With a non-empty selection, the strip is shown, redrawn and scrolled, and the finish button
     * shows the count; an empty selection hides the strip.
     */
    private void refreshSelection() {
        if (!MXSelectChatActivity.selectedConversations.isEmpty()) {
            this.selectLayout.setVisibility(View.VISIBLE);
            if (this.selectChatAdapter != null) {
                this.selectChatAdapter.notifyDataSetChanged();
            }
            this.scrollLater();
            this.finishButton.setText(this.getString(R.string.mx_common_ok_number, MXSelectChatActivity.selectedConversations.size()));
        } else {
            this.selectLayout.setVisibility(View.GONE);
        }

        // The result rows are redrawn as well, so they reflect a toggle made from either the list
        // or the strip.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no conversations are loaded and an empty list when none match. Secret
     * chats, chats the user is not a member of, and the "catalog_conversation" and
     * "custom_conversation" types are always excluded.
     */
    private List<Conversation> filterConversations(String searchKey) {
        if (this.conversations != null && !this.conversations.isEmpty()) {
            List<Conversation> results = new ArrayList<>();
            for (Conversation conversation : this.conversations) {
                if (!conversation.isSecretChat() && ChatMessageUtils.isConversationMember(this, conversation) && !"catalog_conversation".equals(conversation.getType()) && !"custom_conversation".equals(conversation.getType())) {
                    String conversationName = conversation.getConversation_name();
                    // Unnamed conversations fall back to the interlocutor name; matching is a
                    // case-sensitive substring check with contains.
                    if (TextUtils.isEmpty(conversationName)) {
                        conversationName = conversation.getInterlocutor_user_name();
                    }
                    // With all of "0", "1" and "2" present, any conversation whose name matches
                    // qualifies.
                    if (this.selectTypes.contains("2") && this.selectTypes.contains("1") && this.selectTypes.contains("0")) {
                        if (conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("2") && this.selectTypes.contains("1") && !this.selectTypes.contains("0")) {
                        if (conversation.isMultiUser()) {
                            if (conversationName.contains(searchKey)) {
                                results.add(conversation);
                            }
                        } else if (!conversation.isOCUConversation() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("2") && this.selectTypes.contains("0") && !this.selectTypes.contains("1")) {
                        if (conversation.isMultiUser()) {
                            if (conversationName.contains(searchKey)) {
                                results.add(conversation);
                            }
                        } else if (conversation.isOCUConversation() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("1") && this.selectTypes.contains("0") && !this.selectTypes.contains("2")) {
                        if (!conversation.isMultiUser() && !conversation.isOCUConversation()) {
                            if (conversationName.contains(searchKey)) {
                                results.add(conversation);
                            }
                        } else if (conversation.isOCUConversation() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("2") && !this.selectTypes.contains("1") && !this.selectTypes.contains("0")) {
                        if (conversation.isMultiUser() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("1") && !this.selectTypes.contains("0") && !this.selectTypes.contains("2")) {
                        if (!conversation.isMultiUser() && !conversation.isOCUConversation() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (this.selectTypes.contains("0") && !this.selectTypes.contains("1") && !this.selectTypes.contains("2")) {
                        if (conversation.isOCUConversation() && conversationName.contains(searchKey)) {
                            results.add(conversation);
                        }
                    } else if (conversation.isMultiUser() && conversationName.contains(searchKey)) {
                        results.add(conversation);
                    }
                }
            }

            return results;
        } else {
            return null;
        }
    }

    private void search(String key) {
        // Contact search runs only when type "1" is requested. It sets the key and a result cap of
        // 99999 on the shared CommonSearchEngine singleton before starting, and its results are
        // delivered later through the handler.
        if (this.selectTypes.contains("1")) {
            ContactSearchHandler contactSearch = new ContactSearchHandler();
            contactSearch.setFilterEnabled(true);
            contactSearch.setHandler(this.handler);
            CommonSearchEngine.getInstance().addCondition(key);
            CommonSearchEngine.getInstance().setShowResultNum(99999);
            contactSearch.search(this, key);
        }

        // The conversation section is computed right here on the calling thread and passed
        // straight to updateSearchResults with code 101; a null filter result clears that section.
        if (this.conversations != null) {
            List<Conversation> results = this.filterConversations(key);
            if (results == null) {
                this.updateSearchResults(101, null);
            } else {
                List<CardInfo> cardInfos = new ArrayList<>();
                for (Conversation conversation : results) {
                    if (conversation != null) {
                        ConversationItem ci = new ConversationItem();
                        String title = conversation.getConversation_name();
                        if (title == null || "".equals(title)) {
                            title = conversation.getInterlocutor_user_name();
                        }

                        StringBuilder sb = new StringBuilder(title);
                        // The title is highlighted around the key; if the helper returns an empty
                        // string the plain title is used.
                        String highlighted = StringUtils2.highlightWithContext(this, sb, key, 0);
                        if (TextUtils.isEmpty(highlighted)) {
                            ci.setTitle(title);
                        } else {
                            ci.setTitle(highlighted);
                        }

                        // Group titles get a member count suffix. Each non-empty id in the
                        // interlocutor list is counted only if the person is in the cache and
                        // their role code is not 5. For ids "3,,7,9" where 9 is not cached and 3
                        // and 7 have role 1, a title "Team" becomes "Team(2)".
                        if (conversation.isMultiUser()) {
                            String interlocutorUserIds = conversation.getInterlocutor_user_ids();
                            String[] interlocutorUserIdArray = interlocutorUserIds.split(",");
                            if (interlocutorUserIdArray.length > 0) {
                                int count = 0;
                                for (int i = 0; i < interlocutorUserIdArray.length; i++) {
                                    if (!TextUtils.isEmpty(interlocutorUserIdArray[i])) {
                                        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, interlocutorUserIdArray[i]);
                                        if (cachePerson != null && cachePerson.getRole_code() != 5) {
                                            count++;
                                        }
                                    }
                                }

                                ci.setTitle(ci.getTitle() + "(" + count + ")");
                            }
                        }

                        // Builds a line of the participant names that contain the key: the contain
                        // label, then each matching name highlighted, joined by commas. For names
                        // "Ann,Bob,Annie" and key "Ann", the line is the label, then Ann, a comma
                        // and Annie. It is null when no name matches or there are no names.
                        StringBuilder nameBuilder = new StringBuilder();
                        String interlocutorNames = conversation.getInterlocutor_user_name();
                        if (interlocutorNames != null && !"".equals(interlocutorNames)) {
                            String[] nameArray = interlocutorNames.split(",");
                            boolean contained = false;
                            for (int i = 0; i < nameArray.length; i++) {
                                if (nameArray[i].indexOf(key) != -1) {
                                    if (!contained) {
                                        contained = true;
                                        nameBuilder.append(this.getString(R.string.mx_label_contain));
                                        nameBuilder.append(StringUtils2.highlightWithContext(this, new StringBuilder(nameArray[i]), key, 0));
                                    } else {
                                        nameBuilder.append(",");
                                        nameBuilder.append(StringUtils2.highlightWithContext(this, new StringBuilder(nameArray[i]), key, 0));
                                    }
                                }
                            }

                            if (contained) {
                                ci.setStructureDesc(nameBuilder.toString());
                            } else {
                                ci.setStructureDesc(null);
                            }
                        } else {
                            ci.setStructureDesc(null);
                        }

                        // Subtitle is cleared and the item is marked visible before it is added.
                        ci.setAvatarUrl(conversation.getDisplayAvatarUrl());
                        ci.setVisible(true);
                        ci.setSubtitle(null);
                        ci.setConversation(conversation);
                        cardInfos.add(ci);
                    }
                }

                this.updateSearchResults(101, cardInfos);
            }
        }
    }

    // code 100: contact results, code 101: conversation results
    private void updateSearchResults(int code, List<CardInfo> result) {
        // An empty or null result removes only that code's section. If both sections are then
        // empty, everything is cleared and the no-data view replaces the list.
        synchronized (lock) {
            if (result == null || result.isEmpty()) {
                if (code == 100) {
                    searchItems.removeAll(contactHeaderItems);
                    searchItems.removeAll(contactItems);
                    contactHeaderItems.clear();
                    contactItems.clear();
                } else if (code == 101) {
                    searchItems.removeAll(groupHeaderItems);
                    searchItems.removeAll(groupItems);
                    groupHeaderItems.clear();
                    groupItems.clear();
                }

                if (contactItems.isEmpty() && groupItems.isEmpty()) {
                    searchItems.clear();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }

                    resultList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }

            } else {
                // A non-empty result first removes the section's old rows from searchItems, then
                // rebuilds both lists around one shared label row.
                SearchItem headerItem;
                SearchItem contactItem;
                if (code == 100) {
                    searchItems.removeAll(contactHeaderItems);
                    searchItems.removeAll(contactItems);

                    contactHeaderItems.clear();
                    contactItems.clear();

                    headerItem = new SearchItem();
                    headerItem.setItemType(101);
                    headerItem.setLabel(getString(R.string.mx_common_search_contact_tip));
                    contactHeaderItems.add(headerItem);
                    contactItems.add(headerItem);

                    for (int i = 0; i < result.size(); i++) {
                        CardInfo cardInfo = result.get(i);
                        if (cardInfo instanceof ContactHolder) {
                            contactItem = new SearchItem();
                            contactItem.setItemType(202);
                            contactItem.setContactHolder((ContactHolder) cardInfo);
                            contactItems.add(contactItem);
                            // Only results at positions 0 to 2 go into the collapsed list; every
                            // contact goes into the expanded list.
                            if (i <= 2) {
                                contactHeaderItems.add(contactItem);
                            }
                        }
                    }

                    // A show-more row is added only for more than three results, and then the
                    // section starts collapsed; with three or fewer, the full list is shown with
                    // no show-more row.
                    if (result.size() > 3) {
                        SearchItem showMoreHeaderItem = new SearchItem();
                        showMoreHeaderItem.setItemType(303);
                        showMoreHeaderItem.setExpanded(false);
                        contactHeaderItems.add(showMoreHeaderItem);

                        SearchItem showMoreContactItem = new SearchItem();
                        showMoreContactItem.setItemType(303);
                        showMoreContactItem.setExpanded(true);
                        contactItems.add(showMoreContactItem);

                        // Contacts are inserted at index 0 so they stay above any conversation
                        // rows already present.
                        searchItems.addAll(0, contactHeaderItems);
                    } else {
                        searchItems.addAll(0, contactItems);
                    }
                } else if (code == 101) {
                    searchItems.removeAll(groupHeaderItems);
                    searchItems.removeAll(groupItems);

                    groupHeaderItems.clear();
                    groupItems.clear();

                    headerItem = new SearchItem();
                    headerItem.setItemType(101);
                    headerItem.setLabel(getString(R.string.mx_multi_chat));
                    groupHeaderItems.add(headerItem);
                    groupItems.add(headerItem);

                    for (int i = 0; i < result.size(); i++) {
                        CardInfo cardInfo = result.get(i);
                        if (cardInfo instanceof ConversationItem) {
                            contactItem = new SearchItem();
                            contactItem.setItemType(404);
                            contactItem.setConversationItem((ConversationItem) cardInfo);
                            groupItems.add(contactItem);
                            if (i <= 2) {
                                groupHeaderItems.add(contactItem);
                            }
                        }
                    }

                    if (result.size() > 3) {
                        SearchItem showMoreHeaderItem = new SearchItem();
                        showMoreHeaderItem.setItemType(505);
                        showMoreHeaderItem.setExpanded(false);
                        groupHeaderItems.add(showMoreHeaderItem);

                        SearchItem showMoreGroupItem = new SearchItem();
                        showMoreGroupItem.setItemType(505);
                        showMoreGroupItem.setExpanded(true);
                        groupItems.add(showMoreGroupItem);

                        // Conversations are appended, so they follow the contact section. For
                        // example, two matches add label + 2 rows and no show-more row.
                        searchItems.addAll(groupHeaderItems);
                    } else {
                        searchItems.addAll(groupItems);
                    }
                }

                // The list is shown and the no-data view hidden only when some section has rows.
                if (!searchItems.isEmpty()) {
                    resultList.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Opens the search for a result under requestCode. selectType is a JSON array of type codes,
     * and userIds and conversationIds are JSON arrays of strings. A single pick comes back under
     * "select_conversation"; in multi mode the result intent is empty and the picks are in the
     * shared selection list.
     */
    public static void start(Activity activity, boolean multi, String selectType, String userIds, String conversationIds, boolean isRemoveSelectedUser, int requestCode) {
        Intent intent = new Intent(activity, MXSelectChatSearchActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", selectType);
        intent.putExtra("can_remove_selected", isRemoveSelectedUser);
        intent.putExtra("selected_user_ids", userIds);
        intent.putExtra("selected_conversation_ids", conversationIds);
        activity.startActivityForResult(intent, requestCode);
    }
}
