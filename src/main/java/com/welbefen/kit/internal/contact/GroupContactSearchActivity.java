/*
 * Lets the user filter a list of group chats passed in through the intent by typing into a search
 * box, and then open or delete a matched chat. Typed text is debounced by 500 ms and passed to
 * searchChats, which rebuilds groupContactList_result from groupContactList through matchesSearch
 * and sets hit flags on each chat for the adapter to highlight. An empty query clears the hits and
 * results and shows the default tips view instead. Tapping a result opens ConversationActivity
 * with a conversation taken from the chat itself, from the local database, or, for corporate chats
 * with no local row, from ConversationService. onCreate runs handleIntent before initView because
 * the adapter is configured with the flag that handleIntent reads.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.ConversationService;
import unnamed.GroupChatSearchAdapter;
import unnamed.ChatDatabase;

public class GroupContactSearchActivity extends BaseActivity {

    private ListView l;

    private View nodata = null;

    /**
     * Full candidate list read from the intent. DeleteConversationCallBack also removes deleted
     * chats from it, so the field is package-visible.
     */
    List<CorporateChat> groupContactList = new ArrayList<CorporateChat>();

    /**
     * Filtered list the adapter shows; list-view positions from click and long-click events index
     * into it, so it must match what the adapter was last given.
     */
    List<CorporateChat> groupContactList_result = new ArrayList<CorporateChat>();

    /**
     * 搜索输入框
     */
    EditText searchET = null;

    /**
     * 清除数据
     */
    private ImageView iv_delete = null;

    private ProgressBar firstloading = null;
    private GroupChatSearchAdapter adapter;

    private Disposable searchDisposable;

    private TextView titleLeftButton = null;

    private TextView titleView = null;

    private View defaultTipesView;

    /**
     * Read from the intent; ItemLongClickListener checks it to block deletion for corporate chats.
     */
    boolean isCorporateChat = false;

    /**
     * Keeps -999 when no current identity is cached, and that value is then used as is for
     * database lookups and stamped on tapped chats.
     */
    private int currentUserId = -999;

    /**
     * currentNetworkId: 从登陆用户的本地缓存获取
     */
    private int currentNetworkId = -999;

    /**
     * userIdsOnly becomes the extra opened_without_local_conversation_row; it is true only when
     * the conversation came from ConversationService because no local row existed.
     * FLAG_ACTIVITY_CLEAR_TOP is set only for corporate chats.
     */
    private void openConversation(Conversation conversation, boolean userIdsOnly) {
        Intent userChatIntent = new Intent(GroupContactSearchActivity.this,
                ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(this, conversation, userChatIntent);
        userChatIntent.putExtra("conversation_object", conversation);
        userChatIntent.putExtra("opened_without_local_conversation_row", userIdsOnly);
        if (isCorporateChat) {
            userChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(userChatIntent);
    }

    /**
     * Prefers the local conversation display name.
     */
    private static String getDisplayName(CorporateChat corporateChat, Conversation conversation) {
        // Checks in order the conversation name, the chat's name, then its default name; empty
        // strings are skipped the same way as null.
        if (conversation != null && !TextUtils.isEmpty(conversation.getConversation_name())) {
            return conversation.getConversation_name();
        }
        if (!TextUtils.isEmpty(corporateChat.getName())) {
            return corporateChat.getName();
        }
        return corporateChat.getDefaultName();
    }

    /**
     * Clear highlight state before evaluating a new query.
     */
    private static void clearSearchHits(CorporateChat corporateChat) {
        corporateChat.searchRemarkHit = false;
        corporateChat.searchNameHit = false;
        corporateChat.searchMemberHit = false;
        corporateChat.searchSubtitleGroupName = null;
        corporateChat.searchSubtitleMemberNames = null;
    }

    /**
     * Basic search: match group remark or display name only.
     */
    private boolean matchesSearch(CorporateChat corporateChat, String keyword) {
        // Hits are cleared first so a chat that no longer matches loses the highlight left from an
        // earlier query.
        clearSearchHits(corporateChat);
        if (corporateChat == null || TextUtils.isEmpty(keyword)) {
            return false;
        }
        // Case-insensitive substring test: keyword "Dev" matches the name "Mobile dev team".
        String lowerKeyword = keyword.toLowerCase();
        Conversation conversation = corporateChat.mConversation;
        String remark = conversation != null ? conversation.getConversation_remark() : null;
        String name = getDisplayName(corporateChat, conversation);

        boolean hitRemark = !TextUtils.isEmpty(remark) && remark.toLowerCase().contains(lowerKeyword);
        boolean hitName = !TextUtils.isEmpty(name) && name.toLowerCase().contains(lowerKeyword);
        if (!hitRemark && !hitName) {
            return false;
        }

        // Example: remark "Ops", name "Ops Core", key "ops" sets both flags and subtitle "Ops
        // Core". A remark-only hit sets just the remark flag with no subtitle. A name-only hit
        // sets the name flag and uses the name as subtitle only when a remark exists.
        if (hitRemark && hitName) {
            corporateChat.searchRemarkHit = true;
            corporateChat.searchNameHit = true;
            corporateChat.searchSubtitleGroupName = name;
        } else if (hitRemark) {
            corporateChat.searchRemarkHit = true;
        } else {
            corporateChat.searchNameHit = true;
            if (!TextUtils.isEmpty(remark)) {
                corporateChat.searchSubtitleGroupName = name;
            }
        }
        return true;
    }

    /**
     * Reset search styling to the default full-list state.
     */
    private void resetSearchState() {
        for (CorporateChat corporateChat : groupContactList) {
            clearSearchHits(corporateChat);
        }
        // The null check covers a call made before initView has assigned the adapter.
        if (adapter != null) {
            adapter.setKeyword("");
        }
    }

    /**
     * Used after a non-empty query: an empty result shows the no-data view, and the default tips
     * stay hidden in both branches. refreshView instead shows the tips for an empty list.
     */
    private void updateEmptyView() {
        if (groupContactList_result != null && groupContactList_result.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            defaultTipesView.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.GONE);
            defaultTipesView.setVisibility(View.GONE);
        }
        firstloading.setVisibility(View.GONE);
        adapter.setData(groupContactList_result);
    }

    /**
     * Search candidate group chats.
     */
    void searchChats(String key) {
        // Package-visible so DeleteConversationCallBack can rerun the current query after a
        // delete. Results keep the order of groupContactList.
        adapter.setKeyword(key);
        // Cleared in place rather than replaced: the adapter was constructed with this same list
        // object and is handed it again by updateEmptyView.
        groupContactList_result.clear();
        for (CorporateChat corporateChat : groupContactList) {
            if (matchesSearch(corporateChat, key)) {
                groupContactList_result.add(corporateChat);
            }
        }
        updateEmptyView();
    }

    private void handleIntent() {
        // Unchecked cast of the serialized extra; a missing extra leaves an empty list, so every
        // search finds nothing.
        groupContactList = (List<CorporateChat>) getIntent().getSerializableExtra("group_contact_list");
        if (groupContactList == null) {
            groupContactList = new ArrayList<CorporateChat>();
        }
        isCorporateChat = getIntent().getBooleanExtra("is_corporate_chat", false);
    }

    private void initData() {
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter, which was last given this filtered list.
                final CorporateChat corporateChat = groupContactList_result.get(position);
                Conversation conversation = corporateChat.mConversation;
                corporateChat.currentUserId = currentUserId;
                // A conversation already attached to the chat is opened directly, without a
                // database lookup.
                if (conversation != null) {
                    corporateChat.mConversation = conversation;
                    openConversation(conversation, false);
                    return;
                }

                // Looked up by chat id and current user; a row found here is cached on the chat,
                // so a later tap takes the direct branch above.
                Conversation realmConversation = ChatDatabase.getInstance(getApplication())
                        .getConversation(corporateChat.getCid(), currentUserId);
                // Only corporate chats fall back to fetching the conversation; for a non-corporate
                // chat with no local row the tap does nothing.
                boolean isCreateConversationWithoutLocal = isCorporateChat && realmConversation == null;

                if (isCreateConversationWithoutLocal) {
                    MXLog.log("mxdebug", "---> [GroupContactSearchActivity][setOnItemClickListener](getConversationInfo) userIdsOnly false");

                    // On success, a non-null result is cached on the chat and opened with
                    // userIdsOnly true; a null result opens nothing.
                    new ConversationService().getConversationInfo(corporateChat.getCid(), currentNetworkId, false,
                            new WBViewCallBack(view.getContext()) {
                                @Override
                                public void success(Object conversation) {
                                    if (conversation != null) {
                                        Conversation conversationFromServer = (Conversation) conversation;
                                        corporateChat.mConversation = conversationFromServer;
                                        openConversation(conversationFromServer, true);
                                    }
                                }

                            });
                } else if (realmConversation != null) {
                    corporateChat.mConversation = realmConversation;
                    openConversation(realmConversation, false);
                }
            }
        });
        // Long presses are handled by a separate class that reaches back into this activity's
        // package-visible fields.
        l.setOnItemLongClickListener(new ItemLongClickListener(this));

    }

    private void initView() {
        titleLeftButton = findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupContactSearchActivity.this.finish();
            }
        });

        firstloading = findViewById(R.id.firstloading);
        iv_delete = findViewById(R.id.mx_search_input_delete);
        // Clearing the box also fires the text watcher after the debounce, which repeats this
        // reset; doing it here updates the screen at once.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
                resetSearchState();
                groupContactList_result.clear();
                refreshView();
            }
        });
        nodata = findViewById(R.id.nodata);
        defaultTipesView = findViewById(R.id.default_tips);
        l = (ListView) findViewById(R.id.list);
        searchET = (EditText) findViewById(R.id.search_input);
        searchET.setHint(R.string.mx_common_search);
        // A change runs only after 500 ms without further typing, so typing "abc" quickly gives
        // one search for "abc". Values are observed on the main thread because the handler touches
        // views. RxTextView also emits the current text on subscription, so an initial empty value
        // arrives here after the debounce.
        searchDisposable = RxTextView.textChanges(searchET)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence s) {
                        // Surrounding whitespace is trimmed, so a query of only spaces counts as
                        // empty and shows the default tips.
                        String key = s == null ? "" : s.toString().trim();
                        iv_delete.setVisibility(key.isEmpty() ? View.GONE : View.VISIBLE);
                        defaultTipesView.setVisibility(key.isEmpty() ? View.VISIBLE : View.GONE);
                        if (key.isEmpty()) {
                            resetSearchState();
                            groupContactList_result.clear();
                            refreshView();
                            return;
                        }
                        searchChats(key);
                    }
                });

        // Bound to the filtered list, which starts empty, so nothing is listed until a query
        // matches.
        adapter = new GroupChatSearchAdapter(this, groupContactList_result);
        adapter.setCorporateChat(isCorporateChat);
        l.setAdapter(adapter);
        // onCreate keeps the soft input hidden by default, so focus and the keyboard are requested
        // explicitly 200 ms after setup.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchET.requestFocus();
                WBSysUtils.showSoftInput(GroupContactSearchActivity.this.getApplication(), searchET);
            }
        }, 200);

    }

    /**
     * Used for the empty-query state: an empty list shows the default tips, not the no-data view.
     */
    private void refreshView() {
        if (groupContactList_result != null && groupContactList_result.size() == 0) {
            nodata.setVisibility(View.GONE);
            defaultTipesView.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
            defaultTipesView.setVisibility(View.GONE);
        }
        firstloading.setVisibility(View.GONE);
        adapter.setData(groupContactList_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_contact_search);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Without a cached user or identity, both ids keep their -999 defaults.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            currentUserId = userAccount.getCurrentIdentity().getId();
            currentNetworkId = userAccount.getCurrentIdentity().getNetwork_id();
        }
        handleIntent();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops debounced text events from reaching the views after the activity is
        // destroyed.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }
}
