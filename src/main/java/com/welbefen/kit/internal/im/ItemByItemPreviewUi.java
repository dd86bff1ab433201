/*
 * Shows a read-only preview of stored chat messages whose ids arrive as one string under
 * KEY_PREVIEW_MSG_IDS. initData loads them from ChatDatabase and rewrites each one so it reads as
 * sent now by the current user. initView then shows them through ConversationMessageAdapter in
 * preview mode over a watermark background.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationMessageAdapter;
import unnamed.ViewUpdateManager;

public final class ItemByItemPreviewUi extends BaseActivity {
    public static final String KEY_PREVIEW_MSG_IDS = "preview_msg_ids";

    public static void start(Context context,String msgIds){
        Intent intent = new Intent(context,ItemByItemPreviewUi.class);
        intent.putExtra(KEY_PREVIEW_MSG_IDS,msgIds);
        context.startActivity(intent);
    }

    private final List<ConversationMessage> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_message_list);

        initData();
        initView();
    }

    private void initData() {
        // The id string is passed to queryMessagesByIds exactly as received.
        String messageIds = getIntent().getStringExtra(KEY_PREVIEW_MSG_IDS);
        ChatDatabase chatDb = ChatDatabase.getInstance(this);
        List<ConversationMessage> list = chatDb.queryMessagesByIds(messageIds);
        int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        for (ConversationMessage message : list) {
            // Null entries, or a non-positive user id, skip the rewrite, but the loaded list is
            // still added in full below.
            if (message == null || userId <= 0) {
                continue;
            }
            message.setSender_id(userId);
            message.setCurrent_user_id(userId);
            message.setCreated_at(String.valueOf(System.currentTimeMillis()));
            // Moves each message off its real conversation to the fixed conversation id -9999 and
            // negates its message id, e.g. 120 becomes -120.
            message.setConversation_id(-9999);
            message.setMessage_id(-message.getMessage_id());
            message.noNeedHandle();
        }
        messages.addAll(list);
    }

    private void initView() {
        ListView listView = (ConversationListView) findViewById(R.id.listview);
        DisplayMetrics displayMetrics = WindowUtils.getDisplayMetrics(this);
        WBSysUtils.showWatermarkBackground(listView, displayMetrics.density);

        ConversationMessageAdapter conversationMessageAdapter = new ConversationMessageAdapter(this, messages);
        conversationMessageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
        conversationMessageAdapter.setEventHandler(new PreviewHandler());
        // Puts the adapter in preview mode; the interceptor and event handler are set before the
        // adapter is attached to the list.
        conversationMessageAdapter.setPreviewUI(true);
        listView.setAdapter(conversationMessageAdapter);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from ViewUpdateManager before the base teardown runs.
        ViewUpdateManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Overrides nothing, so any message it receives reaches Handler's default empty handleMessage.
     * Its no-argument constructor ties it to the looper of the thread that creates it, which is
     * the main thread in initView.
     */
    private static class PreviewHandler extends Handler {

    }
}
