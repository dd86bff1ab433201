/*
 * Searches the files of one conversation by keyword and opens the one the user taps. The
 * conversation id comes from the launching intent, and each text change queries the chat database
 * for matching file records. Each record gets its latest message and parsed card body attached;
 * missing or revoked messages are dropped, and the list is reversed and given to the adapter. A
 * tap is routed by message mode or card plugin key to a choice dialog, a web preview, a local
 * viewer or a download, and opening a file marks its message read through the conversation loaded
 * at start.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SearchNoResultPlaceholderView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatFileAdapter;
import unnamed.ChatMessageUtils;
import unnamed.CardMessageParser;
import unnamed.FileViewTool;

/**
 * The activity is its own click, text-change and list-item listener; setListeners wires all three
 * after the views are found.
 */
public class ConversationFileSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private ImageButton titleLeftButton; // title左侧按钮

	private TextView titleName; // 标题

	private TextView cancelButton; // 取消按钮

	private SearchNoResultPlaceholderView noResultPlaceholder;
	private LinearLayout defaultTips; // 未输入查询关键字时，默认的提示框

	private EditText searchInput; // 搜索输入框

	private ImageView removeIcon; // 删除按钮

	private XListView fileListView; // 显示结果的listview

	/**
	 * Read from the intent extra "Conversation_id"; conversation stays null when the id is empty
	 * or not found, and markMessageRead then does nothing.
	 */
	private String conversationId;
	private Conversation conversation;

	/**
	 * Set in onCreate before handleIntentData, which needs it to query the conversation.
	 */
	private int currentUserId; // 当前用户后台id

	private ChatFileAdapter adapter; // 适配器

	/**
	 * Cleared and refilled on every non-empty search; the adapter is given this same list, so a
	 * tapped position indexes it directly.
	 */
	private List<ChatFileWrap> files = new ArrayList<ChatFileWrap>(); // 查询到的结果集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_file_search);
		getWindow().setSoftInputMode(51);
		// Must run before handleIntentData, because the conversation query passes this id as the
		// user key.
		currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		handleIntentData();
		initViews();
		// The watermark depends on the chat manager's currently open conversation, not on the
		// conversation loaded from the intent.
		if(ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())){
			findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
			WBSysUtils.showWatermarkBackground(findViewById(R.id.mx_conversation_water), WindowUtils.getDisplayMetrics(this).density);
		}else{
			findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
		}
		// Listeners are attached only after initViews has found every view they go on.
		setListeners();
		// The keyboard request is posted to run 200 ms later on the main thread, after onCreate
		// has returned.
		new Handler(this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchInput,
						InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	private void initViews() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(R.string.mx_common_search);
		cancelButton = (TextView) findViewById(R.id.cancel_btn);

		noResultPlaceholder = (SearchNoResultPlaceholderView) findViewById(R.id.nodata);
		defaultTips = (LinearLayout) findViewById(R.id.default_tips);

		searchInput = (EditText) findViewById(R.id.search_input);
		removeIcon = (ImageView) findViewById(R.id.remove_icon);

		fileListView = (XListView) findViewById(R.id.conversation_file_listview);
		// Pull-to-refresh and load-more are off; the list shows only the full result of one query.
		fileListView.setPullRefreshEnable(false);
		fileListView.setPullLoadEnable(false);
	}

	private void setListeners() {
		titleLeftButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		removeIcon.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		fileListView.setOnItemClickListener(this);
	}

	private void handleIntentData() {
		conversationId = getIntent().getStringExtra("Conversation_id");
		if (!TextUtils.isEmpty(conversationId)) {
			conversation = ChatDatabase.getInstance(this).queryConversation(conversationId,
					String.valueOf(currentUserId));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_left_button) {
			finish();
		} else if (view.getId() == R.id.cancel_btn) {
			finish();
		} else if (view.getId() == R.id.remove_icon) {
			// Setting empty text fires onTextChanged, which hides the list and brings back the
			// default tips.
			searchInput.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Whitespace-only input counts as empty: "  " trims to length 0, so the list and
		// placeholder hide and the tips show, while the files list keeps its last contents.
		if (charSequence.toString().trim().length() == 0) {
			removeIcon.setVisibility(View.GONE);
			fileListView.setVisibility(View.GONE);
			noResultPlaceholder.setVisibility(View.GONE);
			defaultTips.setVisibility(View.VISIBLE);
		} else if (MXCacheManager.getInstance().getCurrentUser() != null) {
			removeIcon.setVisibility(View.VISIBLE);
			defaultTips.setVisibility(View.GONE);
			String keyword = charSequence.toString().trim();
			int current_user_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
			// The query runs synchronously on every keystroke with the trimmed keyword.
			List<ChatFileWrap> filters = ChatDatabase.getInstance(ConversationFileSearchActivity.this)
					.queryChatFilesInConversation(current_user_id, conversationId, keyword);
			files.clear();
			// 将message重新放进每个file，用于后续打开文件，更新内容
			if (filters.size() != 0) {
				for (ChatFileWrap chatFileWrap : filters) {
					int currentMessageid = chatFileWrap.getMessage_id();
					int currentUserId = chatFileWrap.getCurrent_user_id();
					chatFileWrap.getCard_id();

					// The latest message for the record's message id and user is fetched; a null
					// or revoked message skips the record, so it never reaches the list or a tap.
					ConversationMessage currnetMessage = ChatDatabase.getInstance(ConversationFileSearchActivity.this)
							.getLatestMessage(String.valueOf(currentMessageid), currentUserId);
					if (currnetMessage == null || TextUtils.equals(currnetMessage.getMessage_type(),
							"revoked_message")) {
						continue;
					}
					chatFileWrap.setMessage(currnetMessage);
					// The card body is set only when parsing succeeds; only the card-message
					// branch of onItemClick reads it.
					CardMessageBody currentCardBody = CardMessageParser.getInstance().parseCardBody(this, currnetMessage);
					if (currentCardBody != null) {
						chatFileWrap.setCardBody(currentCardBody);
					}
					files.add(chatFileWrap);
				}
			}

			// 反转files
			Collections.reverse(files);

			// After the reverse above, query order A, B, C shows as C, B, A; an empty result shows
			// the no-result placeholder instead of the list.
			if (files.size() == 0) {
				fileListView.setVisibility(View.GONE);
				noResultPlaceholder.setVisibility(View.VISIBLE);
				defaultTips.setVisibility(View.GONE);
			} else {
				fileListView.setVisibility(View.VISIBLE);
				noResultPlaceholder.setVisibility(View.GONE);
				defaultTips.setVisibility(View.GONE);
				// The adapter is created on the first non-empty result and reused afterwards with
				// setFiles and a refresh.
				if (adapter == null) {
					adapter = new ChatFileAdapter(ConversationFileSearchActivity.this, files);
					fileListView.setAdapter(adapter);
				} else {
					adapter.setFiles(files);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (adapterView.getId() == R.id.conversation_file_listview) {
			// Position i indexes the files list shown by the adapter; the record's message was
			// attached during the search.
			ChatFileWrap fileWrap = files.get(i);
			ConversationMessage message = fileWrap.getMessage();
			boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
			// 个人上传文件和收到的文件这两类文件
			if (message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
					|| message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
				// With downloads enabled and an online preview url, a dialog offers the choices
				// instead of acting at once.
				if (isFileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url())) {
					Dialog fileDialog = new FileConversationClickDialog(this, fileWrap, 6, 1);
					if (!fileDialog.isShowing()) {
						fileDialog.show();
					}
				} else if (!TextUtils.isEmpty(message.getOwa_url())) {
					// The server host and the relative preview path are joined as is, with no
					// separator added.
					String previewUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
					MXWebActivity.loadUrl(this, previewUrl);
					this.markMessageRead(message);
				} else if (isFileDownloadEnabled) {
					FileViewTool fileViewTool = new FileViewTool(this); // 显示本地文件的工具类
					if (message.getDownload_url().startsWith("file://")) {
						fileViewTool.showFileByType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), this);
						this.markMessageRead(message);
					} else {
						WBSysUtils.downloadConversationFile(this, fileWrap, true);
					}
				} else {
					// Reached when there is no preview url and downloads are disabled.
					WBSysUtils.toast(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
				}
			} else if (TextUtils.equals(message.getMessage_type(), "card_message")) {
				// 卡片消息判断
				CardMessageBody cardMessageBody = fileWrap.getCardBody();
				// Only "plugin" cards act on a tap; a "json" card does nothing.
				String realContentType = cardMessageBody.getRealContentType();
				if (TextUtils.equals(realContentType, "plugin")) {
					// The plugin content is parsed as JSON; a null result ends the tap without any
					// action.
					JSONObject json = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
					if (json != null) {
						String key = json.getString("key");
						if (TextUtils.equals("link_file", key)) {
							// 文档卡片
							JSONObject contents = json.getJSONObject("contents");
							if(contents != null){
								String previewUrl = contents.getString("preview_url");
								String downloadUrl = contents.getString("download_url");
								// 判断资源是否被删除
								boolean isResourceDeleted = contents.getBooleanValue("deleted");
								if (isResourceDeleted) {
									WBSysUtils.toast(this, this.getResources().getString(R.string.mx_chat_card_file_auth_des_deleted), Toast.LENGTH_SHORT);
									return;
								}
								// 下载 预览 功能都满足进入二级菜单
								if (!TextUtils.isEmpty(downloadUrl) && isFileDownloadEnabled && !TextUtils.isEmpty(previewUrl)) {
									Dialog fileDialog = new FileConversationClickDialog(this, fileWrap, 6, 1);
									if (!fileDialog.isShowing()) {
										fileDialog.show();
									}
								} else if (!TextUtils.isEmpty(downloadUrl) && isFileDownloadEnabled) {
									// 直接下载
									WBSysUtils.downloadConversationFile(this, fileWrap, true);
								} else if (!TextUtils.isEmpty(previewUrl)) {
									// 直接进行预览
									NativeOperation noperation = new NativeOperation();
									// A relative preview url gets the server url prefixed;
									// anything starting with "http", https included, is used
									// unchanged.
									if (!previewUrl.startsWith("http")) {
										previewUrl =
												MXKit.getInstance().getKitConfiguration().getServerUrl(this) + previewUrl;
									}
									// The operation is built from the final url and passed with it
									// to the launcher, so both carry the same address.
									noperation.construct(previewUrl);
									UrlAppLaunchHelper.getInstance().launchAnyUrl(this, noperation, null, previewUrl,
											false);
									this.markMessageRead(message);
								}
							}
						} else if (TextUtils.equals("cloud_doc", key)) {
							// Cloud documents have only a preview path; the download setting is
							// not consulted.
							JSONObject contents = json.getJSONObject("contents");
							if(contents != null){
								String previewUrl = contents.getString("preview_url");
								// 判断资源是否被删除
								boolean isResourceDeleted = contents.getBooleanValue("deleted");
								if (isResourceDeleted) {
									WBSysUtils.toast(this, this.getResources().getString(R.string.mx_chat_card_file_auth_des_deleted), Toast.LENGTH_SHORT);
									return;
								}
								if (!TextUtils.isEmpty(previewUrl)) {
									// 直接进行预览
									NativeOperation noperation = new NativeOperation();
									if (!previewUrl.startsWith("http")) {
										previewUrl =
												MXKit.getInstance().getKitConfiguration().getServerUrl(this) + previewUrl;
									}
									noperation.construct(previewUrl);
									UrlAppLaunchHelper.getInstance().launchAnyUrl(this, noperation, null, previewUrl,
											false);
									this.markMessageRead(message);
								}
							}
						}
					}
				} else if (TextUtils.equals(realContentType, "json")) {
					// 目前无实现
				}
			}
		}
	}

	/**
	 * Marks a message read once its file is opened, choosing the route by secret-chat flag and
	 * conversation type; it needs the conversation loaded in handleIntentData.
	 */
	private void markMessageRead(ConversationMessage message){
		if (conversation == null) {
			return;
		}
		if (!message.isSecretChat()) {
			if (conversation.isMultiUser()) {
				// 组会话读回执操作
				ChatController.getInstance().markReadMultiConversationMessage(this, message,
						conversation.isLarge_conv(), null);
			} else {
				// In this branch the conversation is one-to-one and the message is not secret, so
				// both flags are passed as false.
				MessageReadMarker.getInstance().markRead(this, message, conversation.isMultiUser(),
						message.isSecretChat(), conversation.isOCUConversation());
			}
		} else {
			// 根据配置文件，看是否要销毁
			boolean isNotDelLocalSecretMsg = MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal();
			// 离线秘聊消息阅后即焚
			if (isNotDelLocalSecretMsg) {
				// The configuration flag picks destroy-after-read, keyed by the message's file id
				// as a string, over a plain read mark.
				MessageReadMarker.getInstance().destroySyncAfterMarkRead(this, message,
						String.valueOf(message.getFile_id()),
						conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
			} else {
				MessageReadMarker.getInstance().markRead(this, message, conversation.isMultiUser(),
						message.isSecretChat(), conversation.isOCUConversation());
			}
		}
	}
}
