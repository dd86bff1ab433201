/*
 * Lists the conversations of one catalog, chosen by the "catalog_id" extra and titled by
 * "catalog_name". Each load goes through postLoadCatalog, which posts to the handler, queries
 * ChatDatabase for the current identity, and refills the conversations list the adapter renders in
 * place. It then posts an unseen-count dispatch. Reloads happen on create, on the refresh
 * broadcast, after a delete or top change, and on resume when ChatSettings reports a pending
 * refresh. Tapping a row opens ConversationActivity, and a long press offers delete and sometimes
 * top or untop. onDestroy removes the receiver and the unread listener registered in onCreate.
 */
package com.welbefen.kit.internal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationListAdapter2;
import unnamed.ConversationService;

public class ConversationCatalogActivity extends BaseActivity {

    private ImageButton backButton = null;

    private TextView titleView = null;

    private ListView listView;

    /**
     * The same list instance is handed to the adapter, so displayCatalog mutates it in place and
     * notifies instead of replacing it.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();

    private ConversationListAdapter2 listAdapter;

    /**
     * Created in onCreate before the first postLoadCatalog; both posting methods depend on it
     * being set.
     */
    private Handler handler = null;

    /**
     * Refreshed by queryConversations and onResume, so it follows the cached account rather than
     * the one present at creation.
     */
    private UserAccount currentUser;

    private TextView unreadCountView;

    private BroadcastReceiver refreshReceiver;

    /**
     * Kept so onDestroy can remove the same instance that was added.
     */
    private ChatManager.ChatItemNotifier unreadNotifier;

    /**
     * Reads the catalog id from the launching intent on every reload; posting defers the query
     * until the current callback returns.
     */
    private void postLoadCatalog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                String catalogId = intent.getStringExtra("catalog_id");
                displayCatalog(catalogId);
            }
        });
    }

    /**
     * Shows the global unread count on the back button of the title bar, until onDestroy removes it.
     */
    private void registerUnreadListener() {
        MXUIEngine.getInstance().getChatManager().addChatItemNotifierListener(unreadNotifier = new ChatManager.ChatItemNotifier() {

            @Override
            public void refreshChatUnReadCount(int count) {
                // A zero or negative count hides the badge and returns early.
                if (count <= 0) {
                    unreadCountView.setVisibility(View.GONE);
                    return;
                }
                // Large counts are capped, so 1500 is shown as "999".
                if (count >= 999) {
                    count = 999;
                }
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setBackground(
                        ContextCompat.getDrawable(ConversationCatalogActivity.this, R.drawable.mx_conversation_count_bg));
                unreadCountView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * A null result (no cached user) and an empty result both clear the rows, so stale
     * conversations never stay on screen. onLoad runs in either case.
     */
    private void displayCatalog(String catalogId) {
        List<Conversation> list = queryConversations(catalogId);
        if(list != null && !list.isEmpty()){
            conversations.clear();
            conversations.addAll(list);
            listAdapter.notifyDataSetChanged();

        } else {
            conversations.clear();
            listAdapter.notifyDataSetChanged();
        }
        onLoad();
    }

    /**
     * Returns null when no user is cached; otherwise it queries by the current identity's id, not
     * the account itself.
     */
    private List<Conversation> queryConversations(String catalogId) {
        this.currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        ChatDatabase db = ChatDatabase.getInstance(this);
        return db.queryConversationsByCatalog(currentUser.getCurrentIdentity().getId(), catalogId);
    }

    /**
     * For group conversations, the title is the conversation name, or a default label when there
     * is none, plus a formatted member count from the interlocutor ids. For example, "4,5,6" gives
     * 3. For one-to-one conversations, it reuses the text already shown in the row.
     */
    private String getConversationName(Conversation conversation, View view) {
        String name = null;
        if (conversation.isMultiUser()) {
            if (conversation.getConversation_name() != null) {
                name = conversation.getConversation_name()
                        + String.format(getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            } else {
                name = getString(R.string.mx_conversation_multi_title_label)
                        + String.format(getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            }
        } else {
            TextView conversationName = (TextView) view.findViewById(R.id.conversation_name);
            name = conversationName.getText().toString();
        }
        return name;
    }

    private void handleTotalUnreadCount() {
        WBSysUtils.sendDispatchUnseen(this, false);
    }

    /**
     * A second post, so the unseen-count dispatch runs after the list has been refilled.
     */
    private void onLoad() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                handleTotalUnreadCount();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = MXCacheManager.getInstance().getCurrentUser();
        setContentView(R.layout.mx_conversation_catalog_list);
        titleView = (TextView) this.findViewById(R.id.title_name);
        Intent intent = getIntent();

        titleView.setText(intent.getStringExtra("catalog_name"));
        backButton = (ImageButton) this.findViewById(R.id.title_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationCatalogActivity.this.finish();
            }
        });
        // Tapping the unread badge leaves the screen the same way the back button does.
        unreadCountView = (TextView)this.findViewById(R.id.title_left_unread_count);
        unreadCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationCatalogActivity.this.finish();
            }
        });
        handler = new Handler();
        listView = (ListView) findViewById(R.id.list);

        listAdapter = new ConversationListAdapter2(ConversationCatalogActivity.this, conversations);
        listAdapter.setHighlight(true);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position one past the last conversation is ignored, which keeps get(position)
                // in range.
                if (position == conversations.size()) {
                    return;
                }
                Conversation conversation = conversations.get(position);
                Intent intent = new Intent(ConversationCatalogActivity.this, ConversationActivity.class);
                // Unread handling is applied to the intent before the row's unread markers are
                // hidden and the conversation is opened.
                WBSysUtils.handleUnreadMessage(ConversationCatalogActivity.this, conversation, intent);
                View numView = view.findViewById(R.id.sms_num);
                if (numView != null) {
                    numView.setVisibility(View.GONE);
                }
                // hide the unread marker if it exists
                View unreadImage = view.findViewById(R.id.sms_unread_image);
                if (unreadImage != null) {
                    unreadImage.setVisibility(View.GONE);
                }
                intent.putExtra("conversation_show_left_unread_count", false);
                intent.putExtra("conversation_object", conversation);
                startActivity(intent);
                // Marks conversation settings dirty once the conversation has been opened.
                ChatSettings.getInstance().markDirty();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the press for that out-of-range position too, without showing a dialog.
                if (position == conversations.size()) {
                    return true;
                }
                final Conversation conversation = conversations.get(position);
                // A positive display order gives flag 0, which offers only delete. For example,
                // order 2 offers only delete, and order 0 also offers top or untop.
                final int flag = conversation.getDisplay_order() > 0 ? 0 : 1;
                final MXDialog.Builder builder = new MXDialog.Builder(ConversationCatalogActivity.this);
                String name = getConversationName(conversation, view);
                builder.setTitle(name);

                if (flag != 0) {
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation), conversation.isTop() ? getString(
                            R.string.mx_ask_untop_conversation) : getString(R.string.mx_ask_top_conversation)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ChatDatabase dbChatStore = ChatDatabase.getInstance(ConversationCatalogActivity.this);
                                    // Item 0 deletes through the server with a progress dialog and
                                    // reloads on success. Item 1 toggles top only in the local
                                    // database and reloads at once.
                                    if (i == 0) {
                                        ConversationService conversationService = new ConversationService();
                                        conversationService.deleteConversation(
                                                conversation, new WBViewCallBack(ConversationCatalogActivity.this, true,
                                                        getResources().getString(R.string.mx_warning_dialog_title),
                                                        getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                                                    @Override
                                                    public void failure(MXError error) {

                                                        WBSysUtils.toast(mContext,
                                                                R.string.mx_conversation_delete_disable_alert,
                                                                Toast.LENGTH_SHORT);
                                                    }

                                                    @Override
                                                    public void success(Object result) {
                                                        postLoadCatalog();
                                                    }
                                                });
                                        dialogInterface.dismiss();
                                    } else {
                                        boolean isTop = !conversation.isTop();
                                        dbChatStore.setConversationTop(conversation.getCurrent_user_id(),
                                                conversation.getConversation_id(), isTop);
                                        postLoadCatalog();
                                        dialogInterface.dismiss();
                                    }
                                    // Runs for both items right after the choice, so for delete it
                                    // happens before the server replies.
                                    ChatSettings.getInstance().markDirty();
                                }
                            });
                } else {
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ConversationService conversationService = new ConversationService();
                                    conversationService.deleteConversation(
                                            conversation, new WBViewCallBack(ConversationCatalogActivity.this, true,
                                                    getResources().getString(R.string.mx_warning_dialog_title),
                                                    getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                                                @Override
                                                public void failure(MXError error) {

                                                    WBSysUtils.toast(mContext,
                                                            R.string.mx_conversation_delete_disable_alert,
                                                            Toast.LENGTH_SHORT);
                                                }

                                                @Override
                                                public void success(Object result) {
                                                    postLoadCatalog();
                                                    // In the delete-only dialog, the dirty mark is set
                                                    // only after a successful delete.
                                                    ChatSettings.getInstance().markDirty();
                                                }
                                            });
                                    dialogInterface.dismiss();
                                }
                            });
                }
                builder.show();
                return true;
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.conversationList.refresh");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    postLoadCatalog();
                }
            }
        };
        // Only senders holding the permission from getAppSignaturePermission can deliver the
        // refresh action; the last argument is the registration flags.
        registerReceiver(refreshReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, 2);
        // The first load is posted, and the unread listener is attached only after the views it
        // updates exist.
        postLoadCatalog();
        registerUnreadListener();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate so the receiver and notifier do not outlive
        // this activity.
        unregisterReceiver(this.refreshReceiver);
        MXUIEngine.getInstance().getChatManager().removeChatItemNotifierListener(unreadNotifier);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (this.currentUser != null && this.currentUser.getCurrentIdentity() != null) {
            // Reloads on resume only when a user with an identity is cached and ChatSettings
            // reports a pending refresh.
            if (ChatSettings.getInstance().isPendingRefresh()) {
                postLoadCatalog();
            }
        }

    }
}
