/*
 * Lets the user pick one or more chat conversations, or reach a person or group through the
 * contact picker, and then sends shared or forwarded content into them. readIntentExtras fixes the
 * mode when the activity is created. A list tap or the confirm button goes through
 * forwardToSelected to performShare, which switches on shareType to fill pendingMessages or to
 * open the merge/forward dialog. After the user confirms, each message is cloned per target,
 * stored locally by prepareAndSendMessage or prepareMessageForConversation, and handed to
 * ConversationMessageSender. SendCountCallback or ForwardCallback count the replies and close the
 * screen through sendLeaveMessageThenFinish, reading the static selectedConversations list that
 * the whole class shares.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.bean.im.GuiseConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.bean.ChatGraphMsgSendParam;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;
import com.welbefen.kit.internal.im.dialog.MessageCombineForwardDialog;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.cordova.CallbackContext;

import unnamed.AttachmentUploader;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CircleMessageApi;
import unnamed.CloudDocHelper;
import unnamed.ConversationMessageSender;
import unnamed.ConversationMessageSender.FileProgressListener;
import unnamed.ConversationMessageSender.MessageActionListener;
import unnamed.ConversationParser;
import unnamed.ConversationService;
import unnamed.EmojiUtils;
import unnamed.FileUtils2;
import unnamed.GraphMessageSender;
import unnamed.ImageUtil;
import unnamed.JsonAssetUtils;
import unnamed.LinkUtils;
import unnamed.MXHttpClient;
import unnamed.MessageCache;
import unnamed.MessageGraphCache;
import unnamed.PanRepository;
import unnamed.RequestBuilder2;
import unnamed.SelectConversationAdapter;
import unnamed.UploadChunker;
import unnamed.ValueHolder3;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Most flows here are asynchronous: network and database work report back through the nested
 * callback and handler classes below, which reach this activity through weak or soft references
 * and may find it already gone.
 */
public class ConversationSelecterActivity extends BaseActivity {

	/**
	 * Plugin payload from the intent; used for shareType 6 and 9 and by isContactCardMode to tell
	 * a contact card apart from other plugin messages.
	 */
	private MXChatPluginMessge pluginMessage;
	/**
	 * Placeholder until onCreate reads the current identity id; every local message and database
	 * query below is stamped or filtered with this value.
	 */
	private int currentUserId = -999;
	public static final int MODE_SINGLE = 0x01;
	public static final int MODE_MULTI = 0x02;
	/**
	 * Upper bound on multi-select; checked on list taps and used by openContactPicker to work out
	 * how many more people may be picked.
	 */
	public static final int MAX_SELECT_COUNT = 9;

	private ListView listView = null;
	private TextView titleView = null;
	/**
	 * Request code for the multi-select contact picker; the single-select picker uses the literal
	 * 18883 instead.
	 */
	public static final int REQUEST_CONTACT_PICK = 10005;
	private static final int REQUEST_SEARCH_CONVERSATION = 10001;
	private Button finishButton;
	private LinearLayout selectedAvatarLayout;
	private View dividerView;

	/**
	 * A ConversationResultHandler created in onCreate; conversation-creation callbacks post
	 * MSG_SINGLE_CREATED or MSG_GROUP_CREATED to it so the follow-up runs through one dispatch
	 * point.
	 */
	private Handler handler = null;
	private Handler uiHandler;
	/**
	 * MSG_GROUP_CREATED and MSG_CREATE_CONVERSATION hold the same value, 0x123;
	 * ConversationResultHandler switches on MSG_SINGLE_CREATED and MSG_GROUP_CREATED.
	 */
	private static final int MSG_GROUP_CREATED = 0x123;
	private static final int MSG_SINGLE_CREATED = 0x124;
	private static final int MSG_CREATE_CONVERSATION = 0x123;

	/**
	 * Rows backing the adapter; the list has a header at position 0, so list position p maps to
	 * index p - 1 here.
	 */
	private List<CorporateChat> corporateChats = new ArrayList<CorporateChat>();

	private SelectConversationAdapter listAdapter;

	/**
	 * When true, readIntentExtras reads only filePickerObject among the mode-specific extras, and
	 * a single tap opens ConversationActivity with the picked file instead of sending anything.
	 */
	private Boolean fromDocView = false;

	public static final String PAN_FORWARD_EXTRA = "pan_forward";

	/**
	 * Set from PAN_FORWARD_EXTRA; taps then go to forwardToConversation, which forwards the file
	 * named by fileId on the server instead of building messages locally.
	 */
	private boolean panForward = false;

	private long fileId = -1;

	private FilePickerParcelObject filePickerObject;

	/**
	 * Link card used when shareType is 4; performShare wraps it in a share_link message.
	 */
	private ShareLink shareLink = null;

	/**
	 * Set at the start of performShare and cleared by failures, cancels and completion; while
	 * true, forwardToSelected ignores taps and the back key does not finish the screen.
	 */
	private boolean sending = false;
	/**
	 * Set to a ForwardCallback in onCreate; it is cast to FileProgressListener when registered as
	 * the sender's progress listener, so it must keep implementing both interfaces.
	 */
	private MessageActionListener sendCallback = null;
	/**
	 * Starts at -1 but readIntentExtras replaces it with the intent value, or 0 when the extra is
	 * missing, unless the screen was opened from the document viewer; performShare and
	 * ForwardCallback both switch on it.
	 */
	private int shareType = -1;

	/**
	 * pendingCount is the number of messages to send and sentCount the successes seen so far;
	 * ForwardCallback treats sentCount == pendingCount as done for shareType 9 and the default
	 * case.
	 */
	private int pendingCount = 0;
	private int sentCount = 0;

	/**
	 * For shareType 6, false makes ForwardCallback open the target chat after sending instead of
	 * only closing this screen.
	 */
	private boolean stay = true;

	/**
	 * Avatar chips in the selection bar, keyed by conversation id as a string, so the same
	 * conversation never gets two chips.
	 */
	private Map<String, View> selectedViews = new HashMap();
	/**
	 * Static so the nested SendCountCallback and SelectionRemoveHandler can read and change it;
	 * onCreate clears it because an earlier instance of this screen may have left entries behind.
	 */
	public static List<Conversation> selectedConversations = new ArrayList<Conversation>();

	private Button rightButton;
	private ImageButton leftButton = null;
	private TextView moreContactView = null;

	private LinearLayout selectLayout;

	/**
	 * When false the multi-select toggle is hidden and isMultiSelectMode stays false whatever
	 * selectMode holds.
	 */
	private boolean allowMultiSelect = true;
	private int selectMode = MODE_SINGLE;
	/**
	 * True while a multi-forward started from the search screen is running; the confirm dialog is
	 * then shown by that screen's callback, and completion asks it to close.
	 */
	private boolean forwardPending = false;

	/**
	 * 回调的标识
	 */
	private String callbackIndex;
	/**
	 * 透传字段
	 */
	private String passExtra = null;

	/**
	 * Replaced in readIntentExtras by the intent's list; holds the cloud file ids for shareType
	 * 12, 15 and 16, and only its size matters for 16.
	 */
	private ArrayList<String> cloudDocCards = new ArrayList<>();

	/**
	 * JSON text describing the document files for shareType 16; if it is empty,
	 * prepareForwardMessages returns without building any message.
	 */
	private String wpsCloudDoc = null;

	private BroadcastReceiver selectReceiver;

	/**
	 * Created by the first confirm dialog and reused afterwards; fillConfirmData refreshes its
	 * target lists, while leaveMessage, combineJson and msgIds set by the dialog are read when
	 * sending.
	 */
	private ConfirmData confirmData;

	/**
	 * List header at position 0; it holds the contact-picker entry whose text toggleMultiSelect
	 * swaps.
	 */
	private View headerView = null;

	private ConversationMessage openMessage;
	/**
	 * When set, a chosen conversation is opened through MXAPI with openMessage and the JS callback
	 * instead of going through the share flow.
	 */
	private boolean openWithMessage;
	private boolean itemByItem = false;
	private boolean pendingFlag = false;

	/**
	 * Field default is true, but readIntentExtras overwrites it with the intent value or false;
	 * when true, ForwardCallback shows the result dialog instead of finishing directly.
	 */
	private boolean shareConfirm = true;

	/**
	 * Index from ChatSettings at onCreate; when a target conversation has this id, new local
	 * messages are also pushed into MessageCache. -999 means no match is tried.
	 */
	private int openedConversationId = -999;

	/**
	 * Messages handed in to forward; forwardToSelected copies them into a fresh pendingMessages
	 * list so later filtering does not change this list.
	 */
	private List<ConversationMessage> forwardMessages;

	/**
	 * When present, its message id is copied into every MessageConversationPair built by
	 * sendForwardMessages.
	 */
	private ConversationMessage originMessage;

	/**
	 * Working list of messages for the current send; built by prepareForwardMessages or copied
	 * from forwardMessages, filtered by checkSelectionAllowed, and cloned once per target before
	 * sending.
	 */
	private List<ConversationMessage> pendingMessages;

	private ProgressDialog progressDialog = null;

	/**
	 * One outgoing message bound to one target conversation; messageId stays 0 unless
	 * originMessage is set.
	 */
	public static class MessageConversationPair {
		public ConversationMessage message;
		public Conversation conversation;
		public int messageId;

		public MessageConversationPair(ConversationMessage msg, Conversation c) {
			message = msg;
			conversation = c;
		}
	}

	/**
	 * Name of the app that started the share; shown on the return button of showShareResultDialog,
	 * and an empty name is used when it is null.
	 */
	private String appName;

	private String conversationUseEmoji;
	/**
	 * Set by the image-edit flow; it switches the success toast to the forward text and makes
	 * sendMessagesToConversations upload once for several targets.
	 */
	private boolean imageEdit = false;

	/**
	 * Reads every launch parameter from the intent; onCreate calls it before building views
	 * because the title and the multi-select button depend on shareType and allowMultiSelect.
	 */
	private void readIntentExtras() {
		fromDocView = this.getIntent().getBooleanExtra("from_docview", false);
		if (!fromDocView) {
			itemByItem = this.getIntent().getBooleanExtra("item_by_item", false);
			// Read through getExtras() as a Serializable; the stored object is cast to a list of
			// ConversationMessage.
			forwardMessages = (ArrayList<ConversationMessage>) this.getIntent().getExtras()
					.getSerializable("forward_messages");
			shareLink = (ShareLink) this.getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");

			pluginMessage = (MXChatPluginMessge) this.getIntent().getSerializableExtra("MXKIT_PLUGIN_MESSAGE");

			cloudDocCards = this.getIntent().getStringArrayListExtra("MXKIT_CLOUD_DOC_CARD_MESSAGE");
			String cards = this.getIntent().getStringExtra("MXKIT_CLOUD_DOC_WPS_MESSAGE");

			wpsCloudDoc = cards;

			// 0 is also the share-text type, so a missing extra means text sharing.
			shareType = this.getIntent().getIntExtra("app2app_data_type", 0);
			shareConfirm = this.getIntent().getBooleanExtra("is_need_share_confirm", false);
			stay = this.getIntent().getBooleanExtra("stay", true);
			appName = this.getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
			conversationUseEmoji = this.getIntent().getStringExtra("conversation_use_emoji");
		} else {
			// The extra key is the canonical class name of FilePickerParcelObject, so the sender
			// must use the same key.
			filePickerObject = this.getIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
		}
		// The values from here on are read in both branches, including when the screen was opened
		// from the document viewer.
		originMessage = (ConversationMessage) this.getIntent().getSerializableExtra("origin_message");

		panForward = this.getIntent().getBooleanExtra(ConversationSelecterActivity.PAN_FORWARD_EXTRA, false);
		fileId = this.getIntent().getLongExtra("file_id", -1);
		callbackIndex = this.getIntent().getStringExtra("callbackIndex");
		openWithMessage = this.getIntent().getBooleanExtra("mx_open_conversation_with_message", false);
		openMessage = (ConversationMessage) this.getIntent()
				.getSerializableExtra("mx_open_conversation_message");
		allowMultiSelect = this.getIntent()
				.getBooleanExtra("allow_multi_select", true);

		passExtra = this.getIntent().getStringExtra("select_pass_extra");

		// Read with a default of false, so images count as edited only when the caller says so.
		imageEdit = getIntent().getBooleanExtra("mxkit_image_edit", false);
	}

	/**
	 * Builds the cross product of targets and pending messages: with 3 selected conversations and
	 * 2 messages it creates 6 pairs, and the SendCountCallback built later waits for 6 results.
	 */
	private void sendMessagesToConversations(int shareType) {
		List<MessageConversationPair> pairs = new ArrayList<>();
		for (Conversation item : selectedConversations) {
			if (item == null) {
				continue;
			}
			for (ConversationMessage msg : pendingMessages) {
				if (msg == null) {
					continue;
				}
				// Each target gets its own clone because prepareAndSendMessage overwrites the
				// local id, conversation id and message id in place.
				ConversationMessage cloned = msg.clone();
				prepareAndSendMessage(cloned, item);
				pairs.add(new MessageConversationPair(cloned, item));
			}
		}
		// Happens when every target or every message is null; nothing is stored or sent.
		if (pairs.isEmpty()) {
			return;
		}
		// edited images sent to several conversations are uploaded once
		if (imageEdit && pairs.size() > 1) {
			// The upload path sends the first pair's attachment once and copies the resulting
			// attachment JSON onto every pair.
			uploadThenSendMessages(shareType, pairs);
			return;
		}
		sendMessageList(shareType, pairs);
	}

	/**
	 * Refills the reused ConfirmData with the targets shown in the dialog; toCid, name and avatar
	 * are parallel lists, cleared together so index i describes the same conversation in all
	 * three.
	 */
	private void fillConfirmData(@Nullable Conversation a) {
		if (confirmData.toCid == null) {
			confirmData.toCid = new ArrayList<>();
		} else {
			confirmData.toCid.clear();
		}
		if (confirmData.name == null) {
			confirmData.name = new ArrayList<>();
		} else {
			confirmData.name.clear();
		}
		if (confirmData.avatar == null) {
			confirmData.avatar = new ArrayList<>();
		} else {
			confirmData.avatar.clear();
		}
		// A null target or multi-select mode means the dialog lists every selected conversation;
		// otherwise it describes only the tapped one.
		if (a == null || isMultiSelectMode()) {
			for (Conversation chat : selectedConversations) {
				if (chat == null) {
					continue;
				}
				confirmData.toCid.add(chat.getConversation_id());
				confirmData.avatar.add(chat.getDisplayAvatarUrl());
				String selectedName = "";
				// Display name order: remark, then conversation name, then interlocutor name, then
				// a name built by convertInterlocutor_user_name, which is also written back to the
				// database.
				if (!TextUtils.isEmpty(chat.getConversation_remark())) {
					selectedName = chat.getConversation_remark();
				} else {
					selectedName = chat.getConversation_name();
				}
				if (TextUtils.isEmpty(selectedName)) {
					selectedName = chat.getInterlocutor_user_name();
					if (TextUtils.isEmpty(selectedName)) {
						selectedName = chat.convertInterlocutor_user_name(this);
						ChatDatabase.getInstance(this).updateInterlocutorNames(chat);
					}
				}
				confirmData.name.add(selectedName);
			}
			// userIds is only set for a single selected group; this method does not clear an
			// earlier value.
			if (selectedConversations != null && selectedConversations.size() == 1) {
				Conversation chat = selectedConversations.get(0);
				if (chat != null && chat.isMultiUser()) {
					confirmData.userIds = chat.getUser_ids();
				}
			}

			// Marked as multi-select even when one conversation is selected, because this branch
			// also serves a null target.
			confirmData.isMultiSelectConversationMode = true;
		} else {
			confirmData.toCid.add(a.getConversation_id());
			if (a.isMultiUser()) {
				confirmData.userIds = a.getUser_ids();
			}
			confirmData.avatar.add(a.getDisplayAvatarUrl());
			String name = "";
			if (!TextUtils.isEmpty(a.getConversation_remark())) {
				name = a.getConversation_remark();
			} else {
				name = a.getConversation_name();
			}
			if (TextUtils.isEmpty(name)) {
				name = a.getInterlocutor_user_name();
				if (TextUtils.isEmpty(name)) {
					name = a.convertInterlocutor_user_name(this);
					ChatDatabase.getInstance(this).updateInterlocutorNames(a);
				}
			}
			confirmData.name.add(name);
		}
	}

	/**
	 * Returns true only when the screen was finished. In multi-select it switches back to single
	 * mode and returns false; while sending it does nothing and returns false. onKeyDown passes
	 * the value back as its result.
	 */
	private boolean handleBackPressed() {
		if (isMultiSelectMode()) {
			toggleMultiSelect();
		} else if (!sending) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * A contact card is a plugin message (shareType 6) whose plugin key is "contact_card"; it
	 * changes the title, the success toast and how performShare builds the message.
	 */
	private boolean isContactCardMode() {
		return shareType == 6 && pluginMessage != null
				&& "contact_card".equals(pluginMessage.getPluginKey());
	}

	private boolean isMultiSelectMode() {
		return allowMultiSelect && selectMode == MODE_MULTI;
	}

	/**
	 * Adds chips only for selections that have none yet, so existing chips are not rebuilt; used
	 * after people picked from contacts are resolved.
	 */
	private void refreshSelectedConversations() {
		for (Conversation c : selectedConversations) {
			String id = String.valueOf(c.getConversation_id());
			if (!selectedViews.containsKey(id)) {
				updateSelectedView(true, c);
			}
		}
		updateConfirmButton();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posting lets the scroll run after the new chip has been laid out; the catch logs errors
	 * instead of letting them escape the posted task.
	 */
	private void scheduleScrollToEnd() {
		try {
			if (selectedScroll != null) {
				selectedScroll.post(() -> scrollToEnd());
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	private void scrollToEnd() {
		selectedScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}

	/**
	 * Rebuilds the list on each onResume: muted-for-me, secret and no-longer-member conversations
	 * are dropped, and each remaining one is wrapped by CorporateChat.mergeConversation.
	 */
	private void loadConversationList() {
		corporateChats.clear();
		List<Conversation> c = ChatDatabase.getInstance(this).queryVisibleConversations(this, currentUserId);
		if (c == null || c.isEmpty()) {
			return;
		}
		for (int i = 0; i < c.size(); i++) {
			Conversation conversation = c.get(i);
			if (conversation.isMineProhibited()) {
				continue;
			}
			if (conversation.isSecretChat()) {
				continue;
			}
			if (!ChatMessageUtils.isConversationMember(this, conversation)) {
				continue;
			}
			CorporateChat merged = CorporateChat.mergeConversation(this, conversation);
			corporateChats.add(merged);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins the selected conversation ids with commas, for example 12 and 34 give "12,34"; an
	 * empty selection gives "".
	 */
	private String getConversationIdsText() {
		if (selectedConversations.size() == 0) {
			return "";
		}
		StringBuilder ids = new StringBuilder();
		for (Conversation c : selectedConversations) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(c.getConversation_id());
		}
		return ids.toString();
	}

	/**
	 * Uploads the first pair's attachments once. If the upload fails or leaves no local attachment
	 * JSON, it falls back to sendMessageList, which sends each pair on its own.
	 */
	private void uploadThenSendMessages(int type, List<MessageConversationPair> pairs) {
		ConversationMessage first = pairs.get(0).message;
		new ConversationService().uploadAttachments(this, first, new AttachmentUploader.UploadCallback() {
			@Override
			public void onFail(UploadChunker chunker, MXError error) {
				sendMessageList(type, pairs);
			}

			@Override
			public void onComplete(UploadChunker chunker) {
				String attachment = first.getLocalAttach_json();
				if (TextUtils.isEmpty(attachment)) {
					sendMessageList(type, pairs);
					return;
				}
				sendLocalAttachments(attachment, pairs);
			}

			@Override
			public void onProgress(UploadChunker chunker) {
			}

			@Override
			public void onReupload(UploadChunker chunker) {
			}

			@Override
			public void onSingleComplete(UploadChunker chunker, String result) {
			}
		});
	}

	/**
	 * Shows the selection count on the confirm button; with zero the bar and divider are hidden.
	 * The button is enabled for a non-zero count but not disabled here at zero.
	 */
	private void updateConfirmButton() {
		int size = selectedConversations.size();
		finishButton.setText(getString(R.string.mx_common_ok_number, size));
		if (size == 0) {
			selectLayout.setVisibility(View.GONE);
			if (dividerView != null) {
				dividerView.setVisibility(View.GONE);
			}
		} else {
			selectLayout.setVisibility(View.VISIBLE);
			if (dividerView != null) {
				dividerView.setVisibility(View.VISIBLE);
			}
			finishButton.setEnabled(true);
		}
	}

	/**
	 * Resolves a shared image Uri to a local path, shrinks it with prepareSmallBitmap, checks the
	 * size limit and adds an image message to pendingMessages.
	 */
	private void prepareImageUri(Uri uri) {
		String filePath = null;
		if (uri.toString().startsWith("file://")) {
			filePath = uri.toString().replace("file://", "");
			filePath = WBSysUtils.prepareSmallBitmap(filePath);
		} else if (uri.toString().startsWith("content://")) {
			Uri contentUri = Uri.parse(uri.toString());
			try {
				// content Uris are first resolved through the MediaStore DATA column; if the
				// cursor is empty the path stays null.
				Cursor cursor = managedQuery(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null,
						null);
				int columnIndex = 0;
				if (cursor.moveToFirst()) {
					columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
				}
			} catch (Exception e) {
				// Fallback when the query fails: the decoded Uri path is cut after the "raw"
				// segment; for /raw//storage/a.jpg indexOf gives 1, so the substring from 5 is
				// /storage/a.jpg.
				filePath = Uri.parse(Uri.decode(uri.toString())).getPath();
				if (filePath != null && filePath.startsWith("/")) {
					filePath = filePath.substring(filePath.indexOf("raw") + 4, filePath.length());
				}
			}

			if (!TextUtils.isEmpty(filePath)) {
				File f = new File(filePath);
				// A path that does not exist locally is copied into a local file first; the copy
				// is deleted once the shrunken bitmap exists, so only the small version remains.
				if (!f.exists()) {
					String ttt = FileUtils2.copyToLocalFile(this, filePath, uri);
					filePath = WBSysUtils.prepareSmallBitmap(ttt);
					if (!TextUtils.isEmpty(filePath) && (new File(filePath).exists())) {
						try {
							FileUtils2.deleteFile(ttt);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					filePath = WBSysUtils.prepareSmallBitmap(filePath);
				}
			} else {
				filePath = null;
			}
		}

		if (filePath != null) {
			// A non-zero result from checkAttachementSize means the file is too large; the toast
			// shows the limit and no message is added.
			if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
				WBSysUtils.toast(this, (String.format(getResources().getString(R.string.mx_attachement_oversize),
						WBSysUtils.uploadFileMaxSize())), Toast.LENGTH_SHORT, true);
			} else {
				ConversationMessage imageMessage = new ConversationMessage();
				addImageMessage(imageMessage, filePath);
			}
		} else {
			// No usable path: the send is abandoned, so the guard and progress dialog are reset
			// here.
			sending = false;

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private HorizontalScrollView selectedScroll;

	/**
	 * Rebuilds every chip from the current selection. Outside multi-select, or with nothing
	 * selected, the bar is hidden and the chip map is cleared so later additions start fresh.
	 */
	private void refreshSelectedAvatars() {
		if (selectedConversations.isEmpty() || !isMultiSelectMode()) {
			selectLayout.setVisibility(View.GONE);
			if (dividerView != null) {
				dividerView.setVisibility(View.GONE);
			}
			selectedAvatarLayout.removeAllViews();
			selectedViews.clear();
			updateConfirmButton();
			return;
		}
		selectLayout.setVisibility(View.VISIBLE);
		if (dividerView != null) {
			dividerView.setVisibility(View.VISIBLE);
		}
		selectedAvatarLayout.removeAllViews();
		selectedViews.clear();
		for (Conversation chat : selectedConversations) {
			if (chat == null) {
				continue;
			}
			String id = String.valueOf(chat.getConversation_id());
			if (selectedViews.containsKey(id)) {
				continue;
			}
			// Each chip holds its Conversation as tag; tapping it removes that conversation
			// through removeSelectedConversation.
			View selectedView = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
			ImageView avatarIcon = (ImageView) selectedView.findViewById(R.id.seleced_avatar);
			TextView nameText = (TextView) selectedView.findViewById(R.id.seleced_name);
			if (!TextUtils.isEmpty(chat.getDisplayAvatarUrl())) {
				ImageUtil.loadImageWithUid(avatarIcon, chat.getDisplayAvatarUrl(), chat.getCurrent_user_id());
			}
			String name = chat.getConversation_name();
			if (TextUtils.isEmpty(name)) {
				chat.convertInterlocutor_user_name(this);
				name = chat.getInterlocutor_user_name();
			}
			nameText.setText(EmojiUtils.parseEmoji(this, name, nameText.getTextSize()));
			selectedView.setTag(chat);
			selectedView.setOnClickListener((v) -> removeSelectedConversation(v));
			selectedViews.put(id, selectedView);
			selectedAvatarLayout.addView(selectedView);
		}

		// auto scroll to last
		scheduleScrollSelected();

		updateConfirmButton();
	}

	/**
	 * Chip tap handler for chips built by updateSelectedView; List.remove relies on Conversation
	 * equality to find the tagged entry.
	 */
	private void removeSelectedView(View view) {
		Conversation chat = (Conversation) view.getTag();
		selectedConversations.remove(chat);
		updateSelectedView(false, chat);
		updateConfirmButton();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as removeSelectedView; attached to chips built by refreshSelectedAvatars.
	 */
	private void removeSelectedConversation(View view) {
		Conversation chat = (Conversation) view.getTag();
		selectedConversations.remove(chat);
		updateSelectedView(false, chat);
		updateConfirmButton();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Waits 10 ms on the calling thread's looper, then posts the scroll, so the row has time to
	 * measure the new chip.
	 */
	private void scheduleScrollSelected() {
		new Handler().postDelayed(() -> scheduleScrollToEnd(), 10);
	}

	/**
	 * Position 0 is the header view, hence the early return and the pos - 1 index into
	 * corporateChats.
	 */
	private void onConversationItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (pos == 0) {
			return;
		}
		Conversation chat = corporateChats.get(pos - 1).mConversation;
		if (isMultiSelectMode()) {
			// findConversation is called with type 404; a non-null result is treated as already
			// selected, so the tap deselects it.
			Conversation found = ConversationSelecterSearchActivity.findConversation(404,
					chat.getConversation_id(), currentUserId);
			if (found != null) {
				selectedConversations.remove(found);
				updateSelectedView(false, found);
			} else {
				// Adding a tenth conversation is refused with a toast naming the limit of 9.
				if (selectedConversations.size() >= ConversationSelecterActivity.MAX_SELECT_COUNT) {
					WBSysUtils
							.shortToast(ConversationSelecterActivity.this,
									getResources().getString(R.string.mx_conversation_multi_select_max_tip,
											Integer.valueOf(ConversationSelecterActivity.MAX_SELECT_COUNT)));
					return;
				}
				selectedConversations.add(chat);
				updateSelectedView(true, chat);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if (openWithMessage) {
			MXAPI.getInstance(ConversationSelecterActivity.this).openConversationAndSendMessage(
					chat.getConversation_id(), openMessage,
					MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callbackIndex));
			finish();
		} else if (panForward) {
			forwardToConversation(chat, false);
		} else {
			forwardToSelected(chat);
		}
	}

	/**
	 * Forwards pendingMessages to every selected conversation. Clones that isNonForwardable
	 * accepts go to plainList and are re-sent one by one; the rest go to sendList and are
	 * forwarded in one batch call.
	 */
	private void sendForwardMessages() {
		List<MessageConversationPair> sendList = new ArrayList<>();
		List<MessageConversationPair> plainList = new ArrayList<>();

		for (Conversation targetChat : selectedConversations) {
			if (targetChat == null) {
				continue;
			}

			for (ConversationMessage msg : pendingMessages) {
				if (msg == null) {
					continue;
				}

				ConversationMessage clonedMsg = msg.clone();
				if (isNonForwardable(clonedMsg)) {
					// Both branches stamp the clone and store it locally before it is sent, so the
					// target chat shows it at once.
					prepareMessageForConversation(clonedMsg, targetChat);
					MessageConversationPair pair = new MessageConversationPair(clonedMsg, targetChat);
					if (originMessage != null) {
						pair.messageId = originMessage.getMessage_id();
					}

					plainList.add(pair);
				} else {
					prepareMessageForConversation(clonedMsg, targetChat);
					MessageConversationPair pair = new MessageConversationPair(clonedMsg, targetChat);
					if (originMessage != null) {
						pair.messageId = originMessage.getMessage_id();
					}

					sendList.add(pair);
				}
			}

		}

		// With no batch items, either the individual sends run, or there is nothing at all and the
		// search-screen flag is cleared.
		if (sendList.isEmpty()) {
			if (!plainList.isEmpty()) {
				dispatchMessages(plainList);
			} else {
				forwardPending = false;
			}
		} else {
			ConversationMessageSender sender = ConversationMessageSender.getInstance();
			sender.sendSelectedConversations(this, sendList, new WBViewCallBack(this) {
				@Override
				public void success(Object data) {
					super.success(data);
					// When there are no individual sends the batch success ends the flow;
					// otherwise dispatchMessages runs and its SendCountCallback finishes the
					// screen.
					if (plainList.isEmpty()) {
						ChatSettings.getInstance().markDirty();

						for (Conversation target : selectedConversations) {
							if (target == null) {
								continue;
							}

							// Each target may first get the leave message; finishWithResult then
							// closes this screen.
							sendLeaveMessageThenFinish(target);
						}
						WBSysUtils.toast(context,
								ConversationSelecterActivity.this.getString(R.string.mx_toast_forward_success),
								Toast.LENGTH_SHORT);
						// The flow started on the search screen, so that screen is asked to close
						// too.
						if (forwardPending) {
							forwardPending = false;
							if (ConversationSelecterSearchActivity.getCallback() != null) {
								ConversationSelecterSearchActivity.getCallback().finishActivity();
							}
						}
					} else {
						dispatchMessages(plainList);
					}
				}

				@Override
				public void failure(MXError error) {
					super.failure(error);
					forwardPending = false;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Ends a send. Merged-forward flows only return RESULT_OK with the close-edit flag; other
	 * flows save the send state, broadcast a forced conversation refresh and post the close event
	 * before finishing.
	 */
	private void finishWithResult(Conversation c) {
		// The progress dialog is dismissed before finish so it does not outlive its window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		Intent intent = new Intent();
		if (confirmData != null && confirmData.isCombine) {
			intent.putExtra("INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS", true);
			setResult(Activity.RESULT_OK, intent);
		} else {

			saveSendState(true);
			intent.setAction("com.welbefen.action.conversation.update");
			intent.putExtra("updatedConversation", c);
			intent.putExtra("com.welbefen.action.message.refresh.force", true);
			this.sendBroadcast(intent);
			EventBus.getDefault().post(new ValueHolder3("mx_eventbus_event_act_im_edit_close"));
		}

		finish();

	}

	/**
	 * Shows the forward dialog for type 5 (one by one) or 10 (merged into one message). The first
	 * call builds ConfirmData from pendingMessages; later calls only refresh its targets.
	 */
	private void showCombineForwardDialog(@Nullable final Conversation a, int type) {
		boolean isCombine;
		if (10 == type) {
			isCombine = true;
		} else {
			isCombine = false;
		}

		if (confirmData == null) {
			confirmData = new ConfirmData();
			confirmData.isCombine = isCombine;
			confirmData.isItemByItem = itemByItem;
			ChatMessageUtils.fillForwardConfirmData(this, a, confirmData, pendingMessages);
		} else {
			fillConfirmData(a);
		}

		MessageCombineForwardDialog messageCombineForwardDialog = new MessageCombineForwardDialog();
		messageCombineForwardDialog.setConfirmData(confirmData);
		final boolean finalIsCombine = isCombine;
		messageCombineForwardDialog.setOnForwardListener(new MessageCombineForwardDialog.OnForwardListener() {
			@Override
			public void onCancel(View view) {
				// Cancelling clears pendingMessages, so a new confirm needs forwardToSelected to
				// copy forwardMessages again.
				forwardPending = false;
				sending = false;
				pendingMessages.clear();
			}

			@Override
			public void onConfirm(View view, ConfirmData confirmData) {
				// checkSelectionAllowed removes message types that may not be sent and returns
				// true when none remain.
				boolean stop = checkSelectionAllowed(a);
				if (stop) {
					forwardPending = false;
					sending = false;
					return;
				}

				progressDialog = ProgressDialog.show(view.getContext(),
						view.getContext().getString(R.string.mx_warning_dialog_title),
						view.getContext().getString(R.string.mx_dialog_sending), true);

				// For several targets, or a null target, merged forwards build one message per
				// conversation, while one-by-one forwards go through sendForwardMessages.
				if (a == null || isMultiSelectMode()) {
					if (finalIsCombine) {
						sendCombinedMessagesAll();
					} else {
						sendForwardMessages();
					}
				} else {
					// A single merged forward builds its message from combineJson, filled in by
					// the dialog.
					if (finalIsCombine) {
						ConversationMessage messageCombine = ChatMessageUtils.createForwardMessage(view.getContext(), a,
								ConversationSelecterActivity.this.confirmData.combineJson);

						sendForwardMessage(a, messageCombine, sendCallback);
					} else {
						// The selection is replaced by the tapped conversation so
						// sendForwardMessages, which walks selectedConversations, sends to it
						// only.
						selectedConversations.clear();
						selectedConversations.add(a);
						sendForwardMessages();
					}
				}
			}
		});

		// While the search screen is in front, that screen shows the dialog through its callback;
		// otherwise this activity shows it.
		if (forwardPending) {
			if (ConversationSelecterSearchActivity.getCallback() != null) {
				ConversationSelecterSearchActivity.getCallback().showForwardDialog(messageCombineForwardDialog);
			}
		} else {
			messageCombineForwardDialog.show(getSupportFragmentManager(), "MessageCombineForwardDialog");
		}
	}

	/**
	 * Sends one message to one conversation. GuiseConversationMessage cards become server requests
	 * by guise type; other messages are stored locally and sent by the path chosen from shareType.
	 */
	private void sendMessageToConversation(@Nullable Conversation a, ConversationMessage message, int type) {

		if (message instanceof GuiseConversationMessage) {
			GuiseConversationMessage guiseConversationMessage = (GuiseConversationMessage) message;

			String messageType = guiseConversationMessage.getGuiseMessageType();

			// Document cards send a request built by CloudDocHelper with the peer's user id found
			// from the interlocutor ids.
			if (TextUtils.equals(messageType, "yozo_cloud_doc")) {
				if (a == null) {
					return;
				}
				String fileId = guiseConversationMessage.getCloudFileId();
				String other = ChatMessageUtils.getOtherUserId(a.getInterlocutor_user_ids(), currentUserId);
				CloudDocHelper cloudDocHelper = CloudDocHelper.getInstance();
				String textJosn = cloudDocHelper.buildConversationDocRequest(a, a.isMultiUser(), 1, fileId, other);
				ConversationMessageSender.getInstance().sendByIdentifier(ConversationSelecterActivity.this, a,
						textJosn, sendCallback);

			} else if (TextUtils.equals(messageType, "wps_cloud_doc")) {
				// wps 云文档转发
				boolean isMulti = a.isMultiUser();
				JSONObject json = new JSONObject();

				String wpsFileJsonStr = ((GuiseConversationMessage) message).getWpsCloudFileJSON();
				JSONArray filesArr = null;
				// An empty files string puts null under "files"; text that fails to parse becomes
				// an empty array.
				try {
					filesArr = TextUtils.isEmpty(wpsFileJsonStr) ? null : JSON.parseArray(wpsFileJsonStr);
				} catch (Exception e) {
					filesArr = new JSONArray();
				}
				json.put("files", filesArr);

				// Groups are addressed by conversationId; single chats by the other user's numeric
				// id, e.g. {"files":[...],"userId":12}.
				if (isMulti) {
					json.put("conversationId", a.getConversation_id());
				} else {
					json.put("userId", Integer.parseInt(
							ChatMessageUtils.getOtherUserId(a.getInterlocutor_user_ids(), currentUserId)));
				}
				ConversationMessageSender sender = ConversationMessageSender.getInstance();
				MessageActionListener listener = sendCallback;
				sender.sendByIdentifierWithCallback(this, a, json.toJSONString(), listener);
			}

		} else {
			prepareAndSendMessage(message, a);
			// Types 0, 4 and 12 go as copies, 1, 2, 7 and 8 through sendImageMessage, which
			// reports through the registered progress listener, and any other type through the
			// draft queue with sendCallback.
			switch (type) {
			case 0: // share text
			case 4:
			case 12:
				ConversationMessageSender.getInstance().sendAsCopy(ConversationSelecterActivity.this, a, message,
                        sendCallback);
				break;
			case 1: // share image
			case 2:
			case 7:
			case 8:
				ConversationMessageSender.getInstance().sendImageMessage(ConversationSelecterActivity.this, a, message);
				break;
			default:
				ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this, a, message,
						sendCallback);
				break;
			}
		}
	}

	/**
	 * Sends a merged-forward message. The source message ids come from confirmData.msgIds when
	 * set, otherwise from the message body. It reads confirmData.containsGraphMessage, so
	 * confirmData must already exist.
	 */
	private void sendForwardMessage(Conversation conversation, ConversationMessage message,
			MessageActionListener listener) {
		String sourceIds = "";
		if (confirmData != null && confirmData.msgIds != null) {
			sourceIds = confirmData.msgIds;
		} else {
			String forwardIds = message.getBody_text();
			sourceIds = ChatMessageUtils.getForwardBodyIds(forwardIds);
		}
		final String finalSourceIds = sourceIds;

		if (confirmData.containsGraphMessage) {
			// With graph messages, their cloud-file graphs are created on an io thread first; the
			// send runs on the main thread only after that succeeds, and an error only clears the
			// sending flag.
			Single.create(new CloudFileGraphUploader(this, conversation, pendingMessages)).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onSuccess(Boolean isSuccess) {

							ChatMessageUtils.sendLocalMessage(ConversationSelecterActivity.this, conversation, message);
							ConversationMessageSender.getInstance().sendMessageWithCallback(
									ConversationSelecterActivity.this, conversation, message, finalSourceIds, listener);
						}

						@Override
						public void onError(Throwable e) {
							sending = false;
						}
					});

		} else {

			// The message is inserted locally before the network send so it appears in the chat at
			// once.
			ChatMessageUtils.sendLocalMessage(this, conversation, message);
			ConversationMessageSender.getInstance().sendMessageWithCallback(this, conversation, message, sourceIds,
					listener);
		}
	}

	/**
	 * Adds the graph's source id plus the target: a group adds its conversation id, a single chat
	 * adds the other user's id.
	 */
	private void collectGraphIds(Conversation conversation, MXChatMessageGraph graph,
			List<String> cloudGraphSourceIds, List<String> conversationIds, List<String> userIds) {
		if (graph != null) {
			cloudGraphSourceIds.add(graph.getSource_id());
		}

		if (conversation.isMultiUser()) { // 群聊
			conversationIds.add(String.valueOf(conversation.getConversation_id()));
		} else {
			String interlocutorIds = conversation.getInterlocutor_user_ids();
			if (TextUtils.isDigitsOnly(interlocutorIds)) {
				userIds.add(interlocutorIds);
			} else {
				// Interlocutor ids hold either one id or a pair that includes the current user;
				// with current user 7, "7,12" and "12,7" both add "12".
				String[] userIdsArr = interlocutorIds.split(",");
				if (TextUtils.equals(String.valueOf(currentUserId), userIdsArr[0])) {
					userIds.add(userIdsArr[1]);
				} else {
					userIds.add(userIdsArr[0]);
				}
			}
		}
	}

	/**
	 * Builds pendingMessages for the given shareType from the payload in extra, then opens the
	 * confirm dialog through sendCombinedMessageTo. Case 12 opens it asynchronously and case 16
	 * may skip it.
	 */
	private void prepareForwardMessages(@Nullable Conversation conversation, Object extra, int shareType) {
		if (pendingMessages == null) {
			pendingMessages = new ArrayList<>();
		}
		switch (shareType) {
		case 1: // share image
		case 2:
			// The progress listener is set before building because image sends report through the
			// sender's global listener.
			ConversationMessageSender.getInstance().setProgressListener((FileProgressListener) sendCallback);
			if (1 == shareType) {
				Uri uri = (Uri) extra;
				prepareImageUri(uri);
			} else {
				List<Uri> uris = (List<Uri>) extra;
				for (Uri uri : uris) {
					prepareImageUri(uri);
				}
			}
			break;
		case 12:
			// Card graphs are created on an io thread; the dialog opens from onSuccess on the main
			// thread, which is why this case returns instead of falling through to the common
			// call.
			Single.create(new GraphMessageLoader(ConversationSelecterActivity.this, conversation, cloudDocCards, true))
					.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<MXGraphMessageParam>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onSuccess(List<MXGraphMessageParam> mxGraphMessageParams) {
							if (mxGraphMessageParams != null) {
								for (MXGraphMessageParam param : mxGraphMessageParams) {
									if (param == null) {
										continue;
									}
									ConversationMessage graphMessage = param.getGraphMessage();
									if (graphMessage == null) {
										continue;
									}
									pendingMessages.add(graphMessage);
								}
								sendCombinedMessageTo(conversation, shareType);
							}
						}

						@Override
						public void onError(Throwable e) {
							sending = false;
							String msg = e.getMessage();
							WBSysUtils.shortToast(ConversationSelecterActivity.this, msg);
						}
					});
			return;
		case 15: {
			// Document cards replace any earlier pending messages: one card per cloud file id, all
			// from the current user.
			pendingMessages.clear();
			for (String fileId : cloudDocCards) {
				GuiseConversationMessage pendingMsg = new GuiseConversationMessage();
				pendingMsg.setMessage_type("card_message");

				pendingMsg.setGuiseMessageType("yozo_cloud_doc");
				pendingMsg.setGuiseMessageTypeTip("[" + getString(R.string.mx_cloud_doc) + "]");
				pendingMsg.setCloudFileId(fileId);
				pendingMsg.setSender_id(currentUserId);

				pendingMessages.add(pendingMsg);
			}

		}
			break;
		case 16: {
			if (!TextUtils.isEmpty(wpsCloudDoc)) {
				// 重置集合，重新放入wps的guck数据
				pendingMessages.clear();
				// One card is built per entry of cloudDocCards, and every card carries the same
				// files JSON.
				for (int i = 0; i < cloudDocCards.size(); i++) {
					GuiseConversationMessage pendingMsg = new GuiseConversationMessage();
					pendingMsg.setMessage_type("card_message");

					pendingMsg.setGuiseMessageType("wps_cloud_doc");
					pendingMsg.setGuiseMessageTypeTip("[" + getString(R.string.mx_cloud_doc) + "]");
					pendingMsg.setWpsCloudFileJSON(wpsCloudDoc);
					pendingMsg.setSender_id(currentUserId);

					pendingMessages.add(pendingMsg);
				}
			} else {
				return;
			}
		}
			break;
		case 6:
		case 9: {
			MXChatPluginMessge pluginMsg = pluginMessage;
			// With no tapped conversation the plugin message is built against the first selected
			// one; the local id uses the same "a_" scheme as other local messages.
			Conversation target = conversation != null ? conversation : selectedConversations.get(0);
			ConversationMessage newMsg = ChatController.getInstance().createNewPluginMessage(pluginMsg.toJsonString(),
					target.getConversation_id(), currentUserId);
			newMsg.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
			newMsg.setBrief(pluginMsg.getBrief());
			pendingMessages.add(newMsg);
		}
			break;
		case 7: // sharefile
		case 8:
			ConversationMessageSender.getInstance().setProgressListener((FileProgressListener) sendCallback);
			// Type 7 carries one path string; type 8 carries a list of Uris, and only file Uris
			// are used, the rest skipped.
			if (7 == shareType) {
				String path = (String) extra;
				sendFileByPath(path);
				break;
			}
			List<Uri> paths = (List<Uri>) extra;
			for (Uri uri : paths) {
				if (uri.toString().startsWith("file://")) {
					String uripath = uri.toString().replaceFirst("file://", "");
					sendFileByPath(uripath);
				}
			}
			break;
		case 0: { // share text
			String textStr = (String) extra;
			ConversationMessage textMsg = createShareMessage(textStr);
			pendingMessages.add(textMsg);
		}
			break;
		case 13: {
            // passExtra must be JSON; its "brief" field becomes the text of the message.
            JSONObject jsonObject = JSON.parseObject(passExtra);
			String text = jsonObject.getString("brief");
			ConversationMessage fMessage = ChatMessageUtils.createTextMessage(this, conversation, text);
			pendingMessages.add(fMessage);
		}
			break;
		default: // normal case
			// Any other type passes a ready ConversationMessage, e.g. the share_link message
			// performShare builds for type 4.
			ConversationMessage cMsg = (ConversationMessage) extra;

			pendingMessages.add(cMsg);
			break;
		}

		sendCombinedMessageTo(conversation, shareType);
	}

	/**
	 * Forwards the file fileId to a chat through PanRepository. When isEmtpy is true the
	 * conversation is a local draft, so the interlocutor ids are sent instead of a conversation id
	 * and the server creates the chat.
	 */
	private void forwardToConversation(Conversation a, boolean isEmtpy) {
		String userIds = "";
		if (!isEmtpy) {
			userIds = String.valueOf(a.getConversation_id());
		} else {
			userIds = a.getInterlocutor_user_ids();
		}

		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.mx_warning_dialog_title),
				getResources().getString(R.string.mx_dialog_sending), true);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		PanRepository repository = new PanRepository();
		repository.forwardToChat(fileId, userIds, isEmtpy, new WBViewCallBack(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void success(Object data) {
				super.success(data);
				// An existing chat gets one message back; it is stored and set as the
				// conversation's last message.
				if (!isEmtpy) {
					JSONObject result = (JSONObject) data;
					ConversationMessage chatMessage = new ConversationParser().parseMessageWithReplies(result);

					chatMessage.setLocalSortId(null);
					chatMessage.setId(ChatDatabase.getInstance(ConversationSelecterActivity.this).insertMessage(chatMessage));
					ChatDatabase.getInstance(ConversationSelecterActivity.this).updateConversationLastMessage(chatMessage,
							a.getConversation_id(), currentUserId);
					ChatSettings.getInstance().markDirty();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ConversationSelecterActivity.this.finish();
				} else {

					ConversationParser parser = new ConversationParser();
					List<ConversationMessage> messagesList = new ArrayList<>();
					Conversation conversation = null;
					ConversationCatalog category = null;
					JSONObject json = (JSONObject) data;
					JSONArray references = (JSONArray) json.get("references");
					// A new chat returns references: the server conversation and possibly a
					// category, which is cached only when its id is above 0 and not 1.
					for (Object s : references) {
						JSONObject referObj = (JSONObject) s;
						String type = referObj.getString("type");
						if ("conversation".equals(type)) {
							conversation = parser.parseConversation(mContext, referObj);
							conversation.setUnread_messages_count(0);
						} else if ("category".equals(type)) {
							int id = referObj.getIntValue("id");
							if (id > 0 && id != 1) {
								category = parser.parseCatalog(referObj);
							}
						}
					}
					if (category != null) {
						MXCacheManager.getInstance().cacheCatalog(category);
					}
					JSONArray items = (JSONArray) json.get("items");
					for (Object o : items) {
						JSONObject itemObj = (JSONObject) o;
						ConversationMessage message = parser.parseMessageWithReplies(itemObj);
						if (message != null) {
							messagesList.add(message);
						}
					}

					// Only the first returned item is stored; the server conversation takes over
					// the local draft's row id, and the record is updated under the draft's old
					// conversation id.
					if (!messagesList.isEmpty()) {
						ConversationMessage chatMessage = messagesList.get(0);
						chatMessage.setLocalSortId(null);
						chatMessage.setId(ChatDatabase.getInstance(ConversationSelecterActivity.this).insertMessage(chatMessage));
						ChatDatabase.getInstance(ConversationSelecterActivity.this).updateConversationLastMessage(chatMessage,
								a.getConversation_id(), currentUserId);

						conversation.setId(a.getId());
						ChatDatabase.getInstance(ConversationSelecterActivity.this).updateConversationRecord(
								a.getConversation_id(), conversation);
						ChatDatabase.getInstance(ConversationSelecterActivity.this).updateConversationDraft(conversation);

						ChatSettings.getInstance().markDirty();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ConversationSelecterActivity.this.finish();
					}
				}
				// The toast is shown in both branches, even when the new-chat response held no
				// items.
				WBSysUtils.toast(context, context.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);

			}
		});

	}

	/**
	 * Stamps a clone for a target before sending. The old message id is saved as
	 * forwarded_message_id before it is replaced with a temporary hashCode id, so the forward
	 * keeps its source.
	 */
	private void prepareMessageForConversation(ConversationMessage cMsg, Conversation a) {
		if (cMsg == null || a == null) {
			return;
		}

		cMsg.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
		cMsg.setConversation_id(a.getConversation_id());
		cMsg.setCurrent_user_id(a.getCurrent_user_id());
		cMsg.setSender_id(a.getCurrent_user_id());
		cMsg.setCreated_at(String.valueOf(System.currentTimeMillis()));
		cMsg.setMessageSendState(1);
		cMsg.setForwarded_message_id(cMsg.getMessage_id());
		cMsg.setMessage_id(cMsg.hashCode());
		// Reply data is cleared, so a forwarded reply arrives as a plain message.
		cMsg.setReplyToMsgJson("");
		cMsg.setReplyToMsgId(0);

		saveMessageToDb(cMsg, a);

		// The open chat's in-memory list gets the message at its head or tail, matching its DESC
		// or other message order.
		if (openedConversationId != -999 && a.getConversation_id() == openedConversationId) {
			if ("DESC".equalsIgnoreCase(a.getMessage_order())) {
				MessageCache.getInstance().addToHead(cMsg);
			} else {
				MessageCache.getInstance().addToTail(cMsg);
			}
		}
	}

	/**
	 * Turns a local image path into a pending image message with file Uris for thumbnail and
	 * original; GIFs become emoji_message with size and paths in a JSON body.
	 */
	private void addImageMessage(ConversationMessage inputMessage, String path) {
		String thpath = WBSysUtils.createImThumbnail(path);
		inputMessage.setThumbnail_url("file://" + thpath);
		inputMessage.setOpen_preview_url("file://" + path);

		inputMessage.setLocalThumbnail("file://" + thpath);
		inputMessage.setLocalOriginal("file://" + path);

		GifInfo gifInfo = FileUtils2.getGifInfo(path);

		if (gifInfo.isGif) {
			Emoji emoji = new Emoji();
			emoji.setWidth(gifInfo.width);
			emoji.setHeight(gifInfo.height);
			emoji.setPath(inputMessage.getLocalOriginal());
			emoji.setThumbnail(inputMessage.getLocalThumbnail());
			inputMessage.setMessage_type("emoji_message");
			String jsonString = JSON.toJSONString(emoji);
			inputMessage.setBody_text(jsonString);
		} else {
			inputMessage.setMessage_type("image");
		}

		// GIFs are marked as original images so they are uploaded unchanged.
		inputMessage.setOriginal_image(gifInfo.isGif);
		List<UploadFile> uploadFiles = new ArrayList<>();
		UploadFile uploadFile = new UploadFile(new File(path));
		// The upload name is the current millisecond time plus ".gif" or ".jpg", e.g.
		// <millis>.jpg.
		uploadFile.setFileName(System.currentTimeMillis() + (gifInfo.isGif ? ".gif" : ".jpg"));
		uploadFiles.add(uploadFile);
		inputMessage.setUploadFiles(uploadFiles);
		inputMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
		inputMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
		inputMessage.setMessageSendState(1);
		inputMessage.setCurrent_user_id(currentUserId);
		inputMessage.setSender_id(currentUserId);
		// The hashCode stands in as a local message id until the send.
		inputMessage.setMessage_id(inputMessage.hashCode());

		pendingMessages.add(inputMessage);
	}

	/**
	 * Builds a pending file message for path; fileName replaces the upload name only when
	 * non-empty, and also gives the MIME type and display name.
	 */
	private void addFileMessage(ConversationMessage inputMessage, String path, String fileName) {
		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
		File file = new File(path);
		UploadFile uploadFile = new UploadFile(file.getName(), file);
		if (fileName != null && !"".equals(fileName)) {
			uploadFile.setFileName(fileName);
		}

		inputMessage.setDownload_url("file://" + path);
		inputMessage.setContent_type(FileUtils2.getMimeType(fileName));
		uploadFiles.add(uploadFile);
		inputMessage.setName(fileName);
		// File.length() is 0 for a missing file, so the size is then 0.
		inputMessage.setSize(file.length());
		inputMessage.setUploadFiles(uploadFiles);
		inputMessage.convertUploadFilesJson();
		inputMessage.setCurrent_user_id(currentUserId);
		inputMessage.setSender_id(currentUserId);
		inputMessage.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
		inputMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
		inputMessage.setMessageSendState(1);
		inputMessage.setMessage_id(inputMessage.hashCode());

		pendingMessages.add(inputMessage);
	}

	/**
	 * Records the send-state flag in the msg_state preferences; commit writes it before returning.
	 */
	private void saveSendState(Boolean sendState) {
		SharedPreferences msgStates = this.getSharedPreferences("msg_state", MODE_PRIVATE);
		SharedPreferences.Editor editor = msgStates.edit();
		editor.putBoolean("msg_sendstate_end", sendState);
		editor.commit();
	}

	/**
	 * Counts outstanding sends for one batch. Every success, failure, new-conversation event or
	 * onItemDone lowers the count, so failed items do not stall completion; e.g. 2 targets with 1
	 * message start at 2 and end after the second event.
	 */
	static class SendCountCallback implements FileProgressListener {
		WeakReference<ConversationSelecterActivity> activityRef;
		int pendingCount;

		SendCountCallback(ConversationSelecterActivity activity, int count) {
			activityRef = new WeakReference<ConversationSelecterActivity>(activity);
			pendingCount = count;
		}

		private void checkAllDone() {
			// The store is marked dirty even when the activity is already gone; the UI work below
			// needs a live activity.
			if (pendingCount <= 0) {
				ChatSettings.getInstance().markDirty();

				ConversationSelecterActivity activity = activityRef.get();
				if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
					return;
				}

				// Each selected target may get the leave message, then finishWithResult closes the
				// screen.
				for (Conversation target : selectedConversations) {
					if (target == null) {
						continue;
					}

					activityRef.get().sendLeaveMessageThenFinish(target);
				}
				// Forward types 5 and 10 show the forward toast; others show the share toast.
				if (activity.shareType != 10 && activity.shareType != 5) {
					WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
				} else {
					WBSysUtils.toast(
							activity,
							activity.getString(R.string.mx_toast_forward_success),
							Toast.LENGTH_SHORT);
				}

				if (activityRef.get().forwardPending) {
					activityRef.get().forwardPending = false;
					if (ConversationSelecterSearchActivity.getCallback() != null) {
						ConversationSelecterSearchActivity.getCallback().finishActivity();
					}
				}
			}
		}

		public void onItemDone() {
			pendingCount--;
			checkAllDone();
		}

		@Override
		public void onFileProgressUpdate(ConversationMessage cMessage, UploadChunker uploadChunker) {

		}

		@Override
		public void onMessageReplySuccess(Conversation a, ConversationMessage cMessage) {
			pendingCount--;
			checkAllDone();
		}

		@Override
		public void onMessageSendFail(MXError mxError) {
			pendingCount--;
			checkAllDone();
		}

		@Override
		public void onNewConversationSuccess(Conversation conversation) {
			pendingCount--;
			checkAllDone();
		}
	}

	/**
	 * Single-target completion listener registered as sendCallback. A success first answers the JS
	 * callback, then switches on shareType to pick the toast, the broadcast and whether to close
	 * the screen.
	 */
	static class ForwardCallback implements FileProgressListener {

		private WeakReference<ConversationSelecterActivity> activityRef;

		public ForwardCallback(ConversationSelecterActivity activity) {
			activityRef = new WeakReference<ConversationSelecterActivity>(activity);
		}

		/**
		 * Reports the conversation to the JS callback only when a callback index was given and a
		 * context for it exists.
		 */
		private void callJsCallback(Activity activity, Conversation conversationBack, String conversationCallbackIndex) {
			if (!TextUtils.isEmpty(conversationCallbackIndex)) {
				CallbackContext conversationCallBack = MXUIEngine.getInstance().getWebManager()
						.getJsCallBackContext(conversationCallbackIndex);
				if (conversationCallBack != null) {
					List<Conversation> conversationList = new ArrayList<Conversation>();
					conversationList.add(conversationBack);
					ChatController.getInstance().jsCallBackConversationInfo(activity, conversationList,
							conversationCallBack);
				}
			}
		}

		@Override
		public void onFileProgressUpdate(ConversationMessage cMessage, UploadChunker uploadChunker) {

		}

		@Override
		public void onMessageReplySuccess(Conversation conversationBack, ConversationMessage cMessage) {
			ChatSettings.getInstance().markDirty();
			final ConversationSelecterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			callJsCallback(activity, conversationBack, activity.callbackIndex);
            Intent intent = new Intent("com.welbefen.action.conversation.update");

            switch (activity.shareType) {
			// Web share: the converted conversation is passed to the share listener, then either
			// the result dialog or finish follows.
			case 4:
				MXJsonCallBack shareJSListener = MXUIEngine.getInstance().getWebManager().getShareJSListener();
				if (shareJSListener != null) {
					shareJSListener.onResult(JsonAssetUtils.toExposedJson(ChatService.getInstance()
							.convertMXConversation(activity, conversationBack)));
				}
				if (activity.shareConfirm) {
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
						activity.progressDialog = null;
					}
					activity.showShareResultDialog();
				} else {
					activity.finish();
				}
				WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
				activity.sendLeaveMessageThenFinish(conversationBack);
				break;
            case 5:
                WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
				activity.sendLeaveMessageThenFinish(conversationBack);
                break;
			case 6:
				// Contact cards say "sent", other plugin messages say "forwarded"; the chat list
				// is refreshed and the last message recalculated.
				if (activityRef.get().isContactCardMode()) {
					WBSysUtils.toast(activity, activity.getString(R.string.mx_send_success), Toast.LENGTH_SHORT);
				} else {
					WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
				}
				activity.sendLeaveMessageThenFinish(conversationBack);
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				ConversationActivity.sendRefreshBroadcast(activity, true);
				ChatController.getInstance().updateConversationLastMessageByConversationID(activityRef.get(),
						conversationBack.getConversation_id(), activityRef.get().currentUserId);
				// With stay false the target chat is opened; the second argument is chosen by
				// whether it is a group.
				if (!activity.stay) {
					MXUIEngine.getInstance().getChatManager().autoEnterChatOpenSelf(activity,
							conversationBack.getConversation_id(), conversationBack.isMultiUser()
									? 1002 : 1001);
				}
				activity.finish();
				break;
			case 7:
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				WBSysUtils.toast(activity, activity.getString(R.string.mx_send_success), Toast.LENGTH_SHORT);
				activity.sendLeaveMessageThenFinish(conversationBack);
                intent.putExtra("updatedConversation", conversationBack);
                intent.putExtra("com.welbefen.action.message.refresh.force", true);
                activity.sendBroadcast(intent);
				activity.finish();
				break;
			case 9:
				// Recommendations may send several messages; only when sentCount reaches
				// pendingCount (e.g. 3 of 3) is the dialog shown or the screen closed.
				activity.sentCount++;
				if (activity.sentCount == activity.pendingCount) {
					activity.sending = false;
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
						activity.progressDialog = null;
					}

					if (activity.shareConfirm) {
						activity.showShareResultDialog();
					} else {
                        intent.putExtra("updatedConversation", conversationBack);
                        intent.putExtra("com.welbefen.action.message.refresh.force", true);
                        activity.sendBroadcast(intent);
						activity.finish();
					}
					WBSysUtils.toast(
							activity,
							activity.getString(R.string.mx_ocu_setting_recommend_succeed),
							Toast.LENGTH_SHORT);
					activity.sendLeaveMessageThenFinish(conversationBack);
				}
				break;
			case 10:
				WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
				activity.sendLeaveMessageThenFinish(conversationBack);
				break;
			default:
				// Same counting as case 9; the toast text depends on imageEdit.
				activity.sentCount++;
				if (activity.sentCount == activity.pendingCount) {
					activity.sending = false;
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
						activity.progressDialog = null;
					}

					if (activity.shareConfirm) {
						activity.showShareResultDialog();
					} else {
                        intent.putExtra("updatedConversation", conversationBack);
                        intent.putExtra("com.welbefen.action.message.refresh.force", true);
                        activity.sendBroadcast(intent);
						activity.finish();
					}
					activity.sendLeaveMessageThenFinish(conversationBack);
					WBSysUtils.toast(activity,
							activity.imageEdit ? activity.getString(R.string.mx_toast_forward_success) : activity.getString(R.string.mx_toast_share_success),
							Toast.LENGTH_SHORT);
				}
				break;
			}
		}

		/**
		 * Any failure ends the whole flow: the error text is shown when non-blank, counters reset,
		 * send state saved and the screen closed.
		 */
		@Override
		public void onMessageSendFail(MXError mxError) {
			final ConversationSelecterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if (mxError != null && mxError.getMessage() != null && mxError.getMessage().trim().length() > 0) {
				WBSysUtils.toast(activity, String.valueOf(mxError.getMessage()), Toast.LENGTH_SHORT);
			}

			activity.sending = false;
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}

			activity.sentCount = 0;
			activity.pendingCount = 0;

			activity.saveSendState(true);
			activity.finish();
		}

		@Override
		public void onNewConversationSuccess(Conversation conversation) {

		}
	}

	/**
	 * Gives every pair the attachment JSON from the single upload and sends each normally; one
	 * counter sized to the pair count tracks completion.
	 */
	private void sendLocalAttachments(String attachment, List<MessageConversationPair> pairs) {
		SendCountCallback callback = new SendCountCallback(this, pairs.size());
		for (MessageConversationPair p : pairs) {
			ConversationMessage origin = p.message;
			origin.setLocalAttach_json(attachment);
			ConversationMessageSender.getInstance().setProgressListener(callback);
			ConversationMessageSender.getInstance().sendNormal(this, p.conversation, origin, callback);
		}
	}

	private static void addInterlocutorId(List<String> ids, Conversation chat) {
		ids.add(chat.getInterlocutor_user_ids());
	}

	/**
	 * Adds or removes the chip for one conversation. Adding is skipped when a chip with that id
	 * already exists; removing hides the bar once the selection is empty.
	 */
	private void updateSelectedView(boolean isAdd, Conversation chat) {
		if (chat == null) {
			return;
		}
		if (isAdd) {
			String interId = String.valueOf(chat.getConversation_id());
			if (selectedViews.containsKey(interId)) {
				return;
			}
			View selectedView = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
			ImageView selectImage = (ImageView) selectedView.findViewById(R.id.seleced_avatar);
			TextView selectName = (TextView) selectedView.findViewById(R.id.seleced_name);
			if (!TextUtils.isEmpty(chat.getDisplayAvatarUrl())) {
				ImageUtil.loadImageWithUid(selectImage, chat.getDisplayAvatarUrl(), chat.getCurrent_user_id());
			}
			String name = chat.getConversation_name();
			if (TextUtils.isEmpty(name)) {
				chat.convertInterlocutor_user_name(this);
				name = chat.getInterlocutor_user_name();
			}
			selectName.setText(EmojiUtils.parseEmoji(this, name, selectName.getTextSize()));
			selectedView.setTag(chat);
			selectedView.setOnClickListener((v) -> removeSelectedView(v));
			selectedViews.put(interId, selectedView);
			selectedAvatarLayout.addView(selectedView);
			scheduleScrollSelected();
		} else {
			String interId = String.valueOf(chat.getConversation_id());
			View selectedView = selectedViews.get(interId);
			if (selectedView != null) {
				selectedAvatarLayout.removeView(selectedView);
				selectedViews.remove(interId);
			}
			if (selectedConversations.isEmpty()) {
				selectLayout.setVisibility(View.GONE);
				if (dividerView != null) {
					dividerView.setVisibility(View.GONE);
				}
			}
		}
		updateConfirmButton();
	}

	/**
	 * True for messages that cannot be forwarded by server id: not in send state 0, without a
	 * positive message id, or of type "thread". These are re-sent as new messages instead.
	 */
	private boolean isNonForwardable(ConversationMessage msg) {
		if (msg.getMessageSendState() != 0) {
			return true;
		}
		if (msg.getMessage_id() <= 0) {
			return true;
		}
		if (msg.getMessage_type().equals("thread")) {
			return true;
		}
		return false;
	}

	/**
	 * Sends every pair and counts results in one SendCountCallback sized to the pair list.
	 */
	private void sendMessageList(int type, List<MessageConversationPair> pairs) {
		SendCountCallback callback = new SendCountCallback(this, pairs.size());
		for (MessageConversationPair p : pairs) {
			ConversationMessage message = p.message;

			if (message instanceof GuiseConversationMessage) {
				String msgType = ((GuiseConversationMessage) message).getGuiseMessageType();

				if (TextUtils.equals(msgType, "yozo_cloud_doc")) {
					// A pair without a conversation returns from the method, so later pairs in the
					// list are not sent.
					if (p.conversation == null) {
						return;
					}
					String fileId = ((GuiseConversationMessage) p.message).getCloudFileId();
					String other = ChatMessageUtils.getOtherUserId(p.conversation.getInterlocutor_user_ids(), currentUserId);

					CloudDocHelper cloudDocHelper = CloudDocHelper.getInstance();
					String textJson = cloudDocHelper.buildConversationDocRequest(p.conversation, p.conversation.isMultiUser(), 1, fileId, other);
					ConversationMessageSender.getInstance().sendByIdentifier(this, p.conversation, textJson,
							callback);

				} else if (TextUtils.equals(msgType, "wps_cloud_doc")) {
					if (p.conversation == null) {
						return;
					}
					GuiseConversationMessage pendingMessage = (GuiseConversationMessage) p.message;

					// wps 云文档卡片转发
					boolean isMulti = p.conversation.isMultiUser();
					JSONObject json = new JSONObject();

					String wpsFileJsonStr = pendingMessage.getWpsCloudFileJSON();
					JSONArray filesArr = null;
					try {
						filesArr = TextUtils.isEmpty(wpsFileJsonStr) ? null : JSON.parseArray(wpsFileJsonStr);
					} catch (Exception e) {
						filesArr = new JSONArray();
					}
					json.put("files", filesArr);

					if (isMulti) {
						json.put("conversationId", p.conversation.getConversation_id());
					} else {
						json.put("userId", Integer.parseInt(
								ChatMessageUtils.getOtherUserId(p.conversation.getInterlocutor_user_ids(), currentUserId)));
					}
					ConversationMessageSender sender = ConversationMessageSender.getInstance();
					MessageActionListener listener = callback;
					sender.sendByIdentifierWithCallback(this, p.conversation, json.toJSONString(), listener);
				}

			} else {
				switch (type) {
				case 0: // share text
				case 4:
				case 12:
					ConversationMessageSender.getInstance().sendAsCopy(ConversationSelecterActivity.this, p.conversation,
							p.message, callback);
					break;
				case 1: // share image
				case 2:
				case 7: // sharefile
				case 8:
					// sendImageMessage takes no listener, so the counter is registered as the
					// global progress listener first.
					ConversationMessageSender.getInstance().setProgressListener(callback);
					ConversationMessageSender.getInstance().sendImageMessage(ConversationSelecterActivity.this,
							p.conversation, p.message);
					break;
				default: // normal case
					ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this,
							p.conversation, p.message, callback);
					break;
				}
			}
		}
	}

	/**
	 * Opens the contact picker. In multi-select it limits picks to the remaining slots, e.g. 4
	 * selected gives 5, and pre-marks people from selected single chats; single mode allows
	 * departments and uses request code 18883.
	 */
	private void openContactPicker(View v) {

		if (isMultiSelectMode()) {
			if (selectedConversations.size() >= MAX_SELECT_COUNT) {
				WBSysUtils.shortToast(ConversationSelecterActivity.this,
						getResources().getString(R.string.mx_conversation_multi_select_max_tip,
								MAX_SELECT_COUNT));
			} else {
				int maxSelectCount = MAX_SELECT_COUNT - selectedConversations.size();
				List<String> selectedIds = new ArrayList<String>();
				if (!selectedConversations.isEmpty()) {
					selectedConversations.stream().filter((c) -> {
						return isSingleConversation(c);
					}).collect(Collectors.toList()).stream().forEach((c) -> {
						addInterlocutorId(selectedIds, c);
					});
				}

				ContactsParams params = new ContactsParams.Builder().setMode(101)
						.setDeptSelectAble(false).setSelectedPersons(selectedIds).setJudgeImPermission(true)
						.setSelectMaxNum(maxSelectCount).build(this);

				ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, REQUEST_CONTACT_PICK);
			}
		} else {
			ContactsParams params = new ContactsParams.Builder().setMode(101)
					.setDeptSelectAble(true).setJudgeImPermission(true).setSelectDeptContainChild(true).build(this);

			ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 18883);
		}

	}

	private static boolean isSingleConversation(Conversation c) {
		return !c.isMultiUser();
	}

	/**
	 * Entry point for a chosen target. A null target or multi-select sends to the whole selection,
	 * and only when it is non-empty; the sending flag makes repeated taps do nothing.
	 */
	private void forwardToSelected(Conversation chat) {
		if (sending) {
			return;
		}

		if (chat == null || isMultiSelectMode()) {
			if (forwardMessages != null) {
				pendingMessages = new ArrayList<>(forwardMessages);
			}

			if (!selectedConversations.isEmpty() && isMultiSelectMode()) {
				performShare(null);
			}
		} else { // send to a conversation

			if (forwardMessages != null) {
				pendingMessages = new ArrayList<>(forwardMessages);
			}
			// From the document viewer nothing is sent here: after a 500 ms progress dialog the
			// chat is opened with the picked file, and this screen closes.
			if (fromDocView) {

				progressDialog = ProgressDialog.show(ConversationSelecterActivity.this,
						getResources().getString(R.string.mx_warning_dialog_title),
						getResources().getString(R.string.mx_dialog_sending), true);

				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Intent gotoConversation = new Intent(ConversationSelecterActivity.this,
								ConversationActivity.class);
						gotoConversation.putExtra("conversation_object", chat);
						gotoConversation.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerObject);
						gotoConversation.putExtra("from_docview", true);
						ConversationSelecterActivity.this.startActivity(gotoConversation);
						ConversationSelecterActivity.this.finish();
					}
				}, 500);

			} else {
				performShare(chat);

			}
		}
	}

	/**
	 * Shows the confirm dialog for shared content. pendingCount is reset to the number of pending
	 * messages, which ForwardCallback compares against for single-target sends.
	 */
	private void sendCombinedMessageTo(@Nullable Conversation conversation, int shareType) {
		sentCount = 0;
		pendingCount = pendingMessages.size();
		if (confirmData == null) {
			confirmData = new ConfirmData();
			confirmData.isShare = true;
			ChatMessageUtils.fillForwardConfirmData(this, conversation, confirmData, pendingMessages);
		} else {
			fillConfirmData(conversation);
		}

		MessageCombineForwardDialog messageCombineForwardDialog = new MessageCombineForwardDialog();
		messageCombineForwardDialog.setConfirmData(confirmData);
		messageCombineForwardDialog.setOnForwardListener(new MessageCombineForwardDialog.OnForwardListener() {
			@Override
			public void onCancel(View view) {
				sending = false;

				pendingMessages.clear();
			}

			@Override
			public void onConfirm(View view, ConfirmData confirmData) {
				boolean stop = checkSelectionAllowed(conversation);
				if (stop) {
					sending = false;
					return;
				}

				progressDialog = ProgressDialog.show(view.getContext(),
						view.getContext().getString(R.string.mx_warning_dialog_title),
						view.getContext().getString(R.string.mx_dialog_sending), true);

				// Type 13 returns the chosen conversations to the caller instead of sending.
				if (shareType == 13) {
					returnConversationResult(conversation);
				} else {
					if (conversation == null || isMultiSelectMode()) {
						sendMessagesToConversations(shareType);
					} else {

						// A single target sends each pending message with sendCallback, so
						// ForwardCallback sees one success per message.
						for (ConversationMessage msg : pendingMessages) {
							sendMessageToConversation(conversation, msg, shareType);
						}
					}
					// For web shares, an articleId in the graph JSON is reported to
					// CircleMessageApi; parse errors are swallowed so the share itself is not
					// affected.
					if (shareType == 4) {
						ConversationMessage combineMessage = confirmData.msg;
						if (combineMessage != null && !TextUtils.isEmpty(combineMessage.getGraph_json())) {
							try {
								String graphStr = combineMessage.getGraph_json();
								JSONObject graphJson = JSON.parseObject(graphStr);
								if (graphJson != null) {
									String articleId = graphJson.getString("articleId");
									if (!TextUtils.isEmpty(articleId)) {
										CircleMessageApi circleMessageApi = new CircleMessageApi();
										circleMessageApi.reportArticleShare(articleId,
												new WBViewCallBack(ConversationSelecterActivity.this));
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		});

		messageCombineForwardDialog.show(getSupportFragmentManager(), "MessageCombineForwardDialog");
	}

	/**
	 * Inserts the message with a null sort id, keeps the row id it returns, and makes it the
	 * conversation's last message; a conversation in state 2 is moved to state 3 and saved.
	 */
	private void saveMessageToDb(ConversationMessage chatMessage, Conversation conversation) {
		chatMessage.setLocalSortId(null);
		chatMessage.setId(ChatDatabase.getInstance(ConversationSelecterActivity.this).insertMessage(chatMessage));
		ChatDatabase.getInstance(ConversationSelecterActivity.this)
				.updateConversationLastMessage(chatMessage, conversation.getConversation_id(), currentUserId);

		if (conversation.getState() == 2) {
			conversation.setState(3);
			ChatDatabase.getInstance(ConversationSelecterActivity.this).updateConversationState(conversation);
		}
	}

	/**
	 * A null target makes forwardToSelected send to the whole selection.
	 */
	private void onConfirmClick(View v) {
		forwardToSelected((Conversation) null);
	}

	/**
	 * Sends pendingMessages[i] to one conversation, choosing the path from the message type; an
	 * empty list or null entry does nothing.
	 */
	private void sendMessageByType(@Nullable Conversation a, int i) {
		if (pendingMessages == null || pendingMessages.size() <= 0) {
			return;
		}
		ConversationMessage msg = pendingMessages.get(i);
		if (msg == null) {
			return;
		}
		String type = msg.getMessage_type();
		// Text loses span markup through getCopyText; notice messages are sent as text_message.
		if (type.equals("text_message") || type.equals("plugin_message")) {
			if (type.equals("text_message")) {
				String textBody = msg.getBody_text();
				String pureText = SpannableTextView.getCopyText(textBody);
				msg.setBody_text(pureText);
			}
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().queueDraftSend(this, a, msg, sendCallback);
		} else if (type.equals("notice_message")) {
			String pureText = SpannableTextView.getCopyText(msg.getBody_text());
			msg.setBody_text(pureText);
			prepareAndSendMessage(msg, a);
			msg.setMessage_type("text_message");
			ConversationMessageSender.getInstance().queueDraftSend(this, a, msg, sendCallback);
		} else if (type.equals("voice_file")) {
			// Attachments already on the server are referenced by a token such as
			// "uploaded_file:42" for file id 42, so nothing is uploaded again.
			msg.setLocalAttach_json(String.format("voice_file:%d", msg.getFile_id()));
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().sendNormal(this, a, msg, sendCallback);
		} else if (msg.getMessageMode() == ConversationMessage.Mode.SENDER_FILE ||
				msg.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
			// In a secrecy scene files are first converted by sendCloudDocMessage, and the
			// converted message is sent from its callback.
			if (ChatMessageUtils.isSecrecyScene(a)) {
				ChatMessageUtils.sendCloudDocMessage(this, a, msg, new WBViewCallBack(this) {

					@Override
					public void success(Object response) {
						super.success(response);
						if (response != null) {
							ConversationMessage msg = (ConversationMessage) response;
							prepareAndSendMessage(msg, a);
							ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this, a, msg, sendCallback);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}
				});
				return;
			}
			if (msg.getFile_id() > 0) { // send as a copy of uploaded
										// file
				msg.setLocalAttach_json(String.format("uploaded_file:%d", msg.getFile_id()));
				prepareAndSendMessage(msg, a);
				ConversationMessageSender.getInstance().sendNormal(this, a, msg, sendCallback);
			} else {
				prepareAndSendMessage(msg, a);
				ConversationMessageSender.getInstance().sendWithUploads(this, a, msg, sendCallback);
			}
		} else if (type.equals("image")) {
			if (msg.isOriginal_image()) {
				msg.setLocalAttach_json(String.format("original_image:%d", msg.getFile_id()));
			} else {
				msg.setLocalAttach_json(String.format("uploaded_file:%d", msg.getFile_id()));
			}
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().sendNormal(this, a, msg, sendCallback);
		} else if (type.equals("video")) {
			msg.setLocalAttach_json(String.format("uploaded_file:%d", msg.getFile_id()));
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().sendNormal(this, a, msg, sendCallback);
		} else if (type.equals("share_link") || type.equals("link") || "thread".equals(type)) {
			msg.convertShareGraphJsonTrimSSO();
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().sendAsCopy(this, a, msg, sendCallback);
		} else if ("forward_message".equals(type)) {
			sendForwardMessage(a, msg, null);
		} else if ("emoji_message".equals(type)) {
			prepareAndSendMessage(msg, a);
			ConversationMessageSender.getInstance().sendAsForward(this, a, msg, sendCallback);
		} else if ("graph_message".equals(type)) {
			ArrayList<String> cloudGraphSourceIds = new ArrayList<String>();
			ArrayList<String> conversationIds = new ArrayList<String>();
			ArrayList<String> userIds = new ArrayList<>();
			MXChatMessageGraph graph = MessageGraphCache.getInstance().resolveMessageGraph(msg);

			collectGraphIds(a, graph, cloudGraphSourceIds, conversationIds, userIds);

			// Graph messages are rebuilt for the target on an io thread; the first returned
			// message is sent as a copy.
			Single.create(new GraphMessageLoader(ConversationSelecterActivity.this, a, cloudGraphSourceIds, false))
					.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<MXGraphMessageParam>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onSuccess(List<MXGraphMessageParam> mxGraphMessageParams) {
							if (mxGraphMessageParams != null) {
								MXGraphMessageParam param = mxGraphMessageParams.get(0);
								if (param != null) {
									ConversationMessage message = param.getGraphMessage();
									if (message != null) {
										prepareAndSendMessage(message, a);
										ConversationMessageSender.getInstance().sendAsCopy(ConversationSelecterActivity.this,
												a, message, sendCallback);
									}
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							sending = false;
							String msg = e.getMessage();
							WBSysUtils.shortToast(ConversationSelecterActivity.this, msg);
						}
					});
		} else {
			WBSysUtils.toast(this, getString(R.string.mx_toast_msg_type_not_support_forward), Toast.LENGTH_SHORT);
			sending = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Stamps a message for a target, sets a temporary hashCode id and send state 1, clears reply
	 * data and stores it locally; the caller sends it afterwards.
	 */
	private void prepareAndSendMessage(ConversationMessage cMsg, Conversation a) {
		if (cMsg == null || a == null) {
			return;
		}

		cMsg.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
		cMsg.setConversation_id(a.getConversation_id());
		cMsg.setCurrent_user_id(a.getCurrent_user_id());
		cMsg.setSender_id(a.getCurrent_user_id());
		cMsg.setCreated_at(String.valueOf(System.currentTimeMillis()));
		cMsg.setMessageSendState(1);
		cMsg.setMessage_id(cMsg.hashCode());
		cMsg.setReplyToMsgJson("");
		cMsg.setReplyToMsgId(0);

		saveMessageToDb(cMsg, a);

		// The same in-memory update as prepareMessageForConversation, for the chat that is open.
		if (openedConversationId != -999 && a.getConversation_id() == openedConversationId) {
			if ("DESC".equalsIgnoreCase(a.getMessage_order())) {
				MessageCache.getInstance().addToHead(cMsg);
			} else {
				MessageCache.getInstance().addToTail(cMsg);
			}
		}
	}

	/**
	 * Runs on a worker thread because request2 blocks on the network. Each picked person whom
	 * findConversation with type 202 does not return is mapped to a local single chat, or one is
	 * created on the server; errors skip that person.
	 */
	private void loadPersonConversations(List<WBPersonPO> selectedPersons) {
		List<Conversation> resolved = new ArrayList<>();
		for (WBPersonPO person : selectedPersons) {
			if (person == null) {
				continue;
			}
			Conversation found = ConversationSelecterSearchActivity.findConversation(202,
					person.getId(), currentUserId);
			if (found != null) {
				continue;
			}

			Conversation chat = ChatDatabase.getInstance(this).queryConversationByGraph(person.getId(), currentUserId,
					null, false);
			if (chat == null) {
				RequestBuilder2 requestBuilder = new RequestBuilder2();
				requestBuilder.setMethod(MXMethod.GET);
				requestBuilder.setParams(null);
				requestBuilder.setHeaders(null);
				requestBuilder.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(person.getId()));

				Object resp = null;
				try {
					MXHttpClient client = new MXHttpClient();
					resp = client.request2(this, requestBuilder);
				} catch (Exception e) {
					// The exception is turned into an MXError that keeps the request's silent
					// flag.
					resp = ErrorHandler.handleException(this, requestBuilder, e);
					((MXError) resp).setSilent(requestBuilder.isSilent());
				}
				// A null response becomes error -1000, so that person is skipped like any other
				// error.
				if (resp == null) {
					MXError error = new MXError();
					error.setErrorCode(-1000);
					error.setMessage(
							this.getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
					resp = error;
				}
				if (resp instanceof MXError) {
					continue;
				} else {
					ConversationParser parser = new ConversationParser();
					JSONObject json = (JSONObject) resp;
					chat = parser.parseConversation(this, json);
					chat.setUnread_messages_count(0);
					chat.setId(ChatDatabase.getInstance(this).insertConversation(chat));
				}
			}
			resolved.add(chat);
		}
		// Selection state and views are changed only on the main thread.
		ThreadHelper.runOnMain(() -> addResolvedConversations(resolved));
	}

	/**
	 * Prefers the list's own Conversation object, so list rows and chips refer to the same
	 * instance when deselected.
	 */
	private void addResolvedConversations(List<Conversation> resolved) {
		for (Conversation chat : resolved) {
			Conversation existed = findSelectedConversation(chat.getConversation_id());
			selectedConversations.add(existed != null ? existed : chat);
		}
		refreshSelectedConversations();
	}

	/**
	 * Runs the step after a conversation is created: open with message, pan forward or the share
	 * flow. A SoftReference keeps it from holding the activity, and a cleared reference drops the
	 * message.
	 */
	static class ConversationResultHandler extends Handler {
		final Reference<Activity> activityRef;

		ConversationResultHandler(Activity activity) {
			this.activityRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConversationSelecterActivity activity = (ConversationSelecterActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case ConversationSelecterActivity.MSG_SINGLE_CREATED:
				Conversation c = (Conversation) msg.obj;

				if (activity.openWithMessage) {
					MXAPI.getInstance(activity).openConversationAndSendMessage(c.getConversation_id(),
							activity.openMessage,
							MXUIEngine.getInstance().getWebManager().getJsCallBackContext(activity.callbackIndex));
					activity.finish();
				} else {
					activity.forwardToSelected(c);
				}

				break;
			case ConversationSelecterActivity.MSG_GROUP_CREATED:
				Conversation conversation = (Conversation) msg.obj;
				if (activity.openWithMessage) {
					MXAPI.getInstance(activity).openConversationAndSendMessage(conversation.getConversation_id(),
							activity.openMessage,
							MXUIEngine.getInstance().getWebManager().getJsCallBackContext(activity.callbackIndex));
					activity.finish();
				} else if (activity.panForward) {
					activity.forwardToConversation(conversation, false);
				} else {
					activity.forwardToSelected(conversation);
				}
				break;
			}
		}
	}

	/**
	 * On what == 1 removes the conversation from the static selection even if the activity is
	 * gone; views are updated only while it is alive.
	 */
	static class SelectionRemoveHandler extends Handler {
		WeakReference<ConversationSelecterActivity> activityRef;

		SelectionRemoveHandler(ConversationSelecterActivity activity) {
			activityRef = new WeakReference<ConversationSelecterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Conversation conversation = (Conversation) msg.obj;
				selectedConversations.remove(conversation);
				ConversationSelecterActivity activity = activityRef.get();
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
					activity.updateSelectedView(false, conversation);
					activity.updateConfirmButton();
					BaseAdapter adapter = activity.listAdapter;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Creates server-side chat graphs for sourceIds in conversation and emits the graph messages
	 * to send. subscribe returns after starting the request, and the emitter is completed later
	 * from its callback.
	 */
	public static final class GraphMessageLoader implements SingleOnSubscribe<List<MXGraphMessageParam>> {
		Context context;
		Conversation conversation;
		List<String> sourceIds;
		boolean checkStatus;

		public GraphMessageLoader(Context context, Conversation conversation, List<String> sourceIds,
				boolean checkStatus) {
			this.context = context;
			this.conversation = conversation;
			this.sourceIds = sourceIds;
			this.checkStatus = checkStatus;
		}

		@Override
		public void subscribe(SingleEmitter<List<MXGraphMessageParam>> emitter) throws Exception {
			if (sourceIds != null && sourceIds.size() > 0) {
				UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
				if (currentUser != null && currentUser.getCurrentIdentity() != null) {
					int userId = currentUser.getCurrentIdentity().getId();
					List conversationIds = new ArrayList<>();
					List userIds = new ArrayList<>();
					// A group is addressed by conversation id, a single chat by the other user's
					// id.
					if (conversation.isMultiUser()) {
						conversationIds.add(String.valueOf(conversation.getConversation_id()));
					} else {
						userIds.add(ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), userId));
					}
					new ConversationService().createChatGraph(sourceIds, userIds, conversationIds,
							new WBViewCallBack(context) {
						@Override
						public void success(Object data) {
							super.success(data);
							JSONObject json = (JSONObject) data;
							if (json != null) {
								JavaResponse response = JSON.parseObject(json.toJSONString(), JavaResponse.class);
								if (response != null) {
									if (response.getCode() == 200) {
										List list = JSON.parseArray(response.getData().toJSONString(),
												MXHttpChatGraphResponse.class);
										ChatGraphMsgSendParam sendParam = GraphMessageSender.getInstance()
												.prepareSendParam(context, list, conversationIds, userIds);
										int size = sourceIds.size();
										if (sendParam != null && sendParam.getGraphList() != null) {
											// With checkStatus, no graphs, or only status-2
											// graphs, is an error; e.g. 3 ids returning 2 graphs,
											// none status 2, shows the partial dialog.
											if (checkStatus) {
												List<MXChatMessageGraph> graphList = sendParam.getGraphList();
												int graphCount = graphList.size();
												if (graphCount == 0) {
													emitter.onError(new Exception(context
															.getString(R.string.mx_chat_send_graph_file_all_not_exist)));
													return;
												}
												List missingList = new ArrayList<>();
												for (int i = 0; i < graphCount; i++) {
													MXChatMessageGraph graph = graphList.get(i);
													if (graph != null) {
														MXChatMessageGraphBody body = graph.getBody();
														if (body != null && body.getStatus() == 2) {
															missingList.add(graph);
														}
													}
												}
												if (missingList.size() == graphCount) {
													emitter.onError(new Exception(context
															.getString(R.string.mx_chat_send_graph_file_all_not_exist)));
													return;
												}
												if (graphCount < size || !missingList.isEmpty()) {
													// The user must confirm a partial send; only the
													// confirm button emits, and cancelling emits
													// nothing.
													WBSysUtils.showSystemDialog(context, null,
															mContext.getString(R.string.mx_chat_send_graph_file_part_not_exist),
															mContext.getString(R.string.mx_sendmessage),
															mContext.getString(R.string.mx_cancel),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	List<MXGraphMessageParam> params = GraphMessageSender
																			.getInstance()
																			.buildGraphMessages(context, sendParam, null);
																	emitter.onSuccess(params);
																}
															}, null, true);
													return;
												}
											}
											List<MXGraphMessageParam> params = GraphMessageSender.getInstance()
													.buildGraphMessages(context, sendParam, null);
											emitter.onSuccess(params);
										}
									} else {
										// A response code other than 200 fails with the server's
										// message.
										emitter.onError(new Exception(response.getMsg()));
									}
								}
							}
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
							emitter.onError(new Exception(error.getMessage()));
						}
					});
					return;
				}
				// Without a current identity, or without source ids, it fails with a Throwable
				// that has no message.
				emitter.onError(new Throwable());
				return;
			}
			emitter.onError(new Throwable());
		}
	}

	/**
	 * Before a merged forward, creates chat graphs for every cloud_file graph message in messages
	 * and emits TRUE when the server answers 200.
	 */
	public static final class CloudFileGraphUploader implements SingleOnSubscribe<Boolean> {
		Context context;
		Conversation conversation;
		List<ConversationMessage> messages;

		public CloudFileGraphUploader(Context context, Conversation conversation, List<ConversationMessage> messages) {
			this.context = context;
			this.conversation = conversation;
			this.messages = messages;
		}

		@Override
		public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
			if (messages != null && messages.size() > 0) {
				UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
				if (currentUser != null && currentUser.getCurrentIdentity() != null) {
					int userId = currentUser.getCurrentIdentity().getId();
					List<String> sourceIds = new ArrayList<>();
					for (ConversationMessage message : ChatMessageUtils.collectGraphMessages(messages)) {
						if (message == null) {
							continue;
						}
						String sourceId = MessageGraphCache.getInstance().getSourceId(message);
						String graphType = MessageGraphCache.getInstance().getGraphType(message);
						if (TextUtils.equals(message.getMessage_type(), "graph_message")
								&& TextUtils.equals(graphType, "cloud_file")) {
							sourceIds.add(String.valueOf(sourceId));
						}
					}
					List conversationIds = new ArrayList<>();
					List userIds = new ArrayList<>();
					if (conversation.isMultiUser()) {
						conversationIds.add(String.valueOf(conversation.getConversation_id()));
					} else {
						userIds.add(ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), userId));
					}
					new ConversationService().createChatGraph(sourceIds, userIds, conversationIds,
							new WBViewCallBack(context) {
						@Override
						public void success(Object data) {
							super.success(data);
							JSONObject json = (JSONObject) data;
							if (json != null) {
								JavaResponse response = JSON.parseObject(json.toJSONString(), JavaResponse.class);
								if (response != null) {
									if (response.getCode() == 200) {
										List list = JSON.parseArray(response.getData().toJSONString(),
												MXHttpChatGraphResponse.class);
										// The send parameters are prepared here but the value
										// returned is not used.
										GraphMessageSender.getInstance().prepareSendParam(context, list, conversationIds,
												userIds);
										emitter.onSuccess(Boolean.TRUE);
									} else {
										emitter.onError(new Exception(response.getMsg()));
									}
								}
							}
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
							emitter.onError(new Exception(error.getMessage()));
						}
					});
					return;
				}
				emitter.onError(new Throwable());
				return;
			}
			emitter.onError(new Throwable());
		}
	}

	/**
	 * Decodes percent-escapes in the path, e.g. "%20" to a space, then adds a file message named
	 * after the file.
	 */
	private void sendFileByPath(String pathStr) {
		String path = Uri.decode(pathStr);
		String fileName = FileUtils2.getFileName(path);
		ConversationMessage cMsg = new ConversationMessage();
		cMsg.setMessage_type("file");
		addFileMessage(cMsg, path, fileName);
		ChatSettings.getInstance().markDirty();
	}

	/**
	 * Searches the list rows, not the selection, for a conversation id; null when it is not
	 * listed.
	 */
	private Conversation findSelectedConversation(int id) {
		for (CorporateChat item : corporateChats) {
			if (item == null) {
				continue;
			}
			Conversation a = item.mConversation;
			if (a != null && a.getConversation_id() == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Wraps shared text in a link card: fixed title, the text as description, a thumbnail path
	 * carrying the app version, and a URL extracted from the text.
	 */
	private ConversationMessage createShareMessage(String text) {
		ShareLink link = new ShareLink();
		link.setTitle(getString(R.string.mx_share_from_outerapp));
		link.setDesc(text);
		link.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
		link.setUrl(LinkUtils.extractUrl(text));
		ConversationMessage message = new ConversationMessage();
		message.setShareLink(link);
		message.convertShareGraphJson();
		message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
		message.setMessage_type("share_link");
		return message;
	}

	/**
	 * Sets up the screen. Order matters: the user id and intent extras must be read before the
	 * title, buttons and adapter are configured from them.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_select_conversation);
		// Assumes a current user with an identity.
		currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		openedConversationId = ChatSettings.getInstance().getSelectedIndex();

		readIntentExtras();

		handler = new ConversationResultHandler(this);
		uiHandler = new Handler(Looper.getMainLooper());

		titleView = (TextView) findViewById(R.id.title_name);
		// The title follows shareType: forward, share, recommend, or the default
		// choose-conversation text.
		if (shareType == 5 || shareType == 10 || isContactCardMode()) {
			titleView.setText(R.string.mx_conversation_select_forward);
		} else if (shareType == 4 || shareType == 13) {
			titleView.setText(R.string.mx_share);
		} else if (shareType == 9) {
			titleView.setText(getString(R.string.mx_ocu_setting_recommend_ocu_title));
		} else {
			titleView.setText(R.string.mx_red_packet_choose_conversation);
		}
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackPressed();
			}
		});
		rightButton = (Button) findViewById(R.id.title_right_button);
		if (allowMultiSelect) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		rightButton.setText(R.string.mx_poll_multi_select);
		rightButton.setOnClickListener((v) -> toggleMultiSelect());

		ImageButton searchButton = (ImageButton) findViewById(R.id.title_search_button);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener((v) -> {
			Intent searchIntent = new Intent(ConversationSelecterActivity.this,
					ConversationSelecterSearchActivity.class);
			// The search screen opens in the current mode so its result matches this screen.
			searchIntent.putExtra("select_mode_multi", isMultiSelectMode());
			ConversationSelecterActivity.this.startActivityForResult(searchIntent, REQUEST_SEARCH_CONVERSATION);
		});

		listView = (ListView) findViewById(R.id.list);

		selectLayout = (LinearLayout) findViewById(R.id.conversation_select_layout);
		selectedAvatarLayout = (LinearLayout) findViewById(R.id.selectd_avatar);
		selectedScroll = (HorizontalScrollView) findViewById(R.id.selectd_scroll);
		dividerView = findViewById(R.id.view_divider_operate_divider);

		finishButton = (Button) findViewById(R.id.select_finish_btn);
		Drawable selectedDrawable = ThemeUtils.getThemeColorDrawable(this, R.drawable.mx_contact_confirm_bg_selected);
		StateListDrawable stateDrawable = ThemeUtils.addStateDrawable(this,
				getResources().getDrawable(R.drawable.mx_contact_confirm_bg_normal), selectedDrawable,
				android.R.attr.state_enabled);
		finishButton.setBackground(stateDrawable);

		headerView = LayoutInflater.from(this).inflate(R.layout.mx_select_conversation_header, null);
		moreContactView = (TextView) headerView.findViewById(R.id.more_contact);

		listAdapter = new SelectConversationAdapter(this, corporateChats);
		listAdapter.setMultiSelectable(allowMultiSelect);
		listAdapter.setSelectMode(selectMode);
		listView.addHeaderView(headerView);
		listView.setAdapter(listAdapter);

		// The static selection is cleared so entries from a previous instance do not leak in.
		selectedConversations.clear();
		moreContactView.setOnClickListener((v) -> openContactPicker(v));
		listView.setOnItemClickListener(
				(parent, view, pos, id) -> onConversationItemClick(parent, view, pos, id));
		sendCallback = new ForwardCallback(ConversationSelecterActivity.this);
		// ForwardCallback becomes the global progress listener; image and file flows may replace
		// it with a SendCountCallback.
		ConversationMessageSender.getInstance().setProgressListener((FileProgressListener) sendCallback);
		finishButton.setOnClickListener((v) -> onConfirmClick(v));

		selectReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}
				// The search screen asks for a multi-forward through this broadcast;
				// forwardPending sends the dialog and the completion back to that screen.
				if (TextUtils.equals(action, "com.welbefen.action.conversation.select.search.mulit")) {
					forwardPending = true;
					forwardToSelected((Conversation) null);
				}
			}

		};

		IntentFilter selectFilter = new IntentFilter();
		selectFilter.addAction("com.welbefen.action.conversation.select.search.mulit");

		// Senders must hold the permission from getAppSignaturePermission; the receiver is
		// exported so that screen's broadcast can reach it.
		this.registerReceiver(selectReceiver, selectFilter,
				MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the error is caught and
		// only printed.
		try {
			unregisterReceiver(selectReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return handleBackPressed();

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on each resume, and the chips are rebuilt to match the static
		// selection.
		loadConversationList();
		refreshSelectedAvatars();

		// The themed confirm-button background is applied again on every resume.
		if (finishButton != null) {
			Drawable selectedDrawable = ThemeUtils.getThemeColorDrawable(ConversationSelecterActivity.this,
					R.drawable.mx_contact_confirm_bg_selected);
			StateListDrawable stateDrawable = ThemeUtils.addStateDrawable(ConversationSelecterActivity.this,
					getResources().getDrawable(R.drawable.mx_contact_confirm_bg_normal), selectedDrawable,
					android.R.attr.state_enabled);
			finishButton.setBackground(stateDrawable);
		}

	}

	/**
	 * Returns the chosen conversations as a JSON array, one entry for a single target or every
	 * selected one otherwise, with the pass-through extra, leave message and callback index.
	 */
	private void returnConversationResult(Conversation conversation) {
		boolean isSingle = conversation != null && !isMultiSelectMode();

		Intent intent = new Intent();

		JSONArray selected = new JSONArray();
		if (isSingle) {
			selected.add(JSON.parse(JSON.toJSONString(ChatService
					.getInstance().convertMXConversation(this, conversation))));
		} else {

			for (Conversation c : selectedConversations) {
				if (c == null) {
					continue;
				}
				selected.add(JSON.parse(JSON
						.toJSONString(ChatService.getInstance()
								.convertMXConversation(this, c))));
			}
		}
		intent.putExtra("conversation_list", selected.toJSONString());
        intent.putExtra("pass_extra", passExtra);
        // Reached only from the confirm dialog, which has already created confirmData.
        intent.putExtra("leave_message", confirmData.leaveMessage);
		intent.putExtra("callbackIndex", callbackIndex);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds one merged-forward message per selected conversation from confirmData.combineJson,
	 * stores each locally, then sends them all with one counter sized to the target count.
	 */
	private void sendCombinedMessagesAll() {
		List<MessageConversationPair> sendList = new ArrayList<>();

		for (Conversation targetChat : selectedConversations) {
			if (targetChat == null) {
				continue;
			}

			ConversationMessage targetMessage = ChatMessageUtils.createForwardMessage(this, targetChat,
					this.confirmData.combineJson);

			prepareAndSendMessage(targetMessage, targetChat);
			MessageConversationPair pair = new MessageConversationPair(targetMessage, targetChat);
			sendList.add(pair);
		}
		if (sendList.isEmpty()) {
			return;
		}

		SendCountCallback callback = new SendCountCallback(ConversationSelecterActivity.this, sendList.size());

		for (MessageConversationPair messageConversationPair : sendList) {
			// Each pair takes its source ids from msgIds when set, or else from its own body.
			String sourceIds = (confirmData == null || confirmData.msgIds == null)
					? ChatMessageUtils.getForwardBodyIds(messageConversationPair.message.getBody_text())
					: confirmData.msgIds;

			ConversationMessageSender.getInstance().sendMessageWithCallback(this, messageConversationPair.conversation,
					messageConversationPair.message, sourceIds, callback);
		}
	}

	/**
	 * Starts a send for shareType and sets the sending flag. Most types pass the stored
	 * ChatSettings payload to prepareForwardMessages; 5 and 10 clear the flag and open the forward
	 * dialog.
	 */
	private void performShare(@Nullable Conversation a) {
		sending = true;
		switch (shareType) {
		case 0: {
			String text = (String) ChatSettings.getInstance().getPayload();
			prepareForwardMessages(a, text, 0);
		}
			break;
		case 1:
			Uri imgUri = (Uri) ChatSettings.getInstance().getPayload();
			prepareForwardMessages(a, imgUri, 1);
			break;
		case 2:
			List<Uri> imgUris = (List<Uri>) ChatSettings.getInstance().getPayload();
			prepareForwardMessages(a, imgUris, 2);
			break;
		case 4:
			ConversationMessage msg = new ConversationMessage();
			msg.setShareLink(shareLink);
			msg.convertShareGraphJson();
			msg.setMessage_type("share_link");
			prepareForwardMessages(a, msg, 4);
			break;
		case 5:
		case 10:
			sending = false;
			showCombineForwardDialog(a, shareType);
			break;
		case 6:
			if (isContactCardMode()) {
				prepareForwardMessages(a, null, 6);
				break;
			}
			// A plugin message other than a contact card is queued straight to the tapped chat;
			// multi-select does nothing here.
			if (a != null && !isMultiSelectMode()) {
				MXChatPluginMessge pluginMsg = pluginMessage;
				ConversationMessage newMsg = ChatController.getInstance().createNewPluginMessage(pluginMsg.toJsonString(),
						a.getConversation_id(), currentUserId);
				newMsg.setBrief(pluginMsg.getBrief());
				ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this, a, newMsg,
						sendCallback);
			}
			break;
		case 7: // sharefile
			String pathStr = (String) ChatSettings.getInstance().getPayload();
			prepareForwardMessages(a, pathStr, 7);
			break;
		case 8:
			List<Uri> paths = (List<Uri>) ChatSettings.getInstance().getPayload();
			prepareForwardMessages(a, paths, 8);
			break;
		case 9:
			prepareForwardMessages(a, null, 9);
			break;
		case 11:
			// Type 11 opens the tapped chat with the emoji parameter instead of sending.
			if (a != null && !isMultiSelectMode()) {
				Intent intent = new Intent(this, ConversationActivity.class);
				intent.putExtra("conversation_object", a);
				intent.putExtra("conversation_use_emoji", conversationUseEmoji);
				startActivity(intent);
				finish();
			}
			break;
		case 12:
			prepareForwardMessages(a, cloudDocCards, 12);
			break;
		case 13: {
			Object payload = ChatSettings.getInstance().getPayload();
			// A Uri payload for type 13 is handled as a single-image share.
			if (payload instanceof Uri) {
				prepareForwardMessages(a, payload, 1);
				break;
			}
			prepareForwardMessages(a, null, 13);
		}
			break;
		case 15:
			prepareForwardMessages(a, cloudDocCards, 15);
			break;
		case 16:
			prepareForwardMessages(a, cloudDocCards, 16);
			break;
		// Unknown types do nothing and leave sending set.
		default:
			break;
		}
	}

	/**
	 * Success dialog after a share from another app: one button finishes to return to the caller,
	 * the other opens the main screen and notifies the share listener. It is not cancelable, so
	 * one must be pressed.
	 */
	private void showShareResultDialog() {
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setMessage(getString(R.string.mx_share_message_success));
		// set app name
		if (appName == null) {
			appName = "";
		}
		builder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, appName),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sending = false;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChatSettings.getInstance().markDirty();

						sending = false;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						MXKit.getInstance().switchToMainScreen(ConversationSelecterActivity.this);
						ChatManager.ShareListener listener = MXUIEngine.getInstance().getChatManager().getShareListener();
						if (listener != null) {

							listener.onSuccess();
						}
						finish();
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	// drops messages whose type may not be sent; returns true when nothing is left to send
	private boolean checkSelectionAllowed(@Nullable Conversation target) {
		if (pendingMessages == null || pendingMessages.isEmpty()) {
			return true;
		}

		// Kept before filtering so the rule tip can describe the messages that were removed.
		List<ConversationMessage> originMessages = new ArrayList<>(pendingMessages);
		int removed = 0;
		Iterator<ConversationMessage> iterator = pendingMessages.iterator();
		while (iterator.hasNext()) {
			ConversationMessage msg = iterator.next();
			if (msg == null) {
				iterator.remove();
				removed++;
				continue;
			}

			if (!ChatMessageUtils.isMessageTypeAllowed(msg.getMessage_type())) {
				iterator.remove();
				removed++;
			}
		}

		// When nothing remains, the first rule tip is shown and the send stops.
		if (pendingMessages.isEmpty()) {
			String tip = ChatMessageUtils.getFirstSendRuleTip(originMessages);
			if (!TextUtils.isEmpty(tip)) {
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		// The dialog data is rebuilt only when something was removed and the data exists.
		if (removed > 0 && confirmData != null) {
			ChatMessageUtils.fillForwardConfirmData(this, target, confirmData, pendingMessages);
		}

		// Counters match what remains, e.g. 3 pending with 1 refused gives pendingCount 2.
		sentCount = 0;
		pendingCount = pendingMessages.size();
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent, which includes most cancelled results, is ignored.
		if (intent == null) {
			return;
		}
		final UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();

		switch (requestCode) {
		case REQUEST_SEARCH_CONVERSATION:
			// Search results are used only when OK and in single mode; multi-select search reports
			// through the broadcast instead.
			if (resultCode != Activity.RESULT_OK || isMultiSelectMode()) {
				break;
			}
			int searchType = intent.getIntExtra("select_type", -1);
			switch (searchType) {
			case 404:
			// Types 404 and 606 return a conversation, handled like a list tap.
			case 606: {
				Conversation conversation = (Conversation) intent
						.getSerializableExtra("search_conversation_result");
				if (openWithMessage) {
					MXAPI.getInstance(ConversationSelecterActivity.this).openConversationAndSendMessage(
							conversation.getConversation_id(), openMessage,
							MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callbackIndex));
					finish();
				} else if (panForward) {
					forwardToConversation(conversation, false);
				} else {
					forwardToSelected(conversation);
				}
			}
				break;
			case 202: {
				ContactPeople selected = (ContactPeople) intent.getSerializableExtra("search_contact_result");
				if (selected == null) {
					return;
				}
				CacheEngine.getInstance(this).saveContactPerson(selected);
				if (panForward) {

					Conversation chat = ChatDatabase.getInstance(this).queryConversationByGraph(selected.getPerson_id(),
							currentAccount.getCurrentIdentity().getId(), null, false);
					// For a pan forward to someone without a chat, a local draft single chat is
					// stored with its hashCode as conversation id, and forwarded with isEmtpy
					// true.
					if (chat == null) {
						chat = new Conversation();
						chat.setDraft("true");
						chat.setTop_at("");
						chat.setInterlocutor_user_ids(String.valueOf(selected.getPerson_id()));
						chat.setMulti_user("false");
						chat.setCreator_id(currentAccount.getCurrentIdentity().getId());
						chat.setUpdate_at(String.valueOf(System.currentTimeMillis()));
						chat.setCurrent_user_id(currentAccount.getCurrentIdentity().getId());
						chat.setConversation_id(chat.hashCode());
						chat.setId(ChatDatabase.getInstance(this).insertConversation(chat));
                        ChatSettings.getInstance().markDirty();
					}
					forwardToConversation(chat, true);
				} else {

					String ids = Integer.toString(selected.getPerson_id());
					ConversationService service = new ConversationService();
					// Otherwise a single chat is created on the server; on success it is stored
					// and passed to the handler as MSG_SINGLE_CREATED.
					service.createSingleConversation(ids, new WBViewCallBack(this) {
						@Override
						public void failure(MXError error) {
							WBSysUtils.toast(mContext, R.string.mx_toast_conversation_creat_fail, Toast.LENGTH_SHORT);
						}

						@Override
						public void success(Object response) {
							if (response != null && !(response instanceof MXError)) {
								Conversation conversation = (Conversation) response;
								conversation.setId(ChatDatabase.getInstance(context).insertConversation(conversation));

								Message msg = Message.obtain(handler);
								msg.what = MSG_SINGLE_CREATED;
								msg.obj = response;
								msg.sendToTarget();
							} else {
								failure((MXError) response);
							}
						}
					});
				}
			}
				break;
			default:
				break;
			}

			break;
		case REQUEST_CONTACT_PICK: {
			ContactsResult result = (ContactsResult) intent.getSerializableExtra("result_for_choice");
			List<WBPersonPO> selectedPersons = result.getPersonResult();
			if (selectedPersons == null) {
				return;
			}
			// Picked people are turned into conversations on a worker thread, since that may take
			// network requests.
			ThreadHelper.runOnWorker(() -> loadPersonConversations(selectedPersons));
		}
			break;
		case 18883: {
			ContactsResult selectSingleResult = (ContactsResult) intent
					.getSerializableExtra("result_for_choice");
			int size = selectSingleResult.getPersonResult().size();
			// One picked person, or two where one is the current user, means a single chat; e.g.
			// [self, 12] drops self and chats with 12. Any other shape breaks out to group
			// creation.
			singleCheck: {
				if (size != 1) {
					if (size != 2) {
						break singleCheck;
					}
					List<WBPersonPO> list = selectSingleResult.getPersonResult();
					if (list.get(0).getId() == currentAccount.getCurrentIdentity().getId()) {
						selectSingleResult.getPersonResult().remove(0);
					} else if (list.get(1).getId() == currentAccount.getCurrentIdentity().getId()) {
						selectSingleResult.getPersonResult().remove(1);
					} else {
						break singleCheck;
					}
				}
				// Any picked department also sends the pick to group creation.
				if (selectSingleResult.getDepartmentResult() == null
						|| selectSingleResult.getDepartmentResult().isEmpty()) {

					WBPersonPO po = selectSingleResult.getPersonResult().get(0);
					if (po == null) {
						return;
					}
					if (panForward) {
						Conversation chat = ChatDatabase.getInstance(this).queryConversationByGraph(po.getId(),
								currentAccount.getCurrentIdentity().getId(), null, false);
						if (chat == null) {
							chat = new Conversation();
							chat.setDraft("true");
							chat.setTop_at("");
							chat.setInterlocutor_user_ids(String.valueOf(po.getId()));
							chat.setMulti_user("false");
							chat.setCreator_id(currentAccount.getCurrentIdentity().getId());
							chat.setUpdate_at(String.valueOf(System.currentTimeMillis()));
							chat.setCurrent_user_id(currentAccount.getCurrentIdentity().getId());
							chat.setConversation_id(chat.hashCode());
							chat.setId(ChatDatabase.getInstance(this).insertConversation(chat));
							ChatSettings.getInstance().markDirty();
						}
						forwardToConversation(chat, true);
						return;
					}
					String ids = Integer.toString(po.getId());
					ConversationService service = new ConversationService();
					service.createSingleConversation(ids, new WBViewCallBack(this) {
						@Override
						public void failure(MXError error) {
							WBSysUtils.toast(mContext, R.string.mx_toast_conversation_creat_fail,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void success(Object response) {
							if (response != null && !(response instanceof MXError)) {
								Conversation conversation = (Conversation) response;
								conversation
										.setId(ChatDatabase.getInstance(context).insertConversation(conversation));

								Message msg = Message.obtain(handler);
								msg.what = MSG_SINGLE_CREATED;
								msg.obj = response;
								msg.sendToTarget();
							} else {
								failure((MXError) response);
							}
						}

					});
					return;
				}
			}
			// Group creation needs the network, so it stops early with a toast when offline.
			if (!WBSysUtils.isNetworkConnected(this)) {
				WBSysUtils.toast(this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
				return;
			}
			String params = selectSingleResult.getUseridSB().toString();
			String departmentIds = selectSingleResult.getDeptidSB().toString();
			ConversationService service = new ConversationService();
			service.createGroupConversation(params, departmentIds, new WBViewCallBack(this) {
				@Override
				public void failure(MXError error) {
					super.failure(error);
				}

				@Override
				public void success(Object response) {
					super.success(response);
					if (response != null) {
						// Message.obtain() has no target here, so it is sent through
						// handler.sendMessage.
						Message msg = Message.obtain();
						msg.what = MSG_GROUP_CREATED;
						msg.obj = response;
						handler.sendMessage(msg);
					} else {
						WBSysUtils.toast(ConversationSelecterActivity.this,
								getString(R.string.mx_toast_conversation_creat_fail), Toast.LENGTH_SHORT);
					}
				}
			});
		}
			break;
		}
	}

	/**
	 * With a leave message, it is stored and sent as text first; finishWithResult runs on success,
	 * on a new conversation or on failure, so the screen always closes. Without one it finishes at
	 * once.
	 */
	private void sendLeaveMessageThenFinish(Conversation conversation) {
		if (confirmData == null || TextUtils.isEmpty(confirmData.leaveMessage)) {
			finishWithResult(conversation);
			return;
		}
		ConversationMessage leave = ChatMessageUtils.createTextMessage(this, conversation, confirmData.leaveMessage);
		ChatMessageUtils.sendLocalMessage(this, conversation, leave);
		ConversationMessageSender.getInstance().queueDraftSend(this, conversation, leave,
				new MessageActionListener() {
			@Override
			public void onNewConversationSuccess(Conversation newConversation) {
				finishWithResult(newConversation);
			}

			@Override
			public void onMessageReplySuccess(Conversation a, ConversationMessage cMessage) {
				finishWithResult(a);
			}

			@Override
			public void onMessageSendFail(MXError error) {
				finishWithResult(conversation);
			}
		});
	}

	/**
	 * Re-sends messages that cannot be forwarded by id, each by its type; one counter covers all
	 * pairs. Messages were already stored locally by prepareMessageForConversation.
	 */
	private void dispatchMessages(List<MessageConversationPair> pairs) {
		final SendCountCallback callback = new SendCountCallback(ConversationSelecterActivity.this, pairs.size());
		for (int idx = 0; idx < pairs.size(); idx++) {
			MessageConversationPair item = pairs.get(idx);
			String messageType = item.message.getMessage_type();

			if (messageType.equals("text_message")
					|| messageType.equals("plugin_message")) {
				if (messageType.equals("text_message")) {
					String textBody = item.message.getBody_text();
					String pureText = SpannableTextView.getCopyText(textBody);
					item.message.setBody_text(pureText);
				}

				ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if (messageType.equals("notice_message")) {
				String pureText = SpannableTextView.getCopyText(item.message.getBody_text());
				item.message.setBody_text(pureText);

				item.message.setMessage_type("text_message");
				ConversationMessageSender.getInstance().queueDraftSend(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if (messageType.equals("voice_file")) {
				item.message.setLocalAttach_json(String.format("voice_file:%d", item.message.getFile_id()));
				ConversationMessageSender.getInstance().sendNormal(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if (item.message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE ||
					item.message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
				// Files already on the server are referenced by id; others are uploaded with
				// sendWithUploads.
				if (item.message.getFile_id() > 0) {
					// send as a copy of uploaded file
					item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));

					ConversationMessageSender.getInstance().sendNormal(ConversationSelecterActivity.this, item.conversation,
							item.message, callback);
				} else {
					ConversationMessageSender.getInstance().sendWithUploads(ConversationSelecterActivity.this, item.conversation,
							item.message, callback);
				}
			} else if (messageType.equals("image")) {
				if (item.message.isOriginal_image()) {
					item.message.setLocalAttach_json(String.format("original_image:%d", item.message.getFile_id()));
				} else {
					item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));
				}

				ConversationMessageSender.getInstance().sendNormal(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if (messageType.equals("video")) {
				item.message.setLocalAttach_json(String.format("uploaded_file:%d", item.message.getFile_id()));

				ConversationMessageSender.getInstance().sendNormal(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if (messageType.equals("share_link") || messageType.equals("link") || messageType.equals("thread")) {
				item.message.convertShareGraphJsonTrimSSO();
				ConversationMessageSender.getInstance().sendAsCopy(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if ("emoji_message".equals(messageType)) {
				ConversationMessageSender.getInstance().sendAsForward(ConversationSelecterActivity.this, item.conversation,
						item.message, callback);
			} else if ("forward_message".equals(messageType)) {
				sendForwardMessage(item.conversation, item.message, callback);
            } else if ("graph_message".equals(messageType)) {
                ArrayList<String> cloudGraphSourceIds = new ArrayList<String>();
                ArrayList<String> conversationIds = new ArrayList<String>();
                ArrayList<String> userIds = new ArrayList<>();
                MXChatMessageGraph graph = MessageGraphCache.getInstance().resolveMessageGraph(item.message);

                collectGraphIds(item.conversation, graph, cloudGraphSourceIds, conversationIds, userIds);

                // Graph messages are rebuilt for the target on an io thread before sending.
                Single.create(new GraphMessageLoader(ConversationSelecterActivity.this, item.conversation, cloudGraphSourceIds, false))
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<List<MXGraphMessageParam>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<MXGraphMessageParam> mxGraphMessageParams) {
                        if (mxGraphMessageParams != null) {
                            MXGraphMessageParam param = mxGraphMessageParams.get(0);
                            if (param != null) {
                                ConversationMessage message = param.getGraphMessage();
                                if (message != null) {
                                    prepareAndSendMessage(message, item.conversation);
                                    ConversationMessageSender.getInstance().sendAsCopy(ConversationSelecterActivity.this,
                                            item.conversation, message, callback);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        sending = false;
                        String msg = e.getMessage();
                        WBSysUtils.shortToast(ConversationSelecterActivity.this, msg);
                    }
                });
            } else if (messageType.equals("card_message")) {
                // Card messages go through sendAsReply.
                ConversationMessageSender.getInstance().sendAsReply(ConversationSelecterActivity.this, item.conversation, item.message, callback);
            } else {
                // Types with no path still count as done, so the counter can reach zero.
                callback.onItemDone();
            }

		}
	}

	/**
	 * Switches between single and multi-select. Leaving multi-select clears the selection;
	 * entering it hides the toggle button, so the back key is the way out. The header text and
	 * adapter mode follow, and the chips are rebuilt.
	 */
	private void toggleMultiSelect() {
		if (selectMode == MODE_MULTI) {
			selectMode = MODE_SINGLE;
			rightButton.setText(R.string.mx_poll_multi_select);
			rightButton.setVisibility(View.VISIBLE);
			moreContactView.setText(R.string.mx_select_conversation_create);
			selectedConversations.clear();
		} else {
			selectMode = MODE_MULTI;
			rightButton.setText(R.string.mx_poll_the_radio);
			rightButton.setVisibility(View.GONE);
			moreContactView.setText(R.string.mx_select_conversation_from_contact);
		}
		if (listAdapter != null) {
			listAdapter.setSelectMode(selectMode);
			listAdapter.notifyDataSetChanged();
		}
		refreshSelectedAvatars();
	}

}
