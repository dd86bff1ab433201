/*
 * Searches contacts, group chats and service accounts as the user types, and lets the user pick
 * results. In single mode a pick is returned through setResult; in multi-select mode it is toggled
 * in ConversationSelecterActivity.selectedConversations. Each text change starts three search
 * tasks that post to SearchHandler. SearchHandler passes the results to applySearchResults, which
 * rebuilds one flat list in contact, group, service order. Clicks go through onResultItemClick.
 * Database or network work runs on a worker thread and posts list changes to the main thread, and
 * then refreshSelectedState redraws the selected strip and the result rows.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.ConversationSelectSearchAdapter;
import com.welbefen.kit.internal.contact.adapter.SelectChatAdapter;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.im.dialog.MessageCombineForwardDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.CacheEngine;
import unnamed.ConversationItem;
import unnamed.ConversationItem2;
import unnamed.ConversationBase;
import unnamed.ConversationParser;
import unnamed.ConversationSearchTask;
import unnamed.ConversationService;
import unnamed.ContactHolder;
import unnamed.ContactSearchHandler;
import unnamed.GroupSearchTask;
import unnamed.MXHttpClient;
import unnamed.RequestBuilder2;
import unnamed.SearchItem;

public class ConversationSelecterSearchActivity extends BaseActivity {

    /**
     * Guards applySearchResults so that results from the three search tasks rebuild the shared
     * item lists one batch at a time. It is static, so every instance shares it.
     */
    private static final Object lock = new Object();
    private TextView titleLeftButton;
    private EditText searchInput;
    private RecyclerView searchResultList;
    private LinearLayout noDataLayout, defaultTipsLayout;
    private ConversationSelectSearchAdapter searchAdapter;
    /**
     * Flat list backing searchAdapter. It holds the contact section, then the group section, then
     * the service section, each as either its Top or its All variant.
     */
    private List<SearchItem> items = new ArrayList<>();
    /**
     * Each section keeps a Top list (title, first three results, collapsed more row) and an All
     * list (title, every result, expanded more row). Only one list of each pair is in items at a
     * time.
     */
    private List<SearchItem> contactTopItems = new ArrayList<>();
    private List<SearchItem> contactAllItems = new ArrayList<>();
    private List<SearchItem> multiTopItems = new ArrayList<>();
    private List<SearchItem> multiAllItems = new ArrayList<>();
    private List<SearchItem> serviceTopItems = new ArrayList<>();
    private List<SearchItem> serviceAllItems = new ArrayList<>();
    /**
     * Static so other code can reach the live screen through getCallback. ownCallback remembers
     * which callback this instance installed, so onDestroy clears only its own.
     */
    private static SearchCallback callback = null;
    private SearchCallback ownCallback;


    private RecyclerView selectedAvatarList;//多选状态下顶部的已选择列表
    private SelectChatAdapter selectChatAdapter;//多选状态下顶部已选择adapter
    private Button finishButton;//多选确定按钮
    private LinearLayout selectLayout;
    /**
     * Read from the select_mode_multi extra. It decides whether a click returns a result or
     * toggles a selection.
     */
    private boolean multiSelectMode;
    private SearchHandler handler;

    /**
     * Sends the multi-select search action with no extras; the chosen conversations stay in the
     * shared selectedConversations list.
     */
    private void sendMultiSelectBroadcast(View view) {
        Intent intent = new Intent(
                "com.welbefen.action.conversation.select.search.mulit");
        sendBroadcast(intent);
    }

    /**
     * Dispatches a click by item type. Title rows (101) do nothing. Rows 303, 505 and 707 swap
     * their section between collapsed and expanded. Rows 202, 404 and 606 pick a contact, a group
     * or a service account.
     */
    private void onResultItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity there is no user id to match selected conversations against,
        // so the click is ignored.
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        final int userId = user.getCurrentIdentity().getId();
        // position indexes items directly, because the adapter was built on this same list.
        SearchItem searchItem = items.get(position);
        if (searchItem == null) {
            return;
        }
        if (searchItem.getItemType() == 101) {
            return;
        } else if (searchItem.getItemType() == 303) {
            //点击展开更多
            if (searchItem.isExpanded()) {
                items.removeAll(contactAllItems);
                items.addAll(0, contactTopItems);
            } else {
                items.removeAll(contactTopItems);
                items.addAll(0, contactAllItems);
            }
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
        } else if (searchItem.getItemType() == 505) {
            //点击展开更多
            if (searchItem.isExpanded()) {
                items.removeAll(multiAllItems);
                // Groups follow the contacts, so the insert index is the current number of contact
                // rows. With a collapsed contact section (title, three rows, more row) that index
                // is 5.
                items.addAll(countContactItems(), multiTopItems);
            } else {
                items.removeAll(multiTopItems);
                items.addAll(countContactItems(), multiAllItems);
            }
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
        } else if (searchItem.getItemType() == 707) {
            //点击展开更多
            if (searchItem.isExpanded()) {
                items.removeAll(serviceAllItems);
                // Services are the last section, so their rows are appended at the end of the list
                // rather than at a computed index.
                items.addAll(serviceTopItems);
            } else {
                items.removeAll(serviceTopItems);
                items.addAll(serviceAllItems);
            }
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
        } else if (searchItem.getItemType() == 202) {
            ContactHolder contactHolder = searchItem.getContactHolder();
            // A contact row without a holder is ignored.
            if (contactHolder == null) {
                return;
            }
            ContactPeople contactPeople = (ContactPeople) contactHolder.getContact();
            // Single mode returns the contact under search_contact_result with select_type 202 and
            // closes. Multi mode may need a database lookup or a network call, so it runs on a
            // worker thread.
            if (!multiSelectMode) {
                //单选
                Intent intent = new Intent();
                intent.putExtra("search_contact_result", contactPeople);
                intent.putExtra("select_type", 202);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                //多选
                ThreadHelper.runOnWorker(() -> selectContact(contactPeople, userId));
            }
        } else if (searchItem.getItemType() == 404) {
            ConversationItem conversationItem = searchItem.getConversationItem();
            if (conversationItem == null) {
                return;
            }
            Conversation conversation = conversationItem.getConversation();
            if (!multiSelectMode) {
                //单选
                Intent intent = new Intent();
                intent.putExtra("search_conversation_result", conversation);
                intent.putExtra("select_type", 404);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                //多选
                Conversation c = findConversation(404, conversation.getConversation_id(), userId);
                if (c != null) {
                    ConversationSelecterActivity.selectedConversations.remove(c);
                } else {
                    if (ConversationSelecterActivity.selectedConversations.size() >= 9) {
                        WBSysUtils.shortToast(this, getResources().getString(R.string.mx_conversation_multi_select_max_tip, 9));
                        return;
                    }
                    ConversationSelecterActivity.selectedConversations.add(conversation);
                }
                // Redraws both the selected strip and the result rows so the checked state matches
                // the list.
                refreshSelectedState();
            }
        } else if (searchItem.getItemType() == 606) {
            ConversationItem2 conversationItem2 = searchItem.getConversationItem2();
            if (conversationItem2 == null) {
                return;
            }
            ConversationOCUOwner owner = conversationItem2.getOwner();
            if (owner == null) {
                return;
            }
            if (!multiSelectMode) {
                //单选
                ThreadHelper.runOnWorker(() -> selectOcuOwner(owner, userId));
            } else {
                //多选
                ThreadHelper.runOnWorker(() -> selectOcuOwnerMulti(owner, userId));
            }
        }
    }

    /**
     * Runs on a worker thread and toggles the one-to-one conversation with this contact. It reuses
     * the local conversation, or creates one on the server when none exists. Changes to
     * selectedConversations are posted to the main thread, where the adapters read that list.
     */
    private void selectContact(ContactPeople contactPeople, int userId) {
        Conversation c = findConversation(202, contactPeople.getPerson_id(), userId);
        if (c != null) {
            ThreadHelper.runOnMain(() -> ConversationSelecterActivity.selectedConversations.remove(c));
        } else {
            // The limit of 9 is checked before any database or network work, so a full selection
            // sends no request.
            if (ConversationSelecterActivity.selectedConversations.size() >= 9) {
                WBSysUtils.shortToast(this, getResources().getString(R.string.mx_conversation_multi_select_max_tip, 9));
                return;
            }
            //判断会话是否已存在
            CacheEngine.getInstance(this).saveContactPerson(contactPeople);
            ChatDatabase db = ChatDatabase.getInstance(this);
            Conversation conversation = db.queryConversationByGraph(contactPeople.getPerson_id(), userId, null, false);
            if (conversation == null) {
                //新建会话
                RequestBuilder2 builder = new RequestBuilder2();
                builder.setMethod(MXMethod.GET);
                builder.setHeaders(null);
                builder.setBody(null);
                builder.setUrl(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(contactPeople.getPerson_id()));
                Object response;
                try {
                    response = new MXHttpClient().request2(this, builder);
                } catch (Exception e) {
                    // A thrown exception becomes an MXError from ErrorHandler, marked silent when
                    // the request is.
                    response = ErrorHandler.handleException(this, builder, e);
                    ((MXError) response).setSilent(builder.isSilent());
                }
                // A null response is turned into an MXError with code -1000, so the check below
                // treats it as a failure.
                if (response == null) {
                    response = new MXError();
                    ((MXError) response).setErrorCode(-1000);
                    ((MXError) response).setMessage(this.getString(R.string.mx_error_server,
                            String.valueOf(((MXError) response).getErrorCode())));
                }
                // On any error the contact is not added, and the selected state is not refreshed
                // either.
                if (response instanceof MXError) {
                    return;
                }
                JSONObject jso = (JSONObject) response;
                ConversationParser parser = new ConversationParser();
                conversation = parser.parseConversation(this, jso);
                // The new conversation is stored locally with zero unread messages, and the row id
                // returned by the insert becomes its id.
                conversation.setUnread_messages_count(0);
                int id = db.insertConversation(conversation);
                conversation.setId(id);
            }
            // Copied to a final local so the lambda can capture it.
            final Conversation selected = conversation;
            ThreadHelper.runOnMain(() -> ConversationSelecterActivity.selectedConversations.add(selected));
        }
        // Reached after a removal as well as after an add, so deselecting also refreshes the view.
        ThreadHelper.runOnMain(this::refreshSelectedState);
    }

    /**
     * Single-mode pick of a service account. A local conversation is returned at once. Otherwise
     * ConversationService fetches it, and SearchSelectCallback returns it and closes the screen.
     */
    private void selectOcuOwner(ConversationOCUOwner owner, int userId) {
        ChatDatabase db = ChatDatabase.getInstance(ConversationSelecterSearchActivity.this);
        Conversation conversation = db.queryConversationByGraph(owner.getPublic_person_id(), userId, null, false);
        if (conversation == null) {
            ConversationService conversationService = new ConversationService();
            conversationService.queryConversationByOcu(owner.getPublic_person_id(),
                    new SearchSelectCallback(this, this, true,
                            getResources().getString(R.string.mx_warning_dialog_title),
                            getResources().getString(R.string.mx_warning_dialog_in_progress)));
        } else {
            Intent intent = new Intent();
            intent.putExtra("search_conversation_result", conversation);
            intent.putExtra("select_type", 606);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Multi-mode toggle of a service account. When no local conversation exists, SearchOcuCallback
     * adds the fetched one and refreshes.
     */
    private void selectOcuOwnerMulti(ConversationOCUOwner owner, int userId) {
        Conversation c = findConversation(606, owner.getPublic_person_id(), userId);
        if (c != null) {
            ThreadHelper.runOnMain(() -> ConversationSelecterActivity.selectedConversations.remove(c));
        } else {
            if (ConversationSelecterActivity.selectedConversations.size() >= 9) {
                WBSysUtils.shortToast(this, getResources().getString(R.string.mx_conversation_multi_select_max_tip, 9));
                return;
            }
            //判断会话是否已存在
            ChatDatabase db = ChatDatabase.getInstance(ConversationSelecterSearchActivity.this);
            Conversation conversation = db.queryConversationByGraph(owner.getPublic_person_id(), userId, null, false);
            if (conversation == null) {
                ConversationService conversationService = new ConversationService();
                conversationService.queryConversationByOcu(owner.getPublic_person_id(),
                        new SearchOcuCallback(this, this, true,
                                getResources().getString(R.string.mx_warning_dialog_title),
                                getResources().getString(R.string.mx_warning_dialog_in_progress)));
            } else {
                ThreadHelper.runOnMain(() -> ConversationSelecterActivity.selectedConversations.add(conversation));
            }
        }
        // This refresh runs while a fetch may still be pending, so a fetched conversation appears
        // only after SearchOcuCallback refreshes again.
        ThreadHelper.runOnMain(this::refreshSelectedState);
    }

    /**
     * Merges one batch of results into items. type is the message code of the task that produced
     * it: 100 contacts, 101 groups, 104 service accounts. The section's old rows are removed, its
     * Top and All lists are rebuilt, and one of them is inserted at the section's position.
     */
    private void applySearchResults(int type, List<ConversationBase> conversationBases) {
        synchronized (lock) {
            // An empty batch drops only that section. The no-data view appears only once all three
            // sections are empty.
            if (conversationBases == null || conversationBases.isEmpty()) {
                if (type == 100) {
                    items.removeAll(contactTopItems);
                    items.removeAll(contactAllItems);
                    contactTopItems.clear();
                    contactAllItems.clear();
                } else if (type == 101) {
                    items.removeAll(multiTopItems);
                    items.removeAll(multiAllItems);
                    multiTopItems.clear();
                    multiAllItems.clear();
                } else if (type == 104) {
                    items.removeAll(serviceTopItems);
                    items.removeAll(serviceAllItems);
                    serviceTopItems.clear();
                    serviceAllItems.clear();
                }
                if (contactAllItems.isEmpty() && multiAllItems.isEmpty() && serviceAllItems.isEmpty()) {
                    items.clear();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                    searchResultList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    defaultTipsLayout.setVisibility(View.GONE);
                } else if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (type == 100) {
                items.removeAll(contactTopItems);
                items.removeAll(contactAllItems);
                contactTopItems.clear();
                contactAllItems.clear();
                //添加标题
                SearchItem titleItem = new SearchItem();
                titleItem.setItemType(101);
                titleItem.setTitle(getString(R.string.mx_common_search_contact_tip));
                contactTopItems.add(titleItem);
                contactAllItems.add(titleItem);
                for (int i = 0; i < conversationBases.size(); i++) {
                    ConversationBase conversationBase = conversationBases.get(i);
                    if (conversationBase instanceof ContactHolder) {
                        SearchItem searchItem = new SearchItem();
                        searchItem.setItemType(202);
                        searchItem.setContactHolder((ContactHolder) conversationBase);
                        contactAllItems.add(searchItem);
                        // Indexes 0 to 2 go into Top, so the collapsed section shows at most three
                        // contacts. i counts every batch entry, not only ContactHolder ones.
                        if (i <= 2) {
                            contactTopItems.add(searchItem);
                        }
                    }
                }
                // More than three results adds a more row to each list, collapsed in Top and
                // expanded in All, and the Top list is shown. For example, 5 results give Top =
                // title, 3 rows, more, and All = title, 5 rows, more. With 3 or fewer results the
                // All list is shown, and it has no more row.
                if (conversationBases.size() > 3) {
                    SearchItem moreItem0 = new SearchItem();
                    moreItem0.setItemType(303);
                    moreItem0.setExpanded(false);
                    contactTopItems.add(moreItem0);
                    SearchItem moreItem = new SearchItem();
                    moreItem.setItemType(303);
                    moreItem.setExpanded(true);
                    contactAllItems.add(moreItem);
                    items.addAll(0, contactTopItems);
                } else {
                    items.addAll(0, contactAllItems);
                }
            } else if (type == 101) {
                items.removeAll(multiTopItems);
                items.removeAll(multiAllItems);
                multiTopItems.clear();
                multiAllItems.clear();
                //添加标题
                int countContact = countContactItems();
                SearchItem titleItem = new SearchItem();
                titleItem.setItemType(101);
                titleItem.setTitle(getString(R.string.mx_multi_chat));
                multiTopItems.add(titleItem);
                multiAllItems.add(titleItem);
                for (int i = 0; i < conversationBases.size(); i++) {
                    ConversationBase conversationBase = conversationBases.get(i);
                    if (conversationBase instanceof ConversationItem) {
                        SearchItem searchItem = new SearchItem();
                        searchItem.setItemType(404);
                        searchItem.setConversationItem((ConversationItem) conversationBase);
                        multiAllItems.add(searchItem);
                        if (i <= 2) {
                            multiTopItems.add(searchItem);
                        }
                    }
                }
                if (conversationBases.size() > 3) {
                    SearchItem moreItem0 = new SearchItem();
                    moreItem0.setItemType(505);
                    moreItem0.setExpanded(false);
                    multiTopItems.add(moreItem0);
                    SearchItem moreItem = new SearchItem();
                    moreItem.setItemType(505);
                    moreItem.setExpanded(true);
                    multiAllItems.add(moreItem);
                    items.addAll(countContact, multiTopItems);
                } else {
                    items.addAll(countContact, multiAllItems);
                }
            } else if (type == 104) {
                items.removeAll(serviceTopItems);
                items.removeAll(serviceAllItems);
                serviceTopItems.clear();
                serviceAllItems.clear();
                //添加标题
                int countContact = countContactItems();
                // Service rows go after contacts and groups, at index countContact +
                // countMultiChat.
                int countMultiChat = countMultiChatItems();
                SearchItem titleItem = new SearchItem();
                titleItem.setItemType(101);
                titleItem.setTitle(getString(R.string.mx_service_contact));
                serviceTopItems.add(titleItem);
                serviceAllItems.add(titleItem);
                // Falls back to user id 0 when there is no current identity.
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                int currentUserId = 0;
                if (account != null) {
                    if (account.getCurrentIdentity() != null) {
                        currentUserId = account.getCurrentIdentity().getId();
                    }
                }
                int validServiceCount = 0;
                for (int i = 0; i < conversationBases.size(); i++) {
                    ConversationBase conversationBase = conversationBases.get(i);
                    if (conversationBase instanceof ConversationItem2) {
                        ConversationItem2 conversationItem2 = (ConversationItem2) conversationBase;
                        ConversationOCUOwner owner = conversationItem2.getOwner();
                        if (owner == null) {
                            continue;
                        }
                        //只保留有发送权限的服务号
                        ChatDatabase db = ChatDatabase.getInstance(this);
                        Conversation checkConversation = db.queryConversationByGraph(owner.getPublic_person_id(), currentUserId, null, false);
                        // When no local conversation exists, a temporary one is built from the
                        // owner so the interactivity check has something to inspect. An ocu id
                        // that fails to parse becomes 1.
                        if (checkConversation == null) {
                            checkConversation = new Conversation();
                            checkConversation.setInterlocutor_user_ids(owner.getPublic_person_id() + "");
                            checkConversation.setCurrent_user_id(currentUserId);
                            try {
                                checkConversation.setOcu_id(Integer.parseInt(owner.getOcuID()));
                            } catch (NumberFormatException e) {
                                checkConversation.setOcu_id(1);
                            }
                        }
                        // Only conversations this check accepts are listed. validServiceCount, not
                        // the batch index, picks the first three for Top, since skipped entries
                        // would leave gaps.
                        boolean f = ChatMessageUtils.isInteractiveOcuConversation(this, checkConversation, currentUserId);
                        if (f) {
                            SearchItem searchItem = new SearchItem();
                            searchItem.setItemType(606);
                            searchItem.setConversationItem2(conversationItem2);
                            serviceAllItems.add(searchItem);
                            if (validServiceCount <= 2) {
                                serviceTopItems.add(searchItem);
                            }
                            validServiceCount += 1;
                        }
                    }
                }
                // When every result was filtered out, the section stays empty and nothing is
                // inserted.
                if (validServiceCount == 0) {
                    serviceTopItems.clear();
                    serviceAllItems.clear();
                } else {
                    if (validServiceCount > 3) {
                        SearchItem moreItem0 = new SearchItem();
                        moreItem0.setItemType(707);
                        moreItem0.setExpanded(false);
                        serviceTopItems.add(moreItem0);
                        SearchItem moreItem = new SearchItem();
                        moreItem.setItemType(707);
                        moreItem.setExpanded(true);
                        serviceAllItems.add(moreItem);
                        items.addAll(countContact + countMultiChat, serviceTopItems);
                    } else {
                        items.addAll(countContact + countMultiChat, serviceAllItems);
                    }
                }
            }

            // This branch only shows results; hiding them is handled in the empty-batch branch
            // above.
            if (!items.isEmpty()) {
                searchResultList.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                defaultTipsLayout.setVisibility(View.GONE);
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Counts the contact section's rows in items: its title (matched by its text), its contact
     * rows and its more row. The count is used as the group section's start index.
     */
    private int countContactItems() {
        int count = 0;
        for (SearchItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.getItemType() == 101) {
                if (item.getTitle() != null && item.getTitle().equals(getString(R.string.mx_common_search_contact_tip))) {
                    count = count + 1;
                }
            } else if (item.getItemType() == 202 ||
                    item.getItemType() == 303) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Same count for the group section. Contact rows plus group rows give the service section's
     * start index.
     */
    private int countMultiChatItems() {
        int count = 0;
        for (SearchItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.getItemType() == 101) {
                if (item.getTitle() != null && item.getTitle().equals(getString(R.string.mx_multi_chat))) {
                    count = count + 1;
                }
            } else if (item.getItemType() == 404 ||
                    item.getItemType() == 505) {
                count = count + 1;
            }
        }
        return count;
    }

    public static SearchCallback getCallback() {
        return callback;
    }

    /**
     * Writes the static field even though this is an instance method, so the last caller wins
     * across instances.
     */
    public void setCallback(SearchCallback callback) {
        ConversationSelecterSearchActivity.callback = callback;
    }

    /**
     * Shows the selection strip with an OK count only in multi mode with at least one selection.
     * It redraws the result rows in both cases, so their checked state follows the shared list.
     */
    void refreshSelectedState() {
        if (multiSelectMode && !ConversationSelecterActivity.selectedConversations.isEmpty()) {
            selectLayout.setVisibility(View.VISIBLE);
            if (selectChatAdapter != null) {
                selectChatAdapter.notifyDataSetChanged();
            }
            scheduleScroll();
            finishButton.setText(getString(R.string.mx_common_ok_number, ConversationSelecterActivity.selectedConversations.size()));
        } else {
            selectLayout.setVisibility(View.GONE);
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void scheduleScroll() {
        new Handler().postDelayed(this::scrollToLastSelected, 10);
    }

    /**
     * Scrolls to index size, one past the last item. Exceptions from the scroll are logged rather
     * than thrown.
     */
    private void scrollToLastSelected() {
        try {
            selectedAvatarList.smoothScrollToPosition(ConversationSelecterActivity.selectedConversations.size());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Starts the contact, group and service searches for one query. Each search posts its result
     * to handler under its own message code, so the three sections are applied separately.
     */
    private void search(String condition) {
        ContactSearchHandler contactSearchHandler = new ContactSearchHandler();
        contactSearchHandler.setFilterEnabled(true);
        contactSearchHandler.setHandler(handler);
        GroupSearchTask conversationSearchHandler = new GroupSearchTask();
        conversationSearchHandler.setHandler(handler);
        conversationSearchHandler.setSearchMembers(true);
        conversationSearchHandler.setSearchGroups(true);
        ConversationSearchTask serviceSearchHandler = new ConversationSearchTask();
        serviceSearchHandler.setHandler(handler);
        // Registers the query with CommonSearchEngine. The raised result cap below lets more than
        // three matches come back, which the expand rows depend on.
        CommonSearchEngine.getInstance().addCondition(condition);
        CommonSearchEngine.getInstance().setShowResultNum(99999);//增加搜索上限
        contactSearchHandler.startSearch(this, condition);
        conversationSearchHandler.startSearch(this, condition);
        serviceSearchHandler.startSearch(this, condition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_selector_conversation_search);
        titleLeftButton = (TextView) findViewById(R.id.title_left_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchResultList = (RecyclerView) findViewById(R.id.search_result_list);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
        titleLeftButton.setOnClickListener(v -> finish());
        multiSelectMode = getIntent().getBooleanExtra("select_mode_multi", false);
        searchResultList.setLayoutManager(new LinearLayoutManager(ConversationSelecterSearchActivity.this));
        searchAdapter = new ConversationSelectSearchAdapter(items);
        searchAdapter.setSelectMode(multiSelectMode);
        searchResultList.setAdapter(searchAdapter);
        // Created before the strip adapter below, which is handed the same handler.
        handler = new SearchHandler(this);

        selectLayout = (LinearLayout) findViewById(R.id.conversation_select_layout);
        selectedAvatarList = (RecyclerView) findViewById(R.id.selectd_avatar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedAvatarList.setLayoutManager(linearLayoutManager);
        // The strip adapter is built on the shared selectedConversations list, so
        // notifyDataSetChanged after changing that list updates it.
        selectChatAdapter = new SelectChatAdapter(this, ConversationSelecterActivity.selectedConversations);
        selectChatAdapter.setHandler(handler);
        selectedAvatarList.setAdapter(selectChatAdapter);
        finishButton = (Button) findViewById(R.id.select_finish_btn);


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change first clears the engine's stored conditions, so only the current
                // query is kept; search adds it back.
                String condition = s.toString().trim();
                CommonSearchEngine.getInstance().conditionListClear();
                // An empty query shows the tips view and clears items.
                if (TextUtils.isEmpty(condition)) {
                    searchResultList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    items.clear();
                } else {
                    defaultTipsLayout.setVisibility(View.GONE);
                    search(condition);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchAdapter.setOnItemClickListener((adapter, view, position) -> onResultItemClick(adapter, view, position));
        searchResultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the keyboard.
                WBSysUtils.hideSoftInput(ConversationSelecterSearchActivity.this,
                        searchInput);
            }

        });
        finishButton.setOnClickListener(v -> sendMultiSelectBroadcast(v));
        /** 延迟弹出键盘 */
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.RESULT_SHOWN);
            }

        }, 200);
        // Installs this screen's callback and keeps it in ownCallback for the check in onDestroy.
        setCallback(ownCallback = new SearchCallback() {
            @Override
            public void showForwardDialog(MessageCombineForwardDialog messageCombineForwordDialog) {
                if (messageCombineForwordDialog != null) {
                    messageCombineForwordDialog.show(getSupportFragmentManager(), "MessageCombineForwardDialog");
                }
            }

            @Override
            public void finishActivity() {
                finish();
            }
        });
        // Shows the strip at once if the shared list already holds selections when the screen
        // opens.
        refreshSelectedState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WBSysUtils.hideSoftInput(ConversationSelecterSearchActivity.this,
                searchInput);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static callback only if it is still this instance's, so a newer instance's
        // callback is kept.
        if (callback == ownCallback) {
            setCallback(null);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen alive. It drops
     * messages once the activity is finishing or destroyed.
     */
    static class SearchHandler extends Handler {

        WeakReference<ConversationSelecterSearchActivity> activityRef;

        SearchHandler(ConversationSelecterSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ConversationSelecterSearchActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Code 1 is a removal request carrying a Conversation. Every other code is treated as
            // a search result list for applySearchResults.
            if (msg.what == 1) {
                Conversation conversation = (Conversation) msg.obj;
                ConversationSelecterActivity.selectedConversations.remove(conversation);
                activity.refreshSelectedState();
            } else {
                List<ConversationBase> users = (List<ConversationBase>) msg.obj;
                activity.applySearchResults(msg.what, users);
            }
        }
    }

    /**
     * Finds the selected conversation matching a search result of the given item type. Type 202
     * matches by the other participant of a one-to-one chat, 404 by conversation id, and 606 by
     * the first interlocutor id of a service-account conversation. Returns null when nothing
     * matches or the type is any other value.
     */
    public static Conversation findConversation(int type, int value, int userId) {
        if (ConversationSelecterActivity.selectedConversations.isEmpty()) {
            return null;
        }
        for (Conversation conversation : ConversationSelecterActivity.selectedConversations) {
            if (conversation == null) {
                continue;
            }
            int conversationId = conversation.getConversation_id();
            if (type == 202) {
                // Group chats never match a contact. The other user id is taken from the
                // interlocutor ids, excluding the current user.
                if (!conversation.isMultiUser()) {
                    String otherUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), userId);
                    if (TextUtils.equals(otherUserId, String.valueOf(value))) {
                        return conversation;
                    }
                }
            } else if (type == 404) {
                if (conversationId == value) {
                    return conversation;
                }
            } else if (type == 606) {
                if (conversation.isOCUConversation()) {
                    String interlocutorUserIds = conversation.getInterlocutor_user_ids();
                    if (interlocutorUserIds != null && !interlocutorUserIds.isEmpty()) {
                        String[] idStringArray = interlocutorUserIds.split(",");
                        if (idStringArray.length > 0) {
                            try {
                                // Only the first comma-separated id is compared; an id that is not
                                // a number is skipped.
                                int c = Integer.parseInt(idStringArray[0].trim());
                                if (c == value) {
                                    return conversation;
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lets other code show a combined-forward dialog on this screen or close it.
     */
    public interface SearchCallback {
        void showForwardDialog(MessageCombineForwardDialog messageCombineForwordDialog);

        void finishActivity();
    }
}
