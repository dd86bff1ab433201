/*
 * Shows the user's conversations that match a search condition taken from the launching intent,
 * either by searching stored text messages on the device or by asking the chat service. Each
 * resume shows the progress bar and runs loadConversations on a worker thread. The local path maps
 * matching messages onto cached conversations through filterMessages, while the remote path hands
 * results to SearchCallback, which highlights them through applyHighlight. Both paths end on the
 * main thread by refilling the conversations list that the adapter shares and notifying the
 * adapter. Tapping a row opens a mail account, a custom handler or the conversation screen.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.ConversationListAdapter;
import unnamed.ConversationManager;
import unnamed.EmojiUtils;
import unnamed.MessageDispatcher2;
import unnamed.StringUtils2;

public class ConversationSearchListActivity extends BaseActivity {
  public static final String EXTRA_LABEL = "conversation_search_label";
  public static final String EXTRA_CONDITION = "conversation_search_condition";
  public static final String EXTRA_TYPE = "conversation_search_type";
  public static final int TYPE_REMOTE = 1;
  public static final int TYPE_LOCAL = 2;
  private ImageButton backButton = null;
  private TextView titleView = null;
  private ListView listView;
  private ConversationListAdapter adapter;
  private UserAccount currentUser;
  /**
   * The same list instance is handed to the adapter, so results are shown by clearing and
   * refilling it rather than by replacing the field.
   */
  private List<Conversation> conversations = new ArrayList<Conversation>();
  /**
   * Defaults to the remote search when the intent carries no type.
   */
  private int searchType = TYPE_REMOTE;
  private String searchCondition = null;
  private ProgressBar progressBar;
  /**
   * Cached conversations keyed by the string form of their id, used to join filtered messages to
   * conversations. Entries are put but never removed, so each resume overwrites them.
   */
  private Map<String, Conversation> conversationsById = new HashMap();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.currentUser = MXCacheManager.getInstance().getCurrentUser();

    setContentView(R.layout.mx_conversation_search_list);
    titleView = (TextView) findViewById(R.id.title_name);
    titleView.setText(getIntent().getStringExtra(EXTRA_LABEL));

    searchType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_REMOTE);
    searchCondition = getIntent().getStringExtra(EXTRA_CONDITION);

    backButton = (ImageButton) findViewById(R.id.title_left_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    listView = (ListView) findViewById(R.id.list);
    progressBar = (ProgressBar) findViewById(R.id.mx_loading_view);
    adapter = new ConversationListAdapter(ConversationSearchListActivity.this, conversations);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the list size lies beyond the data rows, so the click is ignored.
        if (position == conversations.size()) {
          return;
        }
        Conversation conversation = conversations.get(position);
        // Custom conversations carry a key instead of opening the chat screen; a null or empty key
        // does nothing.
        if ("custom_conversation".equals(conversation.getType())) {
          // XXX: 跳转邮件
          String custom_key = conversation.getCustom_key();
          if (custom_key == null || "".equals(custom_key)) {
            return;
          }
          if (custom_key.startsWith("mxmail://")) {
            Uri data = Uri.parse(custom_key);
            String accountId = data.getAuthority();
            AppLoadingActivity.startWithAccountId(ConversationSearchListActivity.this, null, accountId);
          } else {
            // Any other key goes to the listener registered on the chat manager, if one is set.
            ChatManager.CustomConversationClickListener customConversationClickListener =
                MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
            if (customConversationClickListener != null) {
              customConversationClickListener.onClick(ConversationSearchListActivity.this, conversation.getCustom_key());
            }
          }
          return;
        }
        Intent intent = new Intent(ConversationSearchListActivity.this, ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(ConversationSearchListActivity.this, conversation, intent);
        // Results from the local message search are flagged before the conversation is put into
        // the intent.
        if (getSearchType(ConversationSearchListActivity.this) == TYPE_LOCAL /* local data */) {
          conversation.setSearchResult(true);
        }
        intent.putExtra("conversation_object", conversation);
        startActivity(intent);
      }
    });
  }

  /**
   * These static accessors let SearchCallback read and update this activity's private state.
   */
  static ProgressBar getProgressBar(ConversationSearchListActivity activity) {
    return activity.progressBar;
  }

  static List getConversations(ConversationSearchListActivity activity) {
    return activity.conversations;
  }

  static ConversationListAdapter getAdapter(ConversationSearchListActivity activity) {
    return activity.adapter;
  }

  static int getSearchType(ConversationSearchListActivity activity) {
    return activity.searchType;
  }

  static String getSearchCondition(ConversationSearchListActivity activity) {
    return activity.searchCondition;
  }

  /**
   * Lets SearchCallback run the highlighting on remote results before they are shown.
   */
  static void applyHighlight(ConversationSearchListActivity activity, String condition,
                             List<Conversation> resultData) {
    activity.highlightConversations(condition, resultData);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity; false is still returned for every key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The search reruns on every resume, so returning from a conversation reloads the results.
    startSearch();
  }

  /**
   * Compares lower-cased copies, so "Hello" with "LL" gives 2 and a miss gives -1; a null argument
   * throws.
   */
  protected static int indexOfIgnoreCase(String input, String pattern) {
    return input.toLowerCase().indexOf(pattern.toLowerCase(), 0);
  }

  /**
   * Turns matching messages into copies of their cached conversations, with the message shown as
   * the last message. Messages whose normalized text lacks the condition are removed from the
   * passed list itself, while null and special messages are skipped but stay in it. The match is
   * case-sensitive.
   */
  private List<Conversation> filterMessages(String condition, List<ConversationMessage> messages, Map<String, Conversation> cache) {
    List<Conversation> _conversations = new ArrayList<Conversation>();
    for (Iterator<ConversationMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
      ConversationMessage message = iterator.next();
      if (message == null || condition == null) {
        continue;
      }
      if (MessageDispatcher2.isSpecialMessage(this, message)) {
        continue;
      }
      // Body text is stripped of HTML and emoji-normalized before matching, so markup alone never
      // produces a hit.
      String text = EmojiUtils.normalizeText(StringUtils2.htmlToText(message.getBody_text()));
      if (!text.contains(condition)) {
        iterator.remove();
        continue;
      }
      if (!"".equals(text)) {
        // The highlighted snippet replaces the message body, which is later copied into the
        // conversation as its last message text.
        String hit = StringUtils2.highlightWithContext(this, new StringBuilder(text), condition, 0);
        if (!TextUtils.isEmpty(hit)) {
          message.setBody_text(hit);
        }
      }

      // Messages whose conversation is not in the cache are left out of the results.
      if (cache.get(String.valueOf(message.getConversation_id())) == null) {
        continue;
      }
      // A clone is edited so the cached conversation keeps its own name and last-message fields.
      Conversation conversation = (Conversation) cache.get(String.valueOf(message.getConversation_id())).clone();

      if (conversation != null) {
        if (conversation.getConversation_name() != null &&
            !"".equals(conversation.getConversation_name())) {
          // The name is HTML-escaped before highlighting; when nothing is highlighted the escaped
          // name is used as is.
          String name = StringEscapeUtils.escapeHtml3(conversation.getConversation_name());
          String hit = StringUtils2.highlightWithContext(this, new StringBuilder(name), condition, 0);
          if (TextUtils.isEmpty(hit)) {
            conversation.setSearchHitName(name);
          } else {
            conversation.setSearchHitName(hit);
          }
        } else if (!TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
          // Without a conversation name, the interlocutor name is highlighted instead, with no
          // fallback to the plain name.
          StringBuilder nameHit = new StringBuilder(StringEscapeUtils.escapeHtml3(conversation.getInterlocutor_user_name()));
          conversation.setSearchHitName(StringUtils2.highlightWithContext(this, nameHit, condition, 0));
        }

        // These fields come from the matched message, so the row reflects it instead of the
        // conversation's real last message.
        conversation.setLast_msg_id(message.getMessage_id());
        conversation.setLast_msg_row_id(message.getId());
        conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
        conversation.setLast_msg_text(message.getBody_text());
        conversation.setLast_msg_type(message.getMessage_type());
        conversation.setUpdate_at(message.getCreated_at());
        conversation.setLast_msg_state(message.getMessageSendState());
        conversation.setLast_msg_seq(message.getSeq());
        _conversations.add(conversation);
      }
    }
    return _conversations;
  }

  /**
   * Prepares remote results for display in place: sets a highlighted title, adds the member count
   * for group conversations, replaces the last message text with matching member names and clears
   * the update time. A null or empty list returns at once; null entries and a null condition leave
   * entries untouched.
   */
  private void highlightConversations(String condition, List<Conversation> conversations) {
    if (conversations == null || conversations.isEmpty()) return;

    for (Conversation conversation : conversations) {
      if (conversation == null || condition == null) {
        continue;
      }
      if (conversation != null && !TextUtils.isEmpty(conversation.getConversation_name())) {
        String name = StringEscapeUtils.escapeHtml3(conversation.getConversation_name());
        StringBuilder hit = new StringBuilder(name);
        String hitName = StringUtils2.highlightWithContext(this, hit, condition, 0);
        if (TextUtils.isEmpty(hitName)) {
          conversation.setSearchHitName(name);
        } else {
          conversation.setSearchHitName(hitName);
        }
      } else if (!TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
        StringBuilder nameHit = new StringBuilder(StringEscapeUtils.escapeHtml3(conversation.getInterlocutor_user_name()));
        conversation.setSearchHitName(StringUtils2.highlightWithContext(this, nameHit, condition, 0));
      }
      // Group titles get the count of comma-separated member ids, so ids "1,2,3" append "(3)".
      if (conversation.isMultiUser()) {
        String ids[] = conversation.getInterlocutor_user_ids().split(",");
        if (ids != null && ids.length > 0) {
          conversation.setSearchHitName(conversation.getSearchHitName() + "(" + ids.length + ")");
        }
      }
      StringBuilder match = new StringBuilder();
      boolean isMatched = false;
      String text = conversation.getInterlocutor_user_name();

      if (text != null && !"".equals(text)) {
        // Each comma-separated interlocutor name containing the condition is listed: for names
        // "ab,cd,abx" and condition "ab" the text becomes the contain label, the highlighted "ab",
        // a comma and the highlighted "abx".
        String realnames[] = text.split(",");
        for (int i = 0; i < realnames.length; i++) {
          if (realnames[i].indexOf(condition) != -1) {
            StringBuilder realname = new StringBuilder(StringEscapeUtils.escapeHtml3(realnames[i]));
            if (!isMatched) {
              match.append(getString(R.string.mx_label_contain));
              match.append(StringUtils2.highlightWithContext(this, realname, condition, 0));
              isMatched = true;
            } else {
              match.append(",");
              match.append(StringUtils2.highlightWithContext(this, realname, condition, 0));
            }
          }
        }
        if (isMatched) {
          conversation.setLast_msg_text(match.toString());
        } else {
          // With no matching name, the last message text is cleared instead of keeping the
          // conversation's own.
          conversation.setLast_msg_text(null);
        }
      } else {
        conversation.setLast_msg_text(null);
      }
      // Every result is marked as notifying and loses its update time, whatever its stored values
      // were.
      conversation.setNotify("true");
      conversation.setUpdate_at(null);
    }
  }

  /**
   * Must run on the main thread because it touches the progress bar and the adapter; null or empty
   * input just clears the list.
   */
  private void showResults(final List<Conversation> conversations) {
    progressBar.setVisibility(View.GONE);
    if (conversations == null || conversations.isEmpty()) {
      this.conversations.clear();
      adapter.notifyDataSetChanged();
    } else {
      this.conversations.clear();
      this.conversations.addAll(conversations);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Runs on a worker thread from startSearch. The conversation cache is refreshed first so the
   * local path can join messages to conversations.
   */
  private void loadConversations() {
    // 初始化出结果之外的数据
    List<Conversation> chachedConversations = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);
    if (chachedConversations != null) {
      for (Conversation conversation : chachedConversations) {
        conversationsById.put(String.valueOf(conversation.getConversation_id()), conversation);
      }
    }

    if (searchType == TYPE_LOCAL /* local data */) {
      long start = System.currentTimeMillis();
      // The local search asks for at most 999 text messages for the current identity, and the
      // elapsed time is logged.
      final List<Conversation> _conversations = filterMessages(
          searchCondition,
          ConversationManager.getInstance(this).searchTextMessages(currentUser.getCurrentIdentity().getId(), searchCondition, 999),
          conversationsById
      );

      MXLog.log("mxdebug", "[ConversationActivity][search_time]time:{}", System.currentTimeMillis() - start);

      // Results are built on the worker thread and only handed to the main thread for display.
      ThreadHelper.runOnMain(() -> {
        showResults(_conversations);
      });
    } else {
      ChatService service = new ChatService();
      // The remote search requests up to 99999 results and delivers them to SearchCallback, which
      // does its own highlighting and list update.
      service.searchConversation(this, currentUser.getCurrentIdentity().getId(), searchCondition, 99999, new SearchCallback(this, this));
    }
  }

  private void startSearch() {
    // The progress bar is shown on the calling thread before the work is queued; showResults or
    // SearchCallback hides it again.
    progressBar.setVisibility(View.VISIBLE);
    ThreadHelper.runOnWorker(() -> loadConversations());
  }
}
