/*
 * Lets the user pick up to MAX_SELECTION messages from one conversation's history and returns
 * their ids to the caller as comma-joined text. onCreate restores the ids passed in, loads the
 * newest page, and wires the list so that scrolling idle at the top prepends older pages.
 * selectedMessageIds is the shared source of truth: the adapter's check callbacks add and remove
 * ids, each loaded page reapplies them as forward flags, and the tip text shows their count.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ConversationMessageAdapter;
import unnamed.ViewUpdateManager;

public class ChatSelectHistoryActivity extends BaseActivity {
	private static final int MAX_SELECTION = 100;
	private static final int PAGE_SIZE = 10;
	private ImageButton titleLeftButton;
	private TextView titleName;
	private TextView completeButton;
	private TextView clearView;
	private ConversationListView historyListView;
	private TextView chatHistoryTipView;
	private int conversationId;
	private ConversationMessageAdapter messageAdapter;
	/**
	 * Backs the adapter directly, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<ConversationMessage> messages = new ArrayList();
	/**
	 * Scratch list used to build older page plus current rows before they are copied back into
	 * messages.
	 */
	private List<ConversationMessage> olderMessages = new ArrayList();
	/**
	 * Cleared once a page comes back shorter than PAGE_SIZE, which stops further loads from the
	 * scroll listener.
	 */
	private boolean hasMoreMessages = true;
	/**
	 * Ids are kept as strings so they compare directly with the split input text.
	 */
	private List<String> selectedMessageIds = new ArrayList();

	public static void launch(Activity activity, int conversationId, int conversation_total_message_num,
			String selectedMessageIds) {
		Intent intent = new Intent(activity, ChatSelectHistoryActivity.class);
		intent.putExtra("conversation_id", conversationId);
		intent.putExtra("selected_message_ids", selectedMessageIds);
		intent.putExtra("conversation_total_message_num", conversation_total_message_num);
		// The back button finishes without setResult, so the caller gets RESULT_CANCELED under
		// request code 1002; only the complete button returns RESULT_OK.
		activity.startActivityForResult(intent, 1002);
	}

	private void finishWithSelection() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < selectedMessageIds.size(); i++) {
			String messageId = selectedMessageIds.get(i);
			// Empty ids are dropped, and a comma goes only between kept ids, so ["12", "", "7"]
			// becomes "12,7".
			if (TextUtils.isEmpty(messageId))
				continue;
			if (builder.length() != 0) {
				builder.append(",");
			}
			builder.append(messageId);
		}
		Intent result = new Intent();
		result.putExtra("select_history_message", builder.toString());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversationId = getIntent().getIntExtra("conversation_id", 0);
		// Each early return here leaves the activity without a layout, because setContentView runs
		// only after the conversation is found.
		if (conversationId == 0)
			return;
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if ((userAccount == null) || (userAccount.getCurrentIdentity() == null))
			return;
		int identityId = userAccount.getCurrentIdentity().getId();
		Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversationId, identityId);
		if (conversation == null) {
			return;
		}
		setContentView(R.layout.mx_chat_select_history_msg_layout);
		String selectedIdText = getIntent().getStringExtra("selected_message_ids");
		selectedMessageIds.clear();
		if (!TextUtils.isEmpty(selectedIdText)) {
			// Text "12,,7" yields "12", "" and "7"; the empty entry stays in the list and is
			// skipped only when the result is built.
			String[] values = selectedIdText.split(",");
			selectedMessageIds.addAll(Arrays.asList(values));
		}
		this.titleLeftButton = ((ImageButton) findViewById(R.id.title_left_button));
		this.titleName = ((TextView) findViewById(R.id.title_name));
		this.completeButton = ((TextView) findViewById(R.id.header_right_complete));
		this.chatHistoryTipView = ((TextView) findViewById(R.id.mx_chat_select_history_tip));
		String conversationName = conversation.getConversation_name();
		if (TextUtils.isEmpty(conversationName))
			this.titleName.setText(R.string.mx_multi_chat);
		else {
			this.titleName.setText(conversationName);
		}
		this.clearView = (TextView) findViewById(R.id.clear_view);
		this.historyListView = ((ConversationListView) findViewById(R.id.chat_history_list_view));
		this.messageAdapter = new ConversationMessageAdapter(this, messages);
		this.messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
		// Sender names are shown only for multi-user conversations.
		boolean showUserName = conversation.isMultiUser();
		this.messageAdapter.setNeedSenderName(showUserName);
		this.historyListView.setAdapter(this.messageAdapter);
		this.messageAdapter.setImgbtnVisible(Boolean.valueOf(true));
		// The same cap of 100 also appears in the tip text.
		this.messageAdapter.setForwardLimit(MAX_SELECTION);

		this.titleLeftButton.setOnClickListener(v -> ChatSelectHistoryActivity.this.finish());
		this.completeButton.setOnClickListener(v -> ChatSelectHistoryActivity.this.finishWithSelection());
		this.clearView.setOnClickListener(v -> {
            List<ConversationMessage> messageLS = ChatSelectHistoryActivity.this.messageAdapter.getForwardedMessages();
            for (ConversationMessage message : messageLS) {
                if (message == null) {
                    continue;
                }
                message.setForward(false);
            }
            // Clearing the ids as well as the flags keeps pages loaded later from re-checking
            // these messages.
            selectedMessageIds.clear();
            if (ChatSelectHistoryActivity.this.messageAdapter != null) {
                ChatSelectHistoryActivity.this.messageAdapter.notifyDataSetChanged();
            }
            updateTipText();
        });
		this.historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Value 0 is AbsListView.SCROLL_STATE_IDLE, so older messages load only when
				// scrolling stops with the first row visible.
				if ((scrollState == 0) && (historyListView.getFirstVisiblePosition() == 0)) {
					if (!hasMoreMessages) {
						return;
					}
					appendConversationMessageList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		this.messageAdapter.setListener(new ConversationMessageAdapter.ForwardListener() {
			@Override
			public void onForwardSelectionChanged(Boolean forward) {
			}

			@Override
			public void onForwardChanged(int position, boolean checked) {
				ConversationMessage message = messages.get(position);
				if (message == null) {
					return;
				}
				int msgId = message.getMessage_id();
				if (checked) {
					// An id is never stored twice, so the count shown in the tip matches the
					// distinct checked messages.
					if (!selectedMessageIds.contains(String.valueOf(msgId)))
						selectedMessageIds.add(String.valueOf(msgId));
				} else {
					// Removes the string id by value; unchecking an id that is absent changes
					// nothing.
					selectedMessageIds.remove(String.valueOf(msgId));
				}
				updateTipText();
			}
		});
		updateTipText();
		loadRecentMessages();

		WBSysUtils.showWatermarkBackground(this.historyListView, WindowUtils.getDisplayMetrics(this).density);
	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity from ViewUpdateManager before the base class tears down.
		ViewUpdateManager.getInstance().unregister(this);
		super.onDestroy();
	}

	private void loadRecentMessages() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if ((userAccount == null) || (userAccount.getCurrentIdentity() == null))
			return;
		int identityId = userAccount.getCurrentIdentity().getId();
		List<ConversationMessage> latestPage = ChatDatabase.getInstance(this).queryConversationMessages(
				conversationId, identityId, PAGE_SIZE);
		for (ConversationMessage message : latestPage) {
			if (message == null) {
				continue;
			}
			// Forward flags come from selectedMessageIds, so messages chosen before this screen
			// opened appear checked.
			if (selectedMessageIds.contains(String.valueOf(message.getMessage_id())))
				message.setForward(true);
			else {
				message.setForward(false);
			}
		}
		messages.clear();
		messages.addAll(latestPage);
		// The placeholder row goes after the newest messages, and appendConversationMessageList
		// depends on it staying last.
		messages.add(ChatMessageUtils.createPlaceholder(true, false));
		messageAdapter.notifyDataSetChanged();
		// With 10 messages plus the placeholder, size 11 selects position 6; with 3 messages, size
		// 4 selects the last row at 3.
		if (!messages.isEmpty())
			if (messages.size() > 5)
				historyListView.setSelection(messages.size() - 5);
			else
				historyListView.setSelection(messages.size() - 1);
	}

	private void updateTipText() {
		// Fills the format string with the current count and the cap, for example 7 and 100.
		String tipText = getString(R.string.mx_select_chat_history_msg_tip, new Object[] {
				Integer.valueOf(selectedMessageIds.size()), Integer.valueOf(MAX_SELECTION) });

		this.chatHistoryTipView.setText(tipText);
	}

	private void appendConversationMessageList() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if ((userAccount == null) || (userAccount.getCurrentIdentity() == null))
			return;
		int identityId = userAccount.getCurrentIdentity().getId();
		// the last entry of the list is the placeholder, so it is not counted as an offset
		int index = messages.size() - 1;
		List<ConversationMessage> list = ChatDatabase.getInstance(this).loadMessagePage(conversationId, identityId,
				index, PAGE_SIZE);
		for (ConversationMessage message : list) {
			if (message == null) {
				continue;
			}
			// Older pages get the same forward flags from the stored ids as the first page.
			if (selectedMessageIds.contains(String.valueOf(message.getMessage_id())))
				message.setForward(true);
			else {
				message.setForward(false);
			}
		}
		// An empty page changes nothing here, including hasMoreMessages.
		if (!list.isEmpty()) {
			// A page of 4 rows with PAGE_SIZE 10 marks the history as fully loaded.
			if (list.size() < PAGE_SIZE) {
				hasMoreMessages = false;
			}
			olderMessages.clear();
			olderMessages.addAll(list);

			if (!messages.isEmpty()) {
				// The row that used to be first is flagged with setNeedTime(true) before the older
				// rows are placed above it.
				messages.get(0).setNeedTime(true);
			}
			olderMessages.addAll(messages);

			if ((olderMessages != null) && (!olderMessages.isEmpty())) {
				// The first visible position and its pixel offset are captured before the data
				// changes.
				int firstVisibleItem = historyListView.getFirstVisiblePosition();
				View firstItem = historyListView.getChildAt(0);
				int top = firstItem != null ? firstItem.getTop() : 0;

				// Layout is blocked while the backing list is swapped, so the list is not redrawn
				// at the old position.
				historyListView.setBlockLayoutChildren(true);
				int oldCount = list.size();
				messages.clear();
				messages.addAll(olderMessages);
				messageAdapter.notifyDataSetChanged();
				historyListView.setBlockLayoutChildren(false);
				// Shifts the view by the number of prepended rows: first visible 0 with 10 new
				// rows restores row 10 at the same top offset, keeping the same message on screen.
				historyListView.setSelectionFromTop(firstVisibleItem + oldCount, top);
			}
		}
	}
}
