/*
 * Lists the conversations tied to one graph id passed in the launching intent, merging those
 * fetched through ConversationService with the multi-user conversations stored locally for the
 * current identity. Each resume empties the list and starts a new fetch. Its success or failure
 * callback hands off to onLoad, which appends the local rows and then shows either the list with a
 * count footer or the empty view. Tapping a row syncs that conversation locally and opens
 * ConversationActivity for it.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationAdapter;
import unnamed.ConversationService;

public class GraphGroupConversationActivity extends BaseActivity {

    private ConversationAdapter adapter;
    private List<Conversation> conversations = new ArrayList<>();

    private ListView listView = null;
    private NoDataView noDataView = null;
    private ImageButton titleLeftButton = null;
    private View footerView = null;
    private TextView contactCountView = null;
    // -999 marks an identity id that has not been resolved yet
    private int currentIdentityId = -999;
    private ProgressBar progressBar = null;
    /**
     * Read from INTENT_GRAPH_ID, and -1 when the extra is absent, in which case
     * fetchGraphConversations makes no request.
     */
    private int graphId;
    // Incremented per fetch so only the latest request updates the list
    private int loadGeneration = 0;

    public static final String INTENT_GRAPH_ID = "intent_graph_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_activity_graph_group_conversation);

        graphId = getIntent().getIntExtra(INTENT_GRAPH_ID, -1);

        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();

        // The identity may be unavailable at creation, so loadLocalConversations tries again to
        // resolve it while the id is still -999.
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            currentIdentityId = currentAccount.getCurrentIdentity().getId();
        }

        listView = (ListView) findViewById(R.id.list);
        footerView = LayoutInflater.from(this).inflate(R.layout.mx_group_contact_footer, null);
        contactCountView = (TextView) footerView.findViewById(R.id.contact_count);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        noDataView = (NoDataView) findViewById(R.id.nodata);

        adapter = new ConversationAdapter(this, conversations);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no conversation behind it
                if (position < 0 || position >= conversations.size()) {
                    return;
                }
                Conversation c = conversations.get(position);

                ChatDatabase.getInstance(GraphGroupConversationActivity.this).syncConversation(c, false);
                ChatSettings.getInstance().markDirty();

                Intent i = new Intent(GraphGroupConversationActivity.this, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(GraphGroupConversationActivity.this, c, i);
                i.putExtra("conversation_object", c);

                // With CLEAR_TOP, a ConversationActivity already in the task is brought forward
                // and the activities above it are closed, instead of a new one being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is rebuilt
        // each time the screen returns to the foreground.
        clearAndReload();
    }

    private void clearAndReload() {
        // Clearing first is required because success and onLoad only append; without it each
        // resume would duplicate every row.
        conversations.clear();
        adapter.notifyDataSetChanged();
        fetchGraphConversations();
    }

    private List<Conversation> loadLocalConversations() {
        // Re-resolves the identity only while it is still unresolved, and a resolved id is kept
        // for the activity's lifetime. If the account is still missing, the query runs with -999.
        if (currentIdentityId == -999) {
            UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();

            if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
                currentIdentityId = currentAccount.getCurrentIdentity().getId();
            }

        }

        List<Conversation> datas = ChatDatabase.getInstance(this).getMultiUserConversations(currentIdentityId);

        return datas;
    }

    private void fetchGraphConversations() {
        if (graphId == -1) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Example: two quick resumes set loadGeneration to 1 and then 2. The callback that
        // captured 1 then sees 2 and returns without touching the list, so only the second fetch
        // fills it.
        final int generation = ++loadGeneration;
        ConversationService conversationService = new ConversationService();
        conversationService.getConversationGraphMulti(new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                if (generation != loadGeneration) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // After a failed fetch, onLoad still runs, so locally stored conversations are
                // shown without the remote ones.
                super.failure(error);
                progressBar.setVisibility(View.GONE);
                onLoad();
            }

            @Override
            public void success(Object data) {
                if (generation != loadGeneration) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // The callback delivers its result as Object, and it is treated here as a list of
                // Conversation.
                List<Conversation> fetchConversations = (List) data;

                conversations.addAll(fetchConversations);
                onLoad();
            }
        }, graphId);
    }

    private boolean finishActivity() {

        finish();

        return true;
    }

    private void onLoad() {

        // Local conversations are appended after the fetched ones, so remote rows come first in
        // the list.
        List<Conversation> localList = loadLocalConversations();
        if (localList != null && !localList.isEmpty()) {
            conversations.addAll(localList);
            // Example: 2 fetched plus 3 local rows give a count of 5. The branch below sets the
            // same text again whenever the list is non-empty.
            contactCountView.setText(getString(R.string.mx_group_contact_count, conversations.size()));
        }

        // When both sources yield nothing, the empty view takes the list's place and the footer
        // with its count is hidden.
        if (conversations != null && conversations.size() > 0) {
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.VISIBLE);
            contactCountView.setText(getString(R.string.mx_group_contact_count, conversations.size()));
        } else {
            noDataView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }

    }

}
