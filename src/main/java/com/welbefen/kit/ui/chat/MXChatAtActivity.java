/*
 * Lists messages that mention the current user, optionally narrowed to one conversation or one
 * sender, and opens a chosen message in its conversation. onCreate reads the two filter ids from
 * the intent, with -999 meaning absent, caches the current user and sets up the list. Every
 * onResume starts a new thread that runs initData, which queries the mention messages, filters
 * them and posts the result to the UI thread to fill the adapter or show the empty placeholder.
 * Tapping an item looks up its conversation in the chat database for the current identity, records
 * the message on it and starts ConversationActivity.
 */
package com.welbefen.kit.ui.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.adapter.ChatAtRvAdapter;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXChatAtActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRv;
    private ChatAtRvAdapter adapter;
    private TextView mTvSeven;


    /**
     * -999 when the intent lacks the extra; a conversation id, when given, takes precedence over
     * targetUsrId.
     */
    private int conversationId;
    private int targetUsrId;
    private UserAccount userAccount;
    private EmptyDataPlaceholderView mNoData;

    


    /**
     * Runs on a worker thread; without a user or a current identity it returns before touching the
     * views, so the list keeps its earlier content.
     */
    private void initData() {
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        final List<ConversationMessage> atMeMessages = ChatToolBarHelper.getInstance().queryAtMeMessages(this);
        // If both ids are present, only the conversation filter applies. Non-matching items are
        // gathered first and removed afterwards, so the list is not changed while it is being
        // iterated. For conversationId 7 and messages in conversations 7, 9 and 7, two remain.
        if (conversationId != -999) {
            List<ConversationMessage> delLists = new ArrayList<>();
            for (ConversationMessage atMeMsgTmp : atMeMessages) {
                if (atMeMsgTmp.getConversation_id() != conversationId) {
                    delLists.add(atMeMsgTmp);
                }
            }
            atMeMessages.removeAll(delLists);
        } else if (targetUsrId != -999) {
            List<ConversationMessage> delLists = new ArrayList<>();
            for (ConversationMessage atMeMsgTmp : atMeMessages) {
                if (atMeMsgTmp.getSender_id() != targetUsrId) {
                    delLists.add(atMeMsgTmp);
                }
            }
            atMeMessages.removeAll(delLists);
        }

        MXLog.log("mxdebug", "[MXChatAtActivity] initData!");
        // View changes must happen on the main thread, and this method runs on a background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty result shows the placeholder and hides the list instead of filling the
                // adapter.
                if (atMeMessages == null || atMeMessages.isEmpty()) {
                    mNoData.setVisibility(View.VISIBLE);
                    mRv.setVisibility(View.GONE);
                    return;
                }
                mNoData.setVisibility(View.GONE);
                mRv.setVisibility(View.VISIBLE);
                adapter.setNewData(atMeMessages);
            }
        });
    }


    private void initView() {
        mTvSeven = (TextView)findViewById(R.id.tv_seven);
        mNoData = findViewById(R.id.nodata);
        mNoData.setPlaceholderText(getString(R.string.mx_at_message_none));
        mRv = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv.setLayoutManager(layoutManager);
        // Starts empty and is filled later by setNewData in initData.
        adapter = new ChatAtRvAdapter(this, new ArrayList<ConversationMessage>());
        mRv.setAdapter(adapter);


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ConversationMessage msg = (ConversationMessage)adapter.getItem(position);
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                UserIdentity identity = userAccount.getCurrentIdentity();

                ChatDatabase chatDatabase = ChatDatabase.getInstance(MXChatAtActivity.this);
                // A conversation not found for this message and identity ends the tap without
                // navigating.
                Conversation conver = chatDatabase.getConversation(msg.getConversation_id(),identity.getId());
                if (conver == null) {
                    return;
                }
                // The tapped message's row id and local sort id are stored on the conversation and
                // it is flagged as a search result before being passed in the intent.
                conver.setLast_msg_row_id(msg.getId());
                conver.setLast_msg_row_local_sort_id(msg.getLocalSortId());
                conver.setSearchResult(true);
                Intent intent = new Intent(MXChatAtActivity.this, ConversationActivity.class);
                // Unread handling runs on the conversation and intent before the conversation is
                // added as an extra.
                WBSysUtils.handleUnreadMessage(MXChatAtActivity.this, conver, intent);
                intent.putExtra("conversation_object", conver);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }


    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        // A transparent window background lets the dim layout show through.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.mx_chat_at_dim_layout);

        conversationId = getIntent().getIntExtra("Conversation_id", -999);
        targetUsrId = getIntent().getIntExtra("Conversation_user_id", -999);

        userAccount = MXCacheManager.getInstance().getCurrentUser();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume reloads the list whenever the screen returns to the
        // foreground.
        new Thread(){
            @Override
            public void run() {
                initData();
            }
        }.start();
    }


}
