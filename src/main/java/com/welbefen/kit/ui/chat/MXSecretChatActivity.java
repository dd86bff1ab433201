/*
 * Shows only the secret conversations, reusing the chat-list screen this class extends.
 * loadConversationList starts a background thread that keeps the secret conversations and, unless
 * local deletion is switched off, deletes each one's last secret message once its post-read delay
 * has passed. The thread sends the sorted list to SecretHandler, which replaces the shared
 * displayConversationList and refreshes the adapter. That handler is created in onCreate before
 * the parent's onCreate runs. The close button and the back key both finish with RESULT_OK.
 */
package com.welbefen.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.im.ConversationSecretSettingActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.SecretMessageTimer;

public class MXSecretChatActivity extends MXChatActivity {

    private List<Conversation> displaySecretConversationList = new ArrayList<Conversation>();
    private SecretHandler secretHandler;

    /**
     * Runs on the thread that created it, the main thread, via onCreate, so list and adapter
     * updates from the loader thread happen on the UI thread.
     */
    class SecretHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0, sent by the loader thread, is handled. Both branches clear the
            // displayed list, refresh the adapter and end the loading state; an empty result
            // leaves the list empty.
            switch (msg.what) {
                case 0:
                    displaySecretConversationList = (List<Conversation>) msg.obj;
                    Collections.sort(displaySecretConversationList);
                    if (displaySecretConversationList != null && !displaySecretConversationList.isEmpty()) {
                        displayConversationList.clear();
                        displayConversationList.addAll(displaySecretConversationList);
                        adapter.notifyDataSetChanged();
                        onLoad(false);
                    } else {
                        displayConversationList.clear();
                        adapter.notifyDataSetChanged();
                        onLoad(false);
                    }
            }
        }
    }

    /**
     * Picks the other participant from the comma-separated interlocutor IDs and returns that
     * person's cached name, or null if there is no current identity or no cached person. For
     * example, "7,12" with identity 7 gives "12". If more than one ID differs from the user, the
     * last one wins.
     */
    protected String getConversationName(Conversation conv, View titleView) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        int identityId = account.getCurrentIdentity().getId();
        String[] userids = conv.getInterlocutor_user_ids().split(",");
        String otherId = null;
        for (int i = 0; i < userids.length; i++) {
            if (!userids[i].equals(String.valueOf(identityId))) {
                otherId = userids[i];
            }
        }
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this,
                otherId);
        if (person == null) {
            return null;
        }
        return person.getName();
    }

    protected View getHeaderView() {
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_chat_secret_header_view, null);
        MXThemeTitleBarImageButton close_btn = headerView.findViewById(R.id.tv_chat_secret_header_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                MXSecretChatActivity.this.setResult(RESULT_OK, intent);
                MXSecretChatActivity.this.finish();
            }
        });
        ImageButton newScreteBtn = headerView.findViewById(R.id.title_right_new_function);
        newScreteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getChatManager().startNewSecretChat(MXSecretChatActivity.this);
            }
        });
        ImageButton settingBtn = headerView.findViewById(R.id.title_right_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MXSecretChatActivity.this, ConversationSecretSettingActivity.class);
                MXSecretChatActivity.this.startActivity(intent);
            }
        });
        return headerView;
    }

    /**
     * Each call starts a new background thread, which later sends its result to secretHandler.
     */
    protected void loadConversationList(boolean clearConvCache) {
        getConversationListThread thread = new getConversationListThread();
        thread.start();
    }

    class getConversationListThread extends Thread {
        @Override
        public void run() {
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                // Without a current identity the thread ends without sending anything, so the
                // displayed list is left unchanged.
                return;
            }
            List<Conversation> displaySecretConversationList = new ArrayList<Conversation>();
            List<Conversation> convList = MXUIEngine.getInstance().getChatManager().queryConversationList(MXSecretChatActivity.this);
            for (Conversation conv : convList) {
                if (!conv.isSecretChat()) {
                    continue;
                }
                // Expired secret messages are purged only when local deletion is not switched off.
                if (!MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                    ConversationMessage message = ChatDatabase.getInstance(MXSecretChatActivity.this).getLastSecretMessage(conv.getConversation_id(), account.getCurrentIdentity().getId());
                    // If there is no last secret message, or it is only the top tip text, the
                    // conversation's preview text is cleared and saved back to the database.
                    if (message == null || getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text())) {
                        conv.setLast_msg_text(null);
                        ChatDatabase.getInstance(MXSecretChatActivity.this).syncConversation(conv, true);
                    } else {
                        long markReadTime = message.getMarkReadTime();
                        long now = System.currentTimeMillis();
                        // The time since the message was marked read is compared with its delay
                        // from SecretMessageTimer. For example, if it was marked read 30000 ms ago
                        // and the delay is 10000 ms, then diff > boundTime and the message is
                        // deleted.
                        long diff = now - markReadTime;
                        long boundTime = SecretMessageTimer.getDelay(MXSecretChatActivity.this, message);
                        // 已读状态的密信，倒计时到0，删除
                        if (!message.isUnread() && diff > boundTime && markReadTime != 0) {
                            //删除
                            ChatDatabase.getInstance(MXSecretChatActivity.this).deleteMessage(message.getMessage_id(), account.getCurrentIdentity().getId());
                        }
                    }
                }
                // Each conversation is added once; contains() relies on Conversation.equals to
                // spot a repeat.
                if (!displaySecretConversationList.contains(conv)) {
                    displaySecretConversationList.add(conv);
                }
            }
            // The handler is read into a local variable and null-checked before the message is
            // sent.
            Handler handler = MXSecretChatActivity.this.secretHandler;
            if (handler == null) {
                return;
            }
            handler.obtainMessage(0, displaySecretConversationList).sendToTarget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the chat list's onCreate, whose first load publishes the list through it.
        this.secretHandler = new SecretHandler();
        super.onCreate(savedInstanceState);
        // Registers this screen with the shared ActivityManager stack.
        ActivityManager.getActivityManager().pushActivity2Stack(this);
        // The ChatSettings dirty flag is cleared here on creation and set again on every onResume.
        ChatSettings.getInstance().clearDirty();
        nodata.setPlaceholderText(getString(R.string.mx_no_secret_chat));
    }

    @Override
    public void clearConversationCache() {
        // 关闭vc页面时,密信不需要处理任何数据清除工作
    }

    protected void onResume() {
        super.onResume();
        // These hides run after super.onResume, so within this call they are the last change to
        // these views; the PC-login bar, search button and toolbar stay hidden on this screen.
        mRlPCLoginStatus.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        mChatToolbarView.setVisibility(View.GONE);
        ChatSettings.getInstance().markDirty();
    }

    // Back key finishes with RESULT_OK
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the screen, with RESULT_OK; the method returns false for
        // every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        return false;
    }
}
