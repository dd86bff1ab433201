/*
 * Lists the non-system messages that one member sent in one conversation, read from the local chat
 * database, and opens the conversation at a message when its row is tapped. onCreate calls init,
 * which binds the views, builds the adapter over the shared messageList, resolves the current
 * identity and then calls loadMessages to fill that list; the empty-state check runs only after
 * that. A watermark is shown when the currently open conversation is a secrecy scene. While the
 * screen is in front, a screenshot listener tagged with this class's simple name sends a
 * screenshot notice into the conversation; onPause stops it and onResume registers it again.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.health.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.DateUtils2;
import unnamed.ScreenShotListenManager;
import unnamed.SearchResultAdapter;

public class ConversationPersonalMessageRecordActivity extends BaseActivity {

    private ListView recordListView = null;
    private SearchResultAdapter recordAdapter = null;
    /**
     * This same list object is handed to the adapter, so loadMessages fills and reverses it in
     * place rather than replacing it, and the click handler indexes it by list position.
     */
    private List<PersonalMessageData> messageList = new ArrayList<PersonalMessageData>();
    private MXVariableTextView titleView;
    private ImageButton backButton;
    private TextView noDataView;
    /**
     * Id of the current user's current identity, set in init before loadMessages uses it to scope
     * the conversation and message lookups.
     */
    private int identityId;
    private ChatController chatController;
    private Conversation conversation;
    private int conversationId;
    private ScreenShotListenManager screenShotObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mx_show_personal_message_record);
	init();

	// The watermark choice uses the chat manager's currently open conversation, not the
	// conversation field that init loaded.
	if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
	    View water = findViewById(R.id.mx_conversation_water);
	    water.setVisibility(View.VISIBLE);
	    WBSysUtils.showWatermarkBackground(water, WindowUtils.getDisplayMetrics(this).density);
	} else {
	    findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
	}
	setupBackButton();

	// onResume runs after onCreate and finds the observer non-null, so this registration is not
	// repeated there.
	registerScreenShotListener(this);

    }

    @Override
    protected void onPause() {
	super.onPause();
	// The observer is stopped only while its custom path still names this class; otherwise it is
	// left running and the field keeps its reference.
	if (screenShotObserver != null && screenShotObserver.getCustomPath().equals(getClass().getSimpleName())) {
	    screenShotObserver.stopListening();
	    screenShotObserver = null;
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// A null field here means onPause stopped and cleared the observer, so a fresh one is
	// registered.
	if (screenShotObserver == null) {
	    registerScreenShotListener(this);
	}
    }

    private void registerScreenShotListener(final Context context) {
	screenShotObserver = ScreenShotListenManager.getInstance(context);
	screenShotObserver.setCustomPath(getClass().getSimpleName());
	screenShotObserver.setListener(new ScreenShotListenManager.ScreenShotListener() {

	    @Override
	    public void onShot(String imagePath) {
		// No screenshot notice is sent when the setting disallows it, when the conversation failed
		// to load or is a draft, or for OCU conversations.
		if (!WBSysUtils.isAllowedScreenshotMessage()) {
		    return;
		}
		if (conversation == null
				|| conversation.isDraft()) {
		    return;
		}
		if (conversation.isOCUConversation()) {
		    return;
		}
		final ConversationMessage message = chatController.createScreenShotMessage(context,
				conversation);
		chatController.sendScreenShotMessage(context,
				conversation, message, false, new WBViewCallBack(context) {
					@Override
					public void success(Object data) {
					    super.success(data);
					    // With null result data, the stored copy found by local id decides the
					    // state: a missing copy or a nonzero stored state gives 2, and a stored
					    // state of 0 gives 0.
					    if (data == null) {
						ConversationMessage old = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()),
										message.getCurrent_user_id());
						if (old == null || old.getMessageSendState() != 0) {
						    message.setMessageSendState(2);
						} else {
						    message.setMessageSendState(0);
						}

					    }
					}
				});
	    }
	});
	screenShotObserver.startListening();
    }

    private void setupBackButton() {
	backButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
    }

    // 处理 intent 传递过来的参数
    private void loadMessages() {
	// If these extras are missing, the conversation and user ids fall back to these fixed values.
	conversationId = getIntent().getIntExtra("ConversationID", -999);
	int userId = getIntent().getIntExtra("userId", -777);
	String avatarUrl = getIntent().getStringExtra("avatar_url");
	String searchPersonalName = getIntent().getStringExtra("search_personal_name");

	conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationId, identityId);

	List<ConversationMessage> messages = ChatDatabase.getInstance(this).getMessagesInConversation(conversationId, identityId);
	for (int i = 0; i < messages.size(); i++) {
	    // Keeps only messages whose sender id equals the requested user id, then drops system
	    // messages.
	    if (userId == messages.get(i).getSender_id()) {
		if (messages.get(i).isSystem()) {
		    continue;
		}
		// created_at must parse as a long; a non-numeric value throws NumberFormatException and
		// stops loading.
		String date = DateUtils2.formateSmartDate(this, Long.parseLong(messages.get(i).getCreated_at()));

		PersonalMessageData data = new PersonalMessageData();
		data.setPersonalAvatarUrl(avatarUrl);
		data.setName(searchPersonalName);
		if ("file".equals(messages.get(i).getMessage_type())) {
		    // A file message with empty body text shows its name instead.
		    data.setBodyText(TextUtils.isEmpty(messages.get(i).getBody_text()) ? messages.get(i).getName() : messages.get(i).getBody_text());
		} else {
		    data.setBodyText(messages.get(i).getBody_text());
		}
		data.setContentType(messages.get(i).getContent_type());
		data.setSendTime(date);
		String type = messages.get(i).getMessage_type();
		data.setMessageType(type);
		data.setMessageID(messages.get(i).getId());
		data.setLocalSortId(messages.get(i).getLocalSortId());
		if (messages.get(i).getShareLink() != null) {
		    data.setLinkName(messages.get(i).getShareLink().getTitle());
		}
		data.setBrief(messages.get(i).getBrief());
		// For these types the body text is replaced by the message name, overriding the choice
		// made above; the type must be non-null for these equals calls.
		if (type.equals("unknown") || type.equals("txt") || type.equals("doc") || type.equals("xls")
				|| type.equals("ppt") || type.equals("folder") || type.equals("zip")) {
		    data.setBodyText(messages.get(i).getName());
		}
		messageList.add(data);
	    }
	}
	// Reverses the order in which the database returned the matches.
	Collections.reverse(messageList);
	recordAdapter.notifyDataSetChanged();
    }

    private void init() {
	recordListView = (ListView) findViewById(R.id.personal_chat_record_list_view);
	titleView = (MXVariableTextView) findViewById(R.id.title_name);
	titleView.setText(getResources().getString(R.string.mx_conversation_search_by_member));
	backButton = (ImageButton) findViewById(R.id.title_left_button);
	noDataView = (TextView) findViewById(R.id.nodata);

	recordAdapter = new SearchResultAdapter(this, messageList);
	recordListView.setAdapter(recordAdapter);

	identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
	chatController = ChatController.getInstance();

	loadMessages();

	// When nothing matched, the list is hidden, the no-data text is shown and no click listener is
	// installed.
	if (messageList != null && messageList.size() == 0) {
	    recordListView.setVisibility(View.GONE);
	    noDataView.setVisibility(View.VISIBLE);
	    noDataView.setText(getString(R.string.mx_conversation_personal_nodata));
	    return;
	}

	recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The tapped row's message id and local sort id travel to ConversationActivity inside the
		// conversation object put into the intent.
		conversation.setSearchResult(true);
		conversation.setLast_msg_row_id(messageList.get(position).getMessageID());
		conversation.setLast_msg_row_local_sort_id(messageList.get(position).getLocalSortId());
		Intent intent = new Intent(ConversationPersonalMessageRecordActivity.this, ConversationActivity.class);
		WBSysUtils.handleUnreadMessage(ConversationPersonalMessageRecordActivity.this, conversation,
						intent);
		intent.putExtra("conversation_object", conversation);
		startActivity(intent);

	    }
	});
    }

    /**
     * Formats epoch milliseconds as month and day only, with no year, using the default locale and
     * time zone.
     */
    public static String formatDayDate(long date) {
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
	String dateStr = sdf.format(date);

	return dateStr;
    }
}
