/*
 * Shows the official accounts that match a keyword, either from those the user already subscribes
 * to or from those they don't. The keyword and which set to search come from the launch intent.
 * Subscribed accounts are found with a local query and sorted so names that begin with the keyword
 * come first. Unsubscribed accounts are loaded through a remote search callback. Both paths refill
 * the same owners list that the adapter was built on, then notify it. Tapping a subscribed account
 * opens its conversation, fetching it remotely if no local copy exists, while tapping an
 * unsubscribed one opens its public profile page.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ContactAdapter4;
import unnamed.ContactSearchCallBack;
import unnamed.ConversationApi;
import unnamed.ConversationManager;

public class OcuSearchListActivity extends BaseActivity {

    public static final String EXTRA_SEARCH_CONDITION = "ocu_search_condition";

    public static final String EXTRA_SEARCH_SUBSCRIBED = "ocu_search_subscribed";

    private ImageButton backButton = null;

    private TextView titleView = null;

    private ListView listView;

    private ProgressBar loadingProgress;

    private String searchKeyword;

    /**
     * The adapter holds this exact list, so updates must clear and refill it in place; assigning a
     * new list would leave the adapter showing stale rows.
     */
    private List<ConversationOCUOwner> owners = new ArrayList<>();

    private ContactAdapter4 adapter;

    /**
     * Chooses the data source, the title and the tap behaviour; handleIntent overwrites it, and it
     * stays true when the extra is absent.
     */
    private boolean subscribed = true;

    /**
     * The parameter shadows the field, so this reorders the caller's list in place and never
     * touches the field.
     */
    private void sortOwnersByKeyword(List<ConversationOCUOwner> owners) {
        List<ConversationOCUOwner> head = new ArrayList<>();
        List<ConversationOCUOwner> tail = new ArrayList<>();
        for (ConversationOCUOwner owner : owners) {
            // Case-sensitive prefix test. With keyword "an" and names "bank", "anna", "andy", head
            // gets andy and anna, tail gets bank.
            if (owner.getPerson_name().startsWith(searchKeyword)) {
                head.add(owner);
            } else {
                tail.add(owner);
            }
        }
        // Each group is sorted by String.compareTo, so that example ends as andy, anna, bank:
        // prefix matches first, then the rest.
        Collections.sort(head, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });
        Collections.sort(tail, new Comparator<ConversationOCUOwner>() {
            @Override
            public int compare(ConversationOCUOwner o1, ConversationOCUOwner o2) {
                return o1.getPerson_name().compareTo(o2.getPerson_name());
            }
        });
        owners.clear();
        owners.addAll(head);
        owners.addAll(tail);
    }

    /**
     * Called from both onCreate and onResume, so the list is reloaded on first display and again
     * every time the screen returns.
     */
    private void search() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // With no signed-in user or identity, nothing is loaded and the list keeps its current
        // rows.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) return;
        // 搜索已订阅的服务号
        if (subscribed) {
            // Integer.MAX_VALUE is the result limit passed to the local search, so every match is
            // fetched.
            List<ConversationOCUOwner> data = ConversationManager.getInstance(this).searchOcuOwners(
                    currentUser.getCurrentIdentity().getId(), searchKeyword, Integer.MAX_VALUE);
            // Sorting must happen before the copy below, because it reorders data itself, not the
            // owners field.
            sortOwnersByKeyword(data);
            owners.clear();
            owners.addAll(data);
            adapter.notifyDataSetChanged();
        }
        // 搜索未订阅
        else {
            // The spinner shows only for the remote search; the local branch fills the list
            // straight away.
            loadingProgress.setVisibility(View.VISIBLE);
            ConversationApi api = new ConversationApi();
            api.searchUnsubscribedOcus(currentUser.getCurrentIdentity().getId(), searchKeyword, -1,
                    new ContactSearchCallBack(OcuSearchListActivity.this, searchKeyword) {
                        @Override
                        public void success(final Object d) {
                            super.success(d);
                            // A null payload returns before the UI update, leaving both the
                            // spinner and the list as they were.
                            if (d == null) {
                                return;
                            }

                            // The refill is posted to the UI thread, because the adapter and its
                            // backing list may only be changed there.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loadingProgress.setVisibility(View.GONE);
                                    // The payload is cast with no type check; the remote results
                                    // replace the list as received, with no keyword sort.
                                    List<ConversationOCUOwner> data = (List<ConversationOCUOwner>) d;
                                    owners.clear();
                                    owners.addAll(data);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            loadingProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 解析Intent对象
     */
    void handleIntent() {
        // No default is given, so the keyword is null when the extra is absent; it is used for
        // both the search and the adapter.
        searchKeyword = getIntent().getStringExtra(EXTRA_SEARCH_CONDITION);
        subscribed = getIntent().getBooleanExtra(EXTRA_SEARCH_SUBSCRIBED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_ocu_search_list_layout);
        titleView = findViewById(R.id.title_name);
        backButton = findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OcuSearchListActivity.this.finish();
            }
        });
        listView = findViewById(R.id.list);
        loadingProgress = findViewById(R.id.firstloading);
        handleIntent();
        if (subscribed) {
            titleView.setText(getResources().getString(R.string.mx_common_search_subscribed_ocu_tip));
        } else {
            titleView.setText(getResources().getString(R.string.mx_common_search_unsubscribed_ocu_tip));
        }
        // Built only after handleIntent, so the adapter gets the parsed keyword.
        adapter = new ContactAdapter4(this, owners, searchKeyword);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes owners directly, which only works because the adapter
                // shows that same list in the same order.
                ConversationOCUOwner owner = owners.get(position);
                if (owner == null)
                    return;
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                    return;
                }
                if (subscribed) {
                    // Looks for a stored conversation between the account and the current identity
                    // first, to avoid a remote call.
                    Conversation conversation = ConversationManager.getInstance(OcuSearchListActivity.this)
                            .queryConversationByGraph(owner.getPublic_person_id(),
                                    currentUser.getCurrentIdentity().getId(), null, false);
                    // Final so the callback below can fill in and start this same intent.
                    final Intent convIntent = new Intent(OcuSearchListActivity.this, ConversationActivity.class);
                    if (conversation != null) {
                        convIntent.putExtra("conversation_object", conversation);
                        // Called with the intent before starting, so unread state can be handled
                        // and recorded on it.
                        WBSysUtils.handleUnreadMessage(OcuSearchListActivity.this, conversation, convIntent);
                        startActivity(convIntent);
                    } else {
                        // With no local conversation, it is fetched by account ID, with a progress
                        // message shown while the call runs.
                        ConversationApi api = new ConversationApi();
                        api.queryConversationByOcu(owner.getPublic_person_id(),
                                new WBViewCallBack(OcuSearchListActivity.this, true,
                                        getResources().getString(R.string.mx_warning_dialog_title),
                                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void success(Object d) {
                                        Conversation conv = (Conversation) d;
                                        if (conv != null) {
                                            // The fetched conversation is marked with the string
                                            // "true" as its draft before being handed to
                                            // ConversationActivity.
                                            conv.setDraft("true");
                                            convIntent.putExtra("conversation_object", conv);
                                            // Started through mContext from the callback's base
                                            // class; a null conversation opens nothing.
                                            mContext.startActivity(convIntent);
                                        }
                                    }

                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }
                                });
                    }
                } else {
                    // Unsubscribed accounts have no conversation to open, so only the public
                    // person ID is passed to the profile screen.
                    Intent convIntent = new Intent(OcuSearchListActivity.this, ContactDetailPublicActivity.class);
                    convIntent.putExtra("person_id", owner.getPublic_person_id());
                    startActivity(convIntent);
                }

            }
        });
        // The first search runs only after the adapter is attached, since search() calls
        // notifyDataSetChanged on it.
        search();
    }

    @Override
    protected void onResume() {
        super.onResume();
        search();
    }
}
