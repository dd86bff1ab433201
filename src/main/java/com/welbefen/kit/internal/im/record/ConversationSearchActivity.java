/*
 * Searches the current identity's conversations and message text as the user types, and shows the
 * hits in two result sections. onCreate caches the organisation's conversation list in
 * conversationMap, keyed by conversation id. Each text change or search action posts a what-0
 * message to searchHandler with a 500 ms delay. When a message fires, both database queries run on
 * searchExecutor. The hits are highlighted, turned into Conversation rows and posted back to the
 * UI thread for the two SearchResultConversation views. Taps on a row arrive as messages at
 * ResultClickHandler, which opens the conversation or hands off a custom conversation's key.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchResultConversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatDatabase;
import unnamed.EmojiUtils;
import unnamed.StringUtils2;

public class ConversationSearchActivity extends BaseActivity {

    private SearchResultConversation messageResultView;
    private SearchResultConversation conversationResultView;
    private LinearLayout             defaultTipsLayout;
    private LinearLayout             noDataLayout;

    private TextView                 titleLeftButton                   = null;
    private EditText                 searchInput                       = null;                                               // 输入搜索关键字
    private Handler                  searchHandler                     = null;


    /**
     * Time of the previous non-blank text change, in milliseconds; the text watcher compares
     * against it to decide whether the still-pending search should be dropped.
     */
    private long                     lastSearchTime                    = 0;

    private Handler                  resultHandler                     = null;

    /**
     * Stays -1 until onCreate reads the current identity; both database searches are scoped by
     * this id.
     */
    private int                      currentIdentityId                 = -1;


    /**
     * Filled once in onCreate and later only read, on the executor thread, by buildMessageResults
     * to find the conversation each message hit belongs to.
     */
    private Map<String, Conversation> conversationMap           = new HashMap<String, Conversation>();

    /**
     * Produces one row per message hit by taking the hit's conversation from the map and
     * overwriting its last-message fields with the hit, so the row previews the matched message.
     * Null messages, bodies that are blank after HTML parsing and messages whose conversation is
     * not in the map are skipped, and a null keyword yields an empty list. Rows follow the order
     * of searchMessages, so two hits in one conversation give two rows.
     */
    private List<Conversation>        buildMessageResults(final String keyword, List<ConversationMessage> searchMessages, Map<String, Conversation> finalConversationMap) {
        List<Conversation> messages = new ArrayList<Conversation>();
        if (searchMessages != null && !searchMessages.isEmpty()) {
            for (ConversationMessage searchMessage : searchMessages) {
                if (searchMessage == null) {
                    continue;
                }
                if (keyword != null) {
                    if (EmojiUtils.isBlankText(Html.fromHtml(searchMessage.getBody_text()))) {
                        continue;
                    }
                    String plainText = StringUtils2.htmlToText(searchMessage.getBody_text());
                    if (plainText != null && !"".equals(plainText)) {
                        // The message's body is replaced in place by the highlighted summary; if
                        // highlighting returns empty, the original HTML body is kept.
                        String summary = StringUtils2.highlightWithContext(ConversationSearchActivity.this, new StringBuilder(plainText), keyword, 0);
                        if (!TextUtils.isEmpty(summary)) {
                            searchMessage.setBody_text(summary);
                        }
                    }

                    Conversation conv = finalConversationMap.get(String.valueOf(searchMessage.getConversation_id()));
                    if (conv != null) {
                        // The setters below act on the object clone() returns, not on the map
                        // entry, so each hit gets its own row and the cached conversation keeps
                        // its fields.
                        conv = (Conversation) conv.clone();
                    }

                    if (conv != null) {
                        conv.setLast_msg_id(searchMessage.getMessage_id());
                        conv.setLast_msg_row_id(searchMessage.getId());
                        conv.setLast_msg_row_local_sort_id(searchMessage.getLocalSortId());
                        conv.setLast_msg_text(searchMessage.getBody_text());
                        conv.setLast_msg_type(searchMessage.getMessage_type());
                        conv.setLast_msg_state(searchMessage.getMessageSendState());
                        // The row's timestamp becomes the hit message's creation time rather than
                        // the conversation's latest activity.
                        conv.setUpdate_at(searchMessage.getCreated_at());
                        conv.setLast_msg_seq(searchMessage.getSeq());
                        messages.add(conv);
                    }
                }
            }

        }
        return messages;
    }

    /**
     * Mutates each conversation in place: searchHitName gets the highlighted name, and
     * last_msg_text becomes either a "contains" label followed by every participant name that
     * matched, or null. For example, interlocutors "ab,cd,abc" with keyword "ab" give the label
     * plus highlight("ab"), a comma, then highlight("abc"), while "cd" is left out.
     */
    private void applyConversationHighlight(String keyword,List<Conversation> conversationList) {
        if (conversationList != null && !conversationList.isEmpty()) {
            for (Conversation con : conversationList) {
                if (con == null) {
                    continue;
                }
                if (keyword != null) {
                    String name = con.getConversation_name();
                    if (name != null && !"".equals(name)) {
                        String summary = StringUtils2.highlightWithContext(ConversationSearchActivity.this, new StringBuilder(name), keyword, 0);
                        con.setSearchHitName(summary);
                    }

                    StringBuilder contentSummary = new StringBuilder();
                    String content = con.getInterlocutor_user_name();
                    if (content != null && !"".equals(content)) {
                        String[] users = content.split(",");
                        boolean isAttached = false;
                        for (int i = 0; i < users.length; i++) {
                            String user = users[i];
                            // Plain case-sensitive substring test; only participants passing it
                            // are added to the summary.
                            if (user.indexOf(keyword) != -1) {
                                if (!isAttached) {
                                    contentSummary.append(getString(R.string.mx_label_contain));
                                    contentSummary.append(StringUtils2.highlightWithContext(ConversationSearchActivity.this, new StringBuilder(user), keyword, 0));
                                    isAttached = true;
                                } else {
                                    contentSummary.append(",");
                                    contentSummary.append(StringUtils2.highlightWithContext(ConversationSearchActivity.this, new StringBuilder(user), keyword, 0));
                                }
                            }
                        }

                        if (isAttached) {
                            con.setLast_msg_text(contentSummary.toString());
                            // Skips the reset below so that the participant summary just set is
                            // kept.
                            continue;
                        }
                    }

                    // No participant matched, so the row is left with no message preview.
                    con.setLast_msg_text(null);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search);
        // The keyboard is hidden at first and the layout is not resized for it; the delayed post
        // at the end of onCreate shows it once the views exist.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();


        // Fetched once; later searches resolve message hits against this snapshot only.
        List<Conversation> conversations = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);
        if (conversations != null) {
            for (Conversation item : conversations) {
                if (item == null) {
                    continue;
                }
                conversationMap.put(String.valueOf(item.getConversation_id()), item);
            }
        }

        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);

        titleLeftButton = (TextView) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationSearchActivity.this.finish();
            }

        });

        noDataLayout = (LinearLayout) findViewById(R.id.nodata);

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setHint(R.string.mx_chat_search_hint);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard, then queues the same delayed what-0 search that typing
                    // uses.
                    imm.hideSoftInputFromWindow(ConversationSearchActivity.this.getCurrentFocus().getWindowToken(), 0);

                    // Uses what 0 like the text watcher, so removeMessages(0) can cancel a search
                    // queued from either place.
                    Message message = searchHandler.obtainMessage(0, v.getText().toString());
                    searchHandler.sendMessageDelayed(message, 500);

                    return true;
                }
                return false;

            }

        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input cancels any pending search and returns to the tips view
                // with both result sections emptied.
                if (s.toString().trim().length() == 0) {
                    searchHandler.removeMessages(0);
                    noDataLayout.setVisibility(View.GONE);
                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    conversationResultView.showConversations(null, false);
                    messageResultView.showConversations(null, false);
                } else {
                    defaultTipsLayout.setVisibility(View.GONE);
                    long time = System.currentTimeMillis();
                    // 限制搜索频率
                    if (time - lastSearchTime < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = time;

                    Message message = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(message, 500);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Created with no looper argument in onCreate, so it handles messages on the main thread.
        // It is assigned after the listeners above are attached, but before any input event can
        // reach them.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final String keyword = (String) msg.obj;
                if (keyword != null && keyword.trim().length() > 0) {
                    // Database work runs on the shared single-thread executor, so searches run one
                    // at a time in submission order.
                    searchExecutor.submit(new Runnable() {

                        @Override
                        public void run() {


                            // Both queries are given 6 along with the identity and keyword; the
                            // highlighting and row building both run here on the worker thread
                            // before anything is posted.
                            final List<Conversation> exactConversations = ChatDatabase.getInstance(ConversationSearchActivity.this).searchConversations(currentIdentityId, keyword, 6);
                            applyConversationHighlight(keyword, exactConversations);

                            final List<ConversationMessage> exactMessages = ChatDatabase.getInstance(ConversationSearchActivity.this).searchTextMessages(currentIdentityId, keyword, 6);
                            final List<Conversation> exactMessageConversations = buildMessageResults(keyword, exactMessages, conversationMap);

                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the input was cleared while the queries ran, the
                                        // results are dropped so the reset tips view stays.
                                        if (searchInput.getText().toString().trim().length() == 0) {
                                            return;
                                        }
                                        // The header opens the full result list with this label,
                                        // the keyword and type 2; the conversation header below
                                        // passes type 1.
                                        messageResultView.setHeader(getString(R.string.mx_label_conversation_content), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
                                                intent.putExtra("conversation_search_label", getString(R.string.mx_label_conversation_content));
                                                intent.putExtra("conversation_search_condition", keyword);
                                                intent.putExtra("conversation_search_type", 2);
                                                startActivity(intent);
                                            }
                                        });
                                        messageResultView.showConversations(exactMessageConversations, true);

                                        conversationResultView.setHeader(getString(R.string.mx_common_conversation), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
                                                intent.putExtra("conversation_search_label", getString(R.string.mx_common_conversation));
                                                intent.putExtra("conversation_search_condition", keyword);
                                                intent.putExtra("conversation_search_type", 1);
                                                startActivity(intent);
                                            }
                                        });
                                        conversationResultView.showConversations(exactConversations, false);


                                        // The no-data view appears only when both sections came
                                        // back null or empty.
                                        if ((exactConversations == null || exactConversations.isEmpty()) && (exactMessageConversations == null || exactMessageConversations.isEmpty())) {
                                            noDataLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            noDataLayout.setVisibility(View.GONE);
                                        }


                                    }
                                });
                            } catch (Exception e) {
                                // Failures from posting the result update to the UI thread are
                                // logged and otherwise ignored.
                                MXLog.e("mx_app_warning", e);
                            }
                        }
                    });

                }
            }

        };

        messageResultView = (SearchResultConversation) findViewById(R.id.search_result_message);
        conversationResultView = (SearchResultConversation) findViewById(R.id.search_result_conversation);

        // One handler serves both result views; each tap message must carry a Conversation in obj.
        resultHandler = new ResultClickHandler();
        messageResultView.setHandler(resultHandler);
        conversationResultView.setHandler(resultHandler);

        // Shows the keyboard 200 ms after onCreate on the main looper; flag value 2 is
        // InputMethodManager.SHOW_FORCED.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 2);
            }
        }, 200);

    }

    class ResultClickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Conversation con = (Conversation) msg.obj;
            if ("custom_conversation".equals(con.getType())) {
                String link = con.getCustom_key();
                if (link != null && !"".equals(link)) {
                    if (link.startsWith("mxmail://") == true) {
                        AppLoadingActivity.startWithAccountId(ConversationSearchActivity.this, null, Uri.parse(link).getAuthority());
                    } else {
                        ChatManager.CustomConversationClickListener listener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
                        if (listener != null) {
                            listener.onClick(ConversationSearchActivity.this, con.getCustom_key());
                        }
                    }
                }
            } else {
                Intent intent = new Intent(ConversationSearchActivity.this, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(ConversationSearchActivity.this, con, intent);
                // A what of 1 flags the conversation as a search result before it is put into the
                // intent.
                if (what == 1) {
                    con.setSearchResult(true);
                }

                intent.putExtra("conversation_object", con);
                startActivity(intent);
            }
        }
    }


    /**
     * Static, so every instance of this activity shares the same single worker thread and its
     * queue.
     */
    private static ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, including Back after finish(), so the default key handling
        // still runs.
        return false;
    }
}
