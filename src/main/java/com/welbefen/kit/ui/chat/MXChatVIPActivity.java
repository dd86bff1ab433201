/*
 * Shows the messages returned by ChatToolBarHelper.queryVipMessages as a vertical list, or a
 * placeholder when there are none. onCreate caches the current account and builds the views. Each
 * onResume starts a worker thread that runs initData, which queries the messages off the main
 * thread and posts the visibility switch and adapter update back with runOnUiThread. Tapping a
 * message loads its conversation from ChatDatabase, records the tapped message on it and opens
 * ConversationActivity. The title bar's left button closes the screen and the right one opens
 * VipContactActivity.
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
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.adapter.ChatAtRvAdapter;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXChatVIPActivity extends BaseActivity implements View.OnClickListener {
    public static final int INTENT_REQUEST_CODE_VIP = 0x1001;

    private UserAccount userAccount;
    
    private TextView mTvSeven;
    private EmptyDataPlaceholderView mNoData;
    private RecyclerView mRv;
    private ChatAtRvAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);    // 将默认的 StatusBarPlaceHolderView 去掉
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.mx_chat_vip_layout);
        // The account is read only once, at creation. If it or its current identity is null,
        // initData and the item click both return early, so the views stay as inflated and taps do
        // nothing.
        userAccount = MXCacheManager.getInstance().getCurrentUser();
        initView();
    }

    private void initData(){
    	if(userAccount == null || userAccount.getCurrentIdentity() == null) {
    		return;
    	}
    	// This runs on the worker thread started in onResume, so the database query does not block
    	// the UI. Because of that, every view change below has to be posted to the main thread.
    	final List<ConversationMessage> vipMessages = ChatToolBarHelper.getInstance().queryVipMessages(MXChatVIPActivity.this);
    	MXLog.log("mxdebug", "[MXChatVIPActivity] initData!");
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// A null result and an empty result both show the placeholder and hide the list.
    			// Otherwise setNewData replaces the adapter contents, so each resume refreshes the
    			// list rather than appending to it.
    			if(vipMessages == null || vipMessages.isEmpty()) {
    				mNoData.setVisibility(View.VISIBLE);
    				mRv.setVisibility(View.GONE);
    			}else {
    				mNoData.setVisibility(View.GONE);
    				mRv.setVisibility(View.VISIBLE);
    				adapter.setNewData(vipMessages);
    			}
    		}
    	});
    }
    
    private void initView() {
        findViewById(R.id.title_right_button).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.mx_vip_contact));
        mTvSeven = findViewById(R.id.tv_seven);
        mNoData = (EmptyDataPlaceholderView) findViewById(R.id.nodata);
        mNoData.setPlaceholderText(getString(R.string.mx_vip_message_none));
        mRv = findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRv.setLayoutManager(layoutManager);
        // The adapter starts with an empty list and is filled only by initData.
        adapter = new ChatAtRvAdapter(this, new ArrayList<ConversationMessage>());
        mRv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            	// The listener's adapter parameter shadows the field of the same name. Its item is
            	// cast back to the message type that initData supplied.
            	ConversationMessage chatAtMessage = (ConversationMessage) adapter.getItem(position);
            	if(userAccount == null || userAccount.getCurrentIdentity() == null) {
            		return;
            	}
            	UserIdentity identity = userAccount.getCurrentIdentity();
            	// The conversation is looked up by the message's conversation id together with the
            	// current identity id. If no row matches, the tap is ignored.
            	Conversation conversation = ChatDatabase.getInstance(MXChatVIPActivity.this).getConversation(chatAtMessage.getConversation_id(), identity.getId());
            	if(conversation == null) return;
                // The tapped message's row id and local sort id, plus the search-result flag, are
                // set on the conversation object before it is passed to ConversationActivity. This
                // way the opened conversation carries which message was chosen.
                conversation.setLast_msg_row_id(chatAtMessage.getId());// 获取该条消息在数据库中的Id
                conversation.setLast_msg_row_local_sort_id(chatAtMessage.getLocalSortId());
                conversation.setSearchResult(true);
                Intent conversationActivityIntent = new Intent(MXChatVIPActivity.this, ConversationActivity.class);
                // handleUnreadMessage gets the conversation and the intent before the
                // conversation_object extra is attached.
                WBSysUtils.handleUnreadMessage(MXChatVIPActivity.this, conversation, conversationActivityIntent);
                conversationActivityIntent.putExtra("conversation_object", conversation);
                startActivity(conversationActivityIntent);
			}
		});

        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.title_right_button).setOnClickListener(this);
    }

    @Override
    public void finish() {

        super.finish();

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

		// Dispatch is by view id. Both title buttons were registered with this listener in
		// initView.
		int resid = v.getId();
		if (resid == R.id.title_left_button) {
			finish();

		} else if (resid == R.id.title_right_button) {// 打开VIP这列表
			Intent intent = new Intent(this, VipContactActivity.class);
			startActivity(intent);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		MXLog.log("mxdebug", "[MXChatVIPActivity] onResume!");
		// A new thread is started on every resume. Coming back from a conversation or from the VIP
		// contact screen therefore reloads the list.
		new Thread(){
			public void run() {
				initData();
			}
		}.start();
	}


}
