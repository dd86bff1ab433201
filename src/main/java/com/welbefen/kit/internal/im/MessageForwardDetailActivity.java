/*
 * Shows the messages packed into a combined forward as a scrolling list and reacts to taps on
 * them. onCreate reads a nested Bundle (put there by start), parses params.messageJson into
 * contents, turns each message into a ForwardItem with sender, avatar and parsed JSON, and hands
 * the list to the adapter. Item taps are routed by view type to image, video, file, link and graph
 * handlers. Tapping a nested forward reopens this activity with child params. The more button
 * offers collect, delete and forward, all driven by params. A broadcast receiver, a download
 * listener and ConversationEventBus scroll listeners (live from onResume to onPause) refresh or
 * scroll the list.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.databinding.ActivityMessageForwardDetailLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.dialog.FileCollectionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageForwardDetailBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.OnClickEventListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.messageforward.MessageForwardDetailAdapter;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ConversationEventBus;
import unnamed.ConversationParser;
import unnamed.DateUtils2;
import unnamed.FileViewTool;
import unnamed.ForwardItem;
import unnamed.ImagePreviewLauncher;
import unnamed.MessageCollectionApi;
import unnamed.MessageGraphCache;
import unnamed.MXUrlUtils;
import unnamed.RecyclerItemClickListener;
import unnamed.RxObservable;
import unnamed.ValueConsumer;

public class MessageForwardDetailActivity extends BaseActivity {
	/**
	 * Key under which start() nests the whole argument Bundle; the other two keys and the
	 * "topView" and "subtitle" entries are read from inside that nested bundle, not from the
	 * intent extras.
	 */
	public static final String BUNDLE_KEY = "KEY_BUNDLE";
	public static final String COMBINE_PARAMS_KEY = "KEY_COMBINE_FORWARD_PARAMS";
	public static final String COMBINE_CONVERSATION_ID_KEY = "KEY_COMBINE_FORWARD_CONVERSATION_ID";

	/**
	 * Read from the nested bundle's "topView" entry, false when absent.
	 */
	protected boolean topView;

	private ActivityMessageForwardDetailLayoutBinding binding;
	private MessageForwardDetailAdapter adapter;

	private BroadcastReceiver receiver;
	/**
	 * Set from the nested bundle in onCreate; carries the forward JSON, the more-menu flag, the
	 * message ids and the messages that the forward, collect and delete actions use.
	 */
	protected MessageForwardDetailParams params;
	private String conversationId;
	/**
	 * Looked up only when conversationId is non-empty and stays null otherwise; handlers then pass
	 * a null multi-user flag for graphs and use scenario 1001 for links.
	 */
	private Conversation conversation;
	/**
	 * Holds only the view-type-3 items, which the image preview pages through. It starts empty so
	 * indexOfMessage still works when no contents were parsed.
	 */
	private List<ForwardItem> forwardItems = new ArrayList<>();

	@SuppressLint({"CheckResult", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_message_forward_detail_layout);

		// throttleFirst keeps only the first tap in each 100 ms window, so a quick double tap
		// calls finish once.
		RxObservable.clicks(binding.titleLeftButton).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new ValueConsumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				MessageForwardDetailActivity.this.finish();
			}
		});
		// The watermark is drawn behind the list and scaled by the screen density.
		WBSysUtils.showWatermarkBackground(binding.recyclerView, WindowUtils.getDisplayMetrics(this).density);

		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		// Without a current identity onCreate stops here, after the back button is wired, so no
		// params, adapter, receiver or download listener are set up.
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		int currentId = currentUser.getCurrentIdentity().getId();

		Intent data = getIntent();
		// The caller must supply the nested bundle; start() is the path in this file that does so.
		Bundle bundle = data.getBundleExtra(BUNDLE_KEY);
		topView = bundle.getBoolean("topView", false);
		params = (MessageForwardDetailParams) bundle.getSerializable(COMBINE_PARAMS_KEY);
		conversationId = bundle.getString(COMBINE_CONVERSATION_ID_KEY);

		final String title = bundle.getString("subtitle");
		// An explicit subtitle wins; otherwise the title is built from the forward JSON, which
		// needs params to be set just above.
		if (TextUtils.isEmpty(title)) {
			fillTitleFromJson();
		} else {
			binding.titleName.setText(title);
		}

		// includeMore also travels on to nested forward screens and to the previews as
		// "has_extra_ops", so one flag controls extra actions down the whole chain.
		boolean hasMoreOps = params.includeMore;
		binding.btnMore.setVisibility(hasMoreOps ? View.VISIBLE : View.GONE);
		binding.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		if (!TextUtils.isEmpty(conversationId)) {
			// The lookup is keyed by conversation id and by the current identity id as a string.
			conversation = ChatDatabase.getInstance(this).queryConversation(conversationId, String.valueOf(currentId));
		}
		// contents is null when params or its JSON is empty. Then no layout manager or adapter is
		// set, and the scroll and download callbacks return early on those nulls.
		MessageForwardContents contents = parseContents();
		if (null != contents) {
			layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(RecyclerView.VERTICAL);
			binding.recyclerView.setLayoutManager(layoutManager);
			List<ConversationMessage> rawMessages = contents.getBodyText();
			List<ForwardItem> items = buildForwardItems(contents);
			// The adapter gets the built items and the raw parsed messages as separate lists.
			adapter = new MessageForwardDetailAdapter(items, rawMessages);
			adapter.setConversation(conversation);
			adapter.setOriginMessage(params.originMessage);
			adapter.setOnItemClickListener(new RecyclerItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
					handleItemClick(adapter, i);
				}
			});
			binding.recyclerView.setAdapter(adapter);

			// Only items of view type 3 are handed to the image preview
			if (items != null && !items.isEmpty()) {
				// For types [2, 3, 6, 3] the filtered list keeps the two type-3 items at indexes 0
				// and 1, and those indexes are what indexOfMessage returns.
				List<ForwardItem> filtered = items.stream().filter(item -> isTextForwardItem(item)).collect(Collectors.toList());
				forwardItems = filtered;
			}
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Any refresh broadcast redraws every row, because the whole data set is reported
				// changed.
				if ("com.welbefen.action.message.refresh".equals(action)) {
					RecyclerView.Adapter adapter = MessageForwardDetailActivity.this.adapter;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.action.message.refresh");
		// The receiver is exported, so only senders holding the permission returned by
		// getAppSignaturePermission can deliver to it.
		registerReceiver(receiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);

		ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
		// The key is this activity's hashCode string and onDestroy removes the listener under the
		// same key. The listener holds the activity weakly, so the registry does not keep it
		// alive.
		chatManager.addOnChatFileDownLoadListener(String.valueOf(hashCode()), new ActivityFileDownloadListener(this));
	}

	@Override
	protected void onDestroy() {
		ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
		chatManager.removeChatFileDownLoadListener(String.valueOf(hashCode()));
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, as after the early return in onCreate; the catch only prints it.
		try {
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// conversationId must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise. This pause step pairs with the listener registration in
		// onResume.
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		ConversationEventBus.getInstance().unregisterScrollListener(Integer.parseInt(conversationId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		int conversationID = Integer.parseInt(conversationId);
		// The bottom listener scrolls to the last row when the bus reports that the bottom was
		// reached for this conversation id.
		ConversationEventBus.getInstance().addBottomListener(conversationID, new ConversationEventBus.ScrollListener() {
			private void scrollToLast() {
				ActivityMessageForwardDetailLayoutBinding binding = MessageForwardDetailActivity.this.binding;
				// Both are null when onCreate parsed no contents, so the request is ignored.
				if (adapter == null || layoutManager == null) {
					return;
				}
				final int lastPosition = adapter.getItemCount() - 1;
				RecyclerView.ViewHolder viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(lastPosition);
				// The negative offset asks for the last row to start above the top edge by its own
				// height, for example -180 for a 180 px row, so the list lands at its end. When
				// that row has no bound holder its height is unknown and 99999 px is used.
				final int offset = -((viewHolder == null) ? 99999 : viewHolder.itemView.getHeight());
				layoutManager.scrollToPositionWithOffset(lastPosition, offset);
			}

			@Override
			public void onBottomReached() {
				// The work is run through runOnUiThread so that the RecyclerView is changed on the
				// UI thread.
				MessageForwardDetailActivity.this.runOnUiThread(() -> scrollToLast());
			}

			@Override
			public void onScrolled(int distance) {

			}
		});
		ConversationEventBus.getInstance().addTopListener(conversationID, new ConversationEventBus.ScrollListener() {

			@Override
			public void onBottomReached() {

			}

			private void scrollTo(int position) {
				binding.recyclerView.scrollToPosition(position);
			}

			@Override
			public void onScrolled(int distance) {
				// The top listener's distance is used as an adapter position, not as a pixel
				// amount.
				MessageForwardDetailActivity.this.runOnUiThread(() -> scrollTo(distance));
			}
		});
	}

	private void openVideoPreview(BaseQuickAdapter adapter, int i) {
		ForwardItem forwardItem = (ForwardItem) adapter.getData().get(i);
		ConversationMessage message = forwardItem.getMessage();
		CollectionObject collectionObject = toCollectionObject(message);
		// A message without a download URL cannot be previewed, so the tap does nothing.
		if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
			return;
		}
		Intent intent = new Intent(MessageForwardDetailActivity.this, ConversationMessageRecordPreviewActivity.class);
		String fileName = collectionObject.getFile_name();
		String sub = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
		intent.putExtra("fileName", collectionObject.getFile_id() + sub);
		intent.putExtra("fileName", collectionObject.getFile_id() + ".mp4");
		intent.putExtra("is_preview", false);
		intent.putExtra("message_id", collectionObject.getMessage_id());
		intent.putExtra("video_donwload_url", collectionObject.getDownload_url());
		intent.putExtra("video_length", (double) collectionObject.getFile_size());
		intent.putExtra("has_extra_ops", params.includeMore);
		startActivity(intent);
	}

	/**
	 * Opens the tapped nested forward in a new instance of this activity, built from child params.
	 * No subtitle is passed, so the child derives its title from its own JSON.
	 */
	private void openNestedForward(BaseQuickAdapter adapter, int position) {
		ForwardItem fowardItem = (ForwardItem) adapter.getData().get(position);
		if (!fowardItem.isNested()) {
			return;
		}
		ConversationMessage message = fowardItem.getMessage();
		Bundle bundle = new Bundle();
		MessageForwardDetailParams inner = new MessageForwardDetailParams();
		inner.messageJson = message.getBody_text();
		if (null != this.params) {
			inner.includeMore = this.params.includeMore;
			inner.messageId = String.valueOf(message.getMessage_id());
			// The message is set only when the more menu is enabled, because startForwardSelection
			// forwards params.message.
			if (this.params.includeMore) {
				inner.message = message;
			}
			// originMessage keeps the first non-null value down the chain. If the top screen has
			// none and item B is opened, B becomes the origin, and opening C from B's screen keeps
			// B.
			inner.originMessage = null != this.params.originMessage ? this.params.originMessage : message;
		}
		bundle.putSerializable(COMBINE_PARAMS_KEY, inner);
		bundle.putString(COMBINE_CONVERSATION_ID_KEY, conversationId);
		start(MessageForwardDetailActivity.this, bundle);
	}

	/**
	 * True only for view type 3, the type that handleItemClick routes to openImagePreview.
	 */
	private static boolean isTextForwardItem(ForwardItem item) {
		int type = item.getItemType();
		return type == 3;
	}

	/**
	 * Finds the message's position by comparing message ids, scanning linearly. It returns 0 when
	 * the list is null or no id matches, so the preview then opens on the first image. For
	 * example, a match on the third image returns 2.
	 */
	private int indexOfMessage(ConversationMessage message) {
		if (forwardItems == null) {
			return 0;
		}
		int i = 0;
		while (i < forwardItems.size()) {
			ForwardItem item = forwardItems.get(i);
			if (item.getMessage().getMessage_id() == message.getMessage_id()) {
				return i;
			}
			i++;
		}
		return 0;
	}

	private void handleFileDownload(BaseQuickAdapter adapter, int position) {
		ForwardItem fowardItem = (ForwardItem) adapter.getData().get(position);
		ConversationMessage message = fowardItem.getMessage();
		CollectionObject collectionObject = toCollectionObject(message);
		if (collectionObject.getDownload_url() == null || "".equals(collectionObject.getDownload_url())) {
			return;
		}
		boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
		// Outcomes: download enabled with an OWA URL shows the collection sheet; download disabled
		// with an OWA URL opens the server host plus the OWA path in the web view; no OWA URL with
		// download enabled opens a local file or downloads a remote one; neither shows the
		// download-forbidden toast.
		if (!isFileDownloadEnabled || TextUtils.isEmpty(collectionObject.getOwa_url())) {
			if (!TextUtils.isEmpty(collectionObject.getOwa_url())) {
				String url = MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getOwa_url();
				MXWebActivity.loadUrl(this, url);
			} else if (isFileDownloadEnabled) {
				FileViewTool tool = new FileViewTool(this);
				if (collectionObject.getDownload_url().startsWith("file://")) {
					tool.showFileByType(collectionObject.getDownload_url().replaceFirst("file://", ""), collectionObject.getContent_type(), this);
				} else {
					FilePO filePO = new FilePO();
					filePO.setName(collectionObject.getFile_name());
					// created_at here comes from toCollectionObject, which always stores a numeric
					// string, so parseLong succeeds.
					filePO.setCreated_at(DateUtils2.formatDateTime(Long.parseLong(collectionObject.getCreated_at())));
					filePO.setDownload_url(collectionObject.getDownload_url());
					filePO.setThumbnail_url(collectionObject.getThumbnail_url());
					filePO.setSize(collectionObject.getFile_size());
					filePO.setContent_type(collectionObject.getContent_type());
					filePO.setCreator_id(collectionObject.getSender_id());
					WBSysUtils.downloadFile(this, filePO, true);
				}
			} else {
				WBSysUtils.toast(this, R.string.mx_error_file_download_forbidden, 0);
			}
		} else {
			UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
			Dialog dialog = new FileCollectionBottomDialog(this, collectionObject, currentUser.getCurrentIdentity().getId(), 6, 1);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void openGraphMessage(BaseQuickAdapter adapter, int position) {
		ForwardItem forwardItem = (ForwardItem) adapter.getData().get(position);
		if (forwardItem.isNested()) {
			ConversationMessage message = forwardItem.getMessage();
			MXChatMessageGraph messageGraph = message.getMessageGraph();
			if (null != messageGraph) {
				// The multi-user flag is passed as null rather than false when the conversation is
				// unknown.
				ChatController.getInstance().openGraphMessage(this, messageGraph, message.getConversation_id(), conversation == null ? null : Boolean.valueOf(conversation.isMultiUser()));
			}
		}
	}

	private void openShareLink(BaseQuickAdapter adapter, int position) {
		ForwardItem forwardItem = (ForwardItem) adapter.getData().get(position);
		ConversationMessage message = forwardItem.getMessage();
		CollectionObject collectionObject = toCollectionObject(message);
		ShareLink shareLink = message.getShareLink();
		// Older messages carry their link fields flat on the message, so a ShareLink is assembled
		// from them when none is attached.
		if (shareLink == null) {
			shareLink = new ShareLink();
			shareLink.setUrl(message.getUrl());
			shareLink.setAppUrl(message.getApp_url());
			shareLink.setDesc(message.getDescription());
			shareLink.setThumbnail(message.getThumbnail_url());
			shareLink.setTitle(message.getTitle());
		}
		String url = shareLink.getUrl();
		// For messages with a positive id, a registered share-link listener may consume the click
		// by returning true. Otherwise an app launch through the helper is tried first, with
		// scenario 1002 for multi-user chats and 1001 otherwise, and the web view is used only
		// when nothing launched and a URL exists.
		if (collectionObject.getMessage_id() > 0) {
			MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
			boolean filterLink = false;
			if (listener != null) {
				filterLink = listener.onLinkClicked(this, shareLink);
			}
			if (!filterLink) {
				NativeOperation nativeOperation = new NativeOperation();
				nativeOperation.construct(shareLink.getAppUrl());
				nativeOperation.setScenarioId(conversation != null && conversation.isMultiUser() ? 1002 : 1001);
				boolean launched = UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOperation, shareLink.getAppUrl(), shareLink.getUrl(), true);
				if (!launched && !TextUtils.isEmpty(url)) {
					Intent intent = new Intent(MessageForwardDetailActivity.this, MXWebActivity.class);
					intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
					intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
					intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
					startActivity(intent);
				}
			}
		} else if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(MessageForwardDetailActivity.this, MXWebActivity.class);
			intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
			startActivity(intent);
		}
	}

	private void openImagePreview(BaseQuickAdapter adapter, int i) {
		ForwardItem fowardItem = (ForwardItem) adapter.getData().get(i);
		ConversationMessage message = fowardItem.getMessage();
		Bundle bundle = new Bundle();
		bundle.putSerializable("INTENT_KEY_NORMAL_MODE", fowardItem.getMessage());
		bundle.putBoolean("INTENT_KEY_COLLECTION_ENABLED", false);
		bundle.putBoolean("has_extra_ops", params.includeMore);
		// The start index comes from the image-only list, so it lines up with the list the preview
		// pages through.
		ImagePreviewLauncher.showMessageImages(MessageForwardDetailActivity.this, indexOfMessage(message), forwardItems, bundle);
	}

	private void handleItemClick(BaseQuickAdapter adapter, int position) {
		// The cases switch on the adapter's view type: 5 and 7 share the link handler, and any
		// other type is ignored.
		switch (adapter.getItemViewType(position)) {
			case 3:
				openImagePreview(adapter, position);
				break;
			case 4:
				openVideoPreview(adapter, position);
				break;
			case 2:
				handleFileDownload(adapter, position);
				break;
			case 6:
				openNestedForward(adapter, position);
				break;
			case 5:
			case 7:
				openShareLink(adapter, position);
				break;
			case 12:
				openGraphMessage(adapter, position);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the conversation picker with params.message as the only message to forward, plus the
	 * origin message when one is known.
	 */
	private void startForwardSelection() {
		if (null == params) {
			return;
		}
		final ConversationMessage message = params.message;
		final ConversationMessage originMessage = params.originMessage;
		Intent chooseIntent = new Intent(this, ConversationSelecterActivity.class);
		chooseIntent.putExtra("app2app_data_type", 5);
		Bundle bundle = new Bundle();
		bundle.putSerializable("forward_messages", new ArrayList<ConversationMessage>() {
			{
				add(message);
			}
		});
		if (null != originMessage) {
			bundle.putSerializable("origin_message", originMessage);
		}
		chooseIntent.putExtras(bundle);
		startActivity(chooseIntent);
	}

	protected void showDeleteConfirm() {
		// Deleting needs the collection record this screen was opened for; without one the confirm
		// dialog is never shown.
		final CollectionObject object = params.collectionObject;

		if (object == null) {
			return;
		}

		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setMessage(R.string.mx_collections_ask_delete);

		builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MessageCollectionApi api = new MessageCollectionApi();

				// On success a local broadcast carries params.position so the collection list can
				// drop that row, and this screen then finishes.
				api.deleteCollection(object.getId(), new WBViewCallBack(MessageForwardDetailActivity.this) {
					@Override
					public void success(Object object) {
						WBSysUtils.shortToast(getContext(), MessageForwardDetailActivity.this.getString(R.string.mx_commom_delete_success));
						Intent mIntent = new Intent("com.welbefen.action.collection.delete");
						mIntent.putExtra("extra_position", MessageForwardDetailActivity.this.params.position);
						LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
						MessageForwardDetailActivity.this.finish();
					}
				});
				// The dialog closes as soon as the request is sent, without waiting for the
				// response.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void collectMessage(final String messageId) {
		MXLog.log("mxdebug", "[CollectMessage] messageId = " + messageId);
		MessageCollectionApi api = new MessageCollectionApi();
		// The message id must be a decimal integer string, since Integer.parseInt throws
		// NumberFormatException otherwise.
		api.collectMessage(Integer.parseInt(messageId), new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
			getResources().getString(R.string.mx_warning_dialog_in_progress)) {
			@Override
			public void success(Object object) {
				WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, 0);
			}

			@Override
			public void failure(MXError error) {
				// The inherited failure handling runs first, then the error code and message are
				// logged.
				super.failure(error);
				MXLog.log("mxdebug", "[CollectMessage] request api fail,error code : {},error message : {}", error.getErrorCode(), error.getMessage());
			}
		});

	}

	private void showMoreDialog() {
		// params.isCollected is passed so the sheet can reflect the current collection state.
		final MessageForwardDetailBottomDialog moreDialog = new MessageForwardDetailBottomDialog(this, params.isCollected);
		moreDialog.setOnClickEventListener(new OnClickEventListener() {
			@Override
			public void onClickEventListener(View view, String type) {
				switch (type) {
					case "TYPE_COLLECTION":
						if (!TextUtils.isEmpty(params.messageId)) {
							collectMessage(params.messageId);
						}
						break;
					case "TYPE_DELETE":
						showDeleteConfirm();
						break;
					case "TYPE_FORWARD":
						startForwardSelection();
						break;
					default:
						break;
				}
				// The sheet is closed after every choice, including types it does not handle.
				if (moreDialog.isShowing()) {
					moreDialog.dismiss();
				}
			}
		});
		moreDialog.show();
	}

	private void fillTitleFromJson() {
		MessageForwardDetailParams msgParams = params;
		if (msgParams == null) {
			return;
		}
		// Only the title building is guarded; if it throws, the title is left as the layout set
		// it.
		JSONObject jsonObject = JSON.parseObject(msgParams.messageJson);
		StringBuilder buffer = new StringBuilder();
		try {
			ChatMessageUtils.appendForwardTitle(buffer, jsonObject);
			binding.titleName.setText(buffer);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns null when params or its JSON is empty; otherwise it returns contents filled by
	 * ConversationParser.
	 */
	private MessageForwardContents parseContents() {
		if (params == null) {
			return null;
		}

		String remoteJson = params.messageJson;
		MessageForwardContents contents = null;
		if (!TextUtils.isEmpty(remoteJson)) {
			contents = new MessageForwardContents();
			new ConversationParser().parseForwardContents(contents, remoteJson);
		}

		return contents;
	}

	/**
	 * Returns null when no body messages were parsed, and null entries in the body are skipped.
	 */
	private List<ForwardItem> buildForwardItems(MessageForwardContents contents) {
		if (contents == null || contents.getBodyText() == null) {
			return null;
		}
		List<ForwardItem> items = new ArrayList<>();
		SparseArray<MessageForwardUserInfo> userMap = new SparseArray<>();
		List<MXChatMessageGraph> graphs = new ArrayList<>();
		for (MessageForwardUserInfo userInfo : contents.getUserInfo()) {
			userMap.put(userInfo.getId(), userInfo);
		}
		int lastSender = -1;
		for (ConversationMessage msg : contents.getBodyText()) {
			if (msg == null)
				continue;
			ForwardItem fi = new ForwardItem(msg);
			final int senderId = msg.getSender_id();
			MessageForwardUserInfo userInfo = userMap.get(senderId);
			// An avatar is shown only on the first of consecutive messages from one sender; the
			// rest get "BLANK_AVATAR". For senders 7, 7, 9, 7 that gives avatar, blank, avatar,
			// avatar. Unknown senders get a null avatar and an empty name.
			if (senderId != lastSender) {
				fi.setAvatarUrl(userInfo == null ? null : MXUrlUtils.resolveUrl(userInfo.getAvatarUrl()));
				lastSender = senderId;
			} else {
				fi.setAvatarUrl("BLANK_AVATAR");
			}
			JSONObject bodyJson = null;
			try {
				// Bodies that are not JSON leave bodyJson null instead of failing the build, and
				// the same holds for the nested "data" string.
				bodyJson = JSON.parseObject(msg.getBody_text());
			} catch (Exception ignored) {
			}
			JSONObject dataJson = null;
			if (bodyJson != null) {
				String dataStr = bodyJson.getString("data");
				try {
					dataJson = JSON.parseObject(dataStr);
				} catch (Exception ignored) {
				}
			}
			fi.setBodyJson(bodyJson);
			fi.setDataJson(dataJson);
			fi.setSenderName(userInfo == null ? "" : userInfo.getName());
			fi.setSourceInfo(contents.getSourceInfo());
			fi.setUserInfoList(contents.getUserInfo());
			items.add(fi);
			// The item is already added, so a graph message without a graph still shows; only the
			// graph fetch skips it.
			if (TextUtils.equals("graph_message", msg.getMessage_type())) {
				MXChatMessageGraph messageGraph = msg.getMessageGraph();
				if (null == messageGraph) {
					continue;
				}
				graphs.add(messageGraph);
			}
		}
		if (!graphs.isEmpty()) {
			// All graphs from this forward are requested in one batch, and only when at least one
			// was found.
			MessageGraphCache.getInstance().fetchMissingGraphs(this, graphs);
		}
		return items;
	}

	private CollectionObject toCollectionObject(ConversationMessage message) {
		CollectionObject object = new CollectionObject();
		object.setFile_id(message.getFile_id());
		object.setOwa_url(message.getOwa_url());
		object.setDownload_url(message.getDownload_url());
		object.setFile_name(message.getName());
		object.setContent_type(message.getContent_type());
		String createdAt = message.getCreated_at();
		long time;
		// created_at may be epoch digits or a formatted date. "12345" parses as is, and anything
		// else goes through DateUtils2.parseDateTime, so the stored value is a numeric string
		// either way.
		try {
			time = Long.parseLong(createdAt);
		} catch (NumberFormatException e) {
			time = DateUtils2.parseDateTime(createdAt);
		}
		object.setCreated_at(String.valueOf(time));
		object.setThumbnail_url(message.getThumbnail_url());
		object.setFile_size(message.getSize());
		object.setSender_id(message.getSender_id());
		object.setMessage_id(message.getMessage_id());
		object.setMessage_type(message.getMessage_type());
		return object;
	}

	/**
	 * Wraps the caller's bundle under BUNDLE_KEY, which is the shape onCreate reads back.
	 */
	public static void start(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MessageForwardDetailActivity.class);
		intent.putExtra(BUNDLE_KEY, bundle);
		context.startActivity(intent);

	}

	/**
	 * Every download callback does the same thing: it returns if the activity is gone, destroyed
	 * or finishing, and otherwise refreshes the adapter when one exists. The weak reference lets
	 * the activity be collected even while the chat manager still holds this listener.
	 */
	static class ActivityFileDownloadListener implements ChatManager.OnChatFileDownLoadListener {
		private WeakReference<MessageForwardDetailActivity> activityRef;

		public ActivityFileDownloadListener(MessageForwardDetailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onFileDownLoadComplete(String fileId) {
			MessageForwardDetailActivity activity = activityRef.get();
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				return;
			}
			MessageForwardDetailAdapter adapter = activity.adapter;
			if (adapter != null) {
				adapter.refresh();
			}
		}

		@Override
		public void onFileDownLoadError(String fileId) {
			MessageForwardDetailActivity activity = activityRef.get();
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				return;
			}
			MessageForwardDetailAdapter adapter = activity.adapter;
			if (adapter != null) {
				adapter.refresh();
			}
		}

		@Override
		public void onFileDownLoadProgress(String fileId, double progress) {
			MessageForwardDetailActivity activity = activityRef.get();
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				return;
			}
			MessageForwardDetailAdapter adapter = activity.adapter;
			if (adapter != null) {
				adapter.refresh();
			}
		}

		@Override
		public void onFileDownLoadStart(String fileId) {
			MessageForwardDetailActivity activity = activityRef.get();
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				return;
			}
			MessageForwardDetailAdapter adapter = activity.adapter;
			if (adapter != null) {
				adapter.refresh();
			}
		}
	}

	/**
	 * Assigned only when contents were parsed; scrollToLast checks it for null.
	 */
	private LinearLayoutManager layoutManager;
}
