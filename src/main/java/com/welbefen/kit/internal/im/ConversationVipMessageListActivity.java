/*
 * Lists the messages of one conversation sent by chosen senders and returns the one the user taps.
 * queryMessages reads the conversation id, search start and end ids and sender ids from the
 * launching intent and asks ChatDatabase; refreshMessageList filters the rows into the list shared
 * with the adapter. A tap stores the message under EXTRA_SELECTED_RESULT with RESULT_OK and
 * finishes. A screenshot listener runs while the screen is in front: it is started in onCreate,
 * restarted in onResume when cleared, and stopped in onPause or before returning a result. Each
 * screenshot may post a screenshot message into the conversation.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ScreenShotListenManager;
import unnamed.VipMessageAdapter;

public class ConversationVipMessageListActivity extends BaseActivity {

    /**
     * Intent extra keys the caller uses to pass the query and to read back the selected message.
     */
    public static final String EXTRA_CONVERSATION_ID = "vip_message_conversation_id";
    public static final String EXTRA_SEARCH_START_ID = "vip_message_search_start_id";
    public static final String EXTRA_SEARCH_END_ID = "vip_message_search_end_id";
    public static final String EXTRA_VIP_IDS = "vip_message_vip_ids";
    public static final String EXTRA_SELECTED_RESULT = "selectedVipMessageResult";
    private ImageButton leftButton = null;
    private TextView titleView = null;
    private ListView listView;
    private List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
    private int conversationId;
    private VipMessageAdapter adapter;
    private UserAccount currentUser;
    /**
     * Stays RESULT_CANCELED unless a list row is tapped.
     */
    private int resultCode = RESULT_CANCELED;
    private Intent resultIntent = new Intent();
    private ScreenShotListenManager screenshotObserver;
    private ChatController chatController;
    private Conversation conversation;

    private void startScreenshotObserver(final Context context) {
        screenshotObserver = ScreenShotListenManager.getInstance(context);
        // The class name is stored as the custom path so onPause stops the shared manager only
        // while it is still tagged with this screen.
        screenshotObserver.setCustomPath(this.getClass().getSimpleName());
        screenshotObserver.setListener(
                new ScreenShotListenManager.ScreenShotListener() {

                    @Override
                    public void onShot(String imagePath) {
                        // A screenshot posts nothing when WBSysUtils disallows screenshot
                        // messages.
                        if (!WBSysUtils.isAllowedScreenshotMessage()) {
                            return;
                        }
                        // conversation is null when no user or identity was available in onCreate,
                        // so no message is sent then.
                        if (conversation != null && !conversation.isDraft() && !conversation.isOCUConversation()) {
                            final ConversationMessage message = chatController.createScreenShotMessage(context, conversation);
                            chatController.sendScreenShotMessage(context, conversation, message, false, new WBViewCallBack(context) {
                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    // When success carries no data, the stored copy is looked up
                                    // by local id: a stored send state of 0 is copied, and any
                                    // other state or a missing row sets 2.
                                    if (data == null) {
                                        ConversationMessage dbMsg = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
                                        if (dbMsg != null && dbMsg.getMessageSendState() == 0) {
                                            message.setMessageSendState(0);
                                        } else {
                                            message.setMessageSendState(2);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
        screenshotObserver.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = MXCacheManager.getInstance().getCurrentUser();

        setContentView(R.layout.mx_conversation_vip_message_list);

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_vip_contact);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationVipMessageListActivity.this.finish();

            }
        });

        listView = (ListView) findViewById(R.id.list);
        adapter = new VipMessageAdapter(ConversationVipMessageListActivity.this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size has no message behind it, so it is skipped
                // before get could go out of range.
                if (position == messages.size()) {
                    return;
                }
                ConversationMessage message = messages.get(position);
                if (message != null) {
                    resultCode = RESULT_OK;
                    returnSelectedMessage(message);
                }
            }
        });

        // queryMessages reads the conversation id from the intent itself, so it works before the
        // field is set below.
        refreshMessageList();

        // -1 is the default when the extra is missing; queryMessages then returns null and the
        // list stays empty.
        conversationId = getIntent().getIntExtra(EXTRA_CONVERSATION_ID, -1);
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationId, currentUser.getCurrentIdentity().getId());
        }

        chatController = ChatController.getInstance();

        startScreenshotObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Back finishes the screen; every key returns false without reaching super.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already started the listener, so this only runs after onPause cleared it.
        if (screenshotObserver == null) {
            startScreenshotObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenshotObserver != null && screenshotObserver.getCustomPath().equals(getClass().getSimpleName())) {
            screenshotObserver.stopListening();
            screenshotObserver = null;
        }
    }

    private void returnSelectedMessage(ConversationMessage message) {
        // The message goes back as an intent extra together with the result code set by the click
        // handler.
        resultIntent.putExtra(EXTRA_SELECTED_RESULT, message);
        setResult(resultCode, resultIntent);
        if (screenshotObserver != null) {
            screenshotObserver.stopListening();
            screenshotObserver = null;
        }
        finish();
    }

    private void refreshMessageList() {
        List<ConversationMessage> messagesInDB = queryMessages();
        // Both branches clear the list and notify the adapter, so a null or empty query leaves an
        // empty list.
        if (messagesInDB != null && !messagesInDB.isEmpty()) {
            messages.clear();
            for (ConversationMessage message : messagesInDB) {
                // 过滤系统消息和状态为 4 的消息
                if (!"system_message".equals(message.getMessage_type()) && !message.isSystem() && message.getStatus() != 4) {
                    messages.add(message);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 查询消息列表
     */
    private List<ConversationMessage> queryMessages() {
        // No user or identity means nothing can be queried.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return null;
        }
        int conversationId = getIntent().getIntExtra(EXTRA_CONVERSATION_ID, -1);
        String searchStartId = getIntent().getStringExtra(EXTRA_SEARCH_START_ID);
        String searchEndId = getIntent().getStringExtra(EXTRA_SEARCH_END_ID);
        String vipIds = getIntent().getStringExtra(EXTRA_VIP_IDS);
        if (conversationId != -1) {
            // Start and end ids and sender ids go to the database as given, and may be null when
            // their extras are missing.
            return ChatDatabase.getInstance(this).queryMessagesBySenders(conversationId, currentUser.getCurrentIdentity().getId(), searchStartId, searchEndId, vipIds);
        }
        return null;
    }

}
