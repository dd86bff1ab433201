/*
 * Searches the stored messages of one conversation as the user types and lists the matches;
 * tapping a match reopens the conversation marked at that message. Typing is debounced through
 * searchHandler: each text change posts a delayed message and may drop a pending one. The handler
 * then queries ChatDatabase on the thread that built it, drops special messages, and refreshes the
 * adapter over the shared results list. onCreate must set identityId before handleIntent, because
 * the conversation lookup uses it. A screenshot listener, started in onCreate, stopped in onPause
 * and restarted in onResume, builds and sends a screenshot message through ChatController when
 * this is allowed.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.MessageDispatcher2;
import unnamed.MessageSearchAdapter;
import unnamed.ScreenShotListenManager;

/**
 * Search message in the specified conversation.
 *
 */
public class ConversationChatRecordSearchActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent key for the conversation id; handleIntent falls back to -999 when the key is missing.
     */
    public static final String KEY_CONVERSATION_ID = "conversation_id";
    private TextView titleView;
    private ImageButton leftButton;
    private TextView cancelButton;
    /**
     * the search input.
     */
    private EditText searchInput;
    private ImageView removeIcon = null;
    /**
     * Debounce handler. It is assigned later in onCreate than the text watcher that uses it, and
     * it is only read when the text changes.
     */
    private Handler searchHandler = null;
    /**
     * Time of the last non-empty text change, used to decide whether a pending search is dropped.
     */
    private long lastSearchTime = 0;
    private int conversationId;
    private XListView resultList;
    private MessageSearchAdapter adapter;
    /**
     * The adapter is given this same list object, and the handler clears and refills it in place,
     * so the field must not be reassigned.
     */
    private List<ConversationMessage> results = new ArrayList<>();
    private LinearLayout noDataView;
    /**
     * The current identity's id, set in onCreate; both the conversation lookup and the search
     * query use it.
     */
    private int identityId;
    private static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private ScreenShotListenManager screenshotObserver;
    private ChatController chatController;
    /**
     * Resolved in handleIntent. The screenshot listener sends nothing when it is null, a draft or
     * an OCU conversation.
     */
    private Conversation conversation;


    /**
     * Each call fetches the manager, replaces its listener and starts listening, and it stores the
     * manager for onPause to stop.
     */
    private void startScreenshotListener(final Context context) {
        screenshotObserver = ScreenShotListenManager.getInstance(context);
        screenshotObserver.setListener(new ScreenShotListenManager.ScreenShotListener() {

            @Override
            public void onShot(String path) {
                // 屏幕截图 of chat message
                if (!WBSysUtils.isAllowedScreenshotMessage()) {
                    // Nothing is sent when screenshot messages are disallowed globally.
                    return;
                }
                if (conversation == null || conversation.isDraft() || conversation.isOCUConversation()) {
                    return;
                }
                final ConversationMessage message = chatController.createScreenShotMessage(context, conversation);
                chatController.sendScreenShotMessage(context, conversation, message, false, new WBViewCallBack(context) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // Only a null result triggers this check. The stored copy is read back by
                        // local id and current user id; state 0 is kept if the stored row has 0,
                        // otherwise the state becomes 2. Non-null results leave the state
                        // unchanged.
                        if (obj == null) {
                            ConversationMessage checkMessage = ChatDatabase
                                    .getInstance(context)
                                    .getMessageByLocalId(String.valueOf(message.getLocal_id()),
                                            message.getCurrent_user_id());
                            if (checkMessage != null && checkMessage.getMessageSendState() == 0) {
                                message.setMessageSendState(0);
                            } else {
                                message.setMessageSendState(2);
                            }
                        }
                    }
                });
            }

        });
        screenshotObserver.startListening();

    }

    private void handleIntent() {
        conversationId = getIntent().getIntExtra(KEY_CONVERSATION_ID, -999);
        // The conversation may be null when no conversation matches this id and identity.
        conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationId, identityId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            this.finish();
        } else if (v.getId() == R.id.cancel_btn) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_record_search_layout);
        // The watermark depends on the conversation the chat manager reports as currently open,
        // not on the id passed in the intent.
        Conversation currentChatConversation = MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation();
        if (ChatMessageUtils.isSecrecyScene(currentChatConversation)) {
            findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            DisplayMetrics dm = WindowUtils.getDisplayMetrics(this);
            WBSysUtils.showWatermarkBackground(findViewById(R.id.mx_conversation_water), dm.density);
        } else {
            findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        searchInput = (EditText) findViewById(R.id.search_input);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        resultList = (XListView) findViewById(R.id.mx_conversation_search_result_list);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        titleView.setText(R.string.mx_common_search);
        leftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Throws if there is no current user or identity, and it must come before handleIntent,
        // which reads identityId.
        identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        chatController = ChatController.getInstance();
        handleIntent();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Whitespace-only input counts as empty. It hides the list, the no-data view and
                // the clear icon and cancels any pending search, but leaves results as they are.
                if (s.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                } else {
                    removeIcon.setVisibility(View.VISIBLE);
                    long currentTime = System.currentTimeMillis();
                    // Example: keystrokes at 0 ms and 300 ms are less than 500 ms apart, so the
                    // first pending search is removed and only the newer text is searched, at 800
                    // ms. With a gap of 500 ms or more, the earlier message is not removed.
                    if (currentTime - lastSearchTime < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = currentTime;
                    // Uses what = 0 with the text as obj, matching the removeMessages(0) calls
                    // above.
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher's empty branch, which hides the results and
                // cancels the pending search.
                searchInput.setText("");
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // database search and the adapter update run on the main thread.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String keyword = (String) msg.obj;
                // Rechecks the keyword, since the message text was captured when it was posted.
                if (keyword != null && keyword.trim().length() > 0) {
                    List<ConversationMessage> messageList = ChatDatabase.getInstance(ConversationChatRecordSearchActivity.this)
                            .searchMessages(conversationId, identityId, keyword);
                    results.clear();
                    for (ConversationMessage m : messageList) {
                        // Special messages are skipped, so results holds only the rows the adapter
                        // shows; item clicks index results by row position.
                        if (MessageDispatcher2.isSpecialMessage(getApplication(), m)) {
                            continue;
                        }
                        results.add(m);
                    }
                    // When nothing matches, the list is hidden and the no-data view shown; results
                    // has already been cleared.
                    if (results.size() != 0) {
                        resultList.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        // The keyword is set before notifying, so the rebuilt rows use the current
                        // keyword.
                        adapter.setKeyword(keyword);
                        adapter.notifyDataSetChanged();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                    }
                }
            }
        };
        adapter = new MessageSearchAdapter(this, results);
        resultList.setAdapter(adapter);
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);
        // Opens the soft keyboard on the search field after a 200 ms delay on the main looper.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                WBSysUtils.showSoftInput(ConversationChatRecordSearchActivity.this, searchInput);
            }

        }, 200);
        resultList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Re-reads the current user here and uses identity 0 when none exists.
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                int mIdentityId = 0;
                if (null != account && account.getCurrentIdentity() != null) {
                    mIdentityId = account.getCurrentIdentity().getId();
                }
                Conversation conversation = ChatDatabase.getInstance(ConversationChatRecordSearchActivity.this).getConversation(conversationId, mIdentityId);
                // The click position indexes results directly.
                ConversationMessage keywordMessage = results.get(position);
                if (keywordMessage == null || conversation == null) {
                    return;
                }
                // Marks the conversation with the matched message's row id and local sort id and
                // flags it as a search result before passing it on as "conversation_object".
                conversation.setLast_msg_row_id(keywordMessage.getId());
                conversation.setLast_msg_row_local_sort_id(keywordMessage.getLocalSortId());
                conversation.setSearchResult(true);
                Intent chatIntent = new Intent(ConversationChatRecordSearchActivity.this, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(ConversationChatRecordSearchActivity.this, conversation, chatIntent);
                chatIntent.putExtra("conversation_object", conversation);
                startActivity(chatIntent);
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard.
                WBSysUtils.hideSoftInput(ConversationChatRecordSearchActivity.this, searchInput);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        startScreenshotListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening only when the manager's custom path equals this class's simple name.
        // Clearing the field then lets onResume register again; otherwise the listener keeps
        // running.
        if (screenshotObserver != null) { // 停止截屏监听
            String customPathString = screenshotObserver.getCustomPath();
            if (customPathString.equals(this.getClass().getSimpleName())) {
                screenshotObserver.stopListening();
                screenshotObserver = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate finds the field already set and does nothing. The
        // listener restarts only after onPause has cleared the field.
        if (screenshotObserver == null) {
            startScreenshotListener(this);
        }
    }
}
