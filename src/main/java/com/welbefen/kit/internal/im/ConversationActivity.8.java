package com.welbefen.kit.internal.im;
import android.app.ProgressDialog;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.ChatCallBack;
import com.welbefen.kit.ui.chat.ChatManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CreateUpComingDialog;
import unnamed.LoadingDialog;
import unnamed.MessageCache;
import unnamed.WorkingStateManager;

public class ConversationActivity extends TakePhotoActivity implements
		SensorEventListener {
	private String cameraFilePath;
	protected Conversation conversation;// 会话对象
	protected int currentUserId;
	private int cursorPosition;
	protected List<ConversationMessage> messageList;// 消息列表
	/**
	 * Guards every change to messageList; the page loader clears and refills it from a worker
	 * thread.
	 */
	private final Object lock = new Object();
	protected ConversationListView messageListView;// 会话消息列表
	protected ViewStub emptyViewStub;
	protected TextView titleView;
	private CreateUpComingDialog chatBinder;

	private LinearLayout panelLayout;

	private ProgressDialog progressDialog;
	private boolean fromDraft;
	protected ImageButton emojiButton4;
	private int listPosition;
	private boolean descendingOrder;
	protected List<ConversationMessage> messageList2;

	private boolean footerExpanded;

	private ChatManager.ChatStatesChangeListener chatStateListener;

	private float touchY;

	private boolean isRefreshing;
	private Conversation cachedConversation;
	private int panelState;
	private RelativeLayout inputContainer;
	private PopupWindow popupWindow;

	private volatile boolean isLoadingMessages;
	private volatile boolean refreshPending;

	private WBPersonExtension personExtension;

	private FileConversationClickDialog fileClickDialog;
	private LoadingDialog actionSheet;

	private Handler uiHandler;

	private ConversationMessage selectedMessage;
	private Map<String, Timer> timerMap = new HashMap<>();
	private Button actionButton;
	private ChatCallBack chatCallBack;

	private void scrollToPositionDelayed(long delayMs, final int position) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(position);
			}
		}, delayMs);
	}

	private void scrollToBottomDelayed(long delayMs) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageListView.smoothScrollToPosition(messageList2.size());
				messageListView.setSelection(messageList2.size());
				ConversationActivity.setLoadingMore2(ConversationActivity.this, true);
			}
		}, delayMs);
	}

	private static boolean isSameMessage(ConversationMessage message1, ConversationMessage message2) {
		return message2.getMessage_id() ==(message1.getMessage_id());
	}

	private ConversationMessage findMessageById(String message_id) {
		return ChatMessageUtils.createVoiceMessage(this, conversation,message_id);
	}


	/**
	 * Returns a new HashSet on each call, so callers may change it freely; iteration order is not
	 * the order of the add calls.
	 */
	private Set<OptionsItemBean> getLongClickOptions() {
		Set<OptionsItemBean> longClickOptions = new HashSet<OptionsItemBean>();
		longClickOptions.add(OptionsItemBean.QUOTE);

		longClickOptions.add(OptionsItemBean.REVOKE);

		longClickOptions.add(OptionsItemBean.DELETE);

		longClickOptions.add(OptionsItemBean.MORE);
		longClickOptions.add(OptionsItemBean.USE_SPEAKERS);
		longClickOptions.add(OptionsItemBean.USE_EARPIECE);
		longClickOptions.add(OptionsItemBean.TRANSLATE_TO_TEXT);
		longClickOptions.add(OptionsItemBean.STOP_TRANSLATE);
		longClickOptions.add(OptionsItemBean.RETRACT_TEXT);
		longClickOptions.add(OptionsItemBean.ADD_TO_STICKER);
		return longClickOptions;
	}

	private void appendConversationMessageList() {
		final ChatDatabase databaseService = ChatDatabase.getInstance(this);
		int loadCount = 10;
		int currentSize = messageList.size();
		// In ascending order the list ends with one extra entry from createRemoteMessage, so that
		// entry is left out of the offset.
		int startPosition = descendingOrder ? currentSize : currentSize - 1;
		final List<ConversationMessage> olderMessages = databaseService
				.loadMessagePage(conversation.getConversation_id(),
						this.currentUserId, startPosition, loadCount);

		shareMessages(olderMessages, false);
		if (olderMessages != null && (!olderMessages.isEmpty())) {
			// A page shorter than the 10 requested means no older rows remain, so footerExpanded
			// is cleared.
			if (olderMessages.size() < 10) {
				footerExpanded = false;
			}
			if (listPosition > 0) {
				listPosition -= olderMessages.size();
			}
			// Ascending order: merge the page into the cache, then rebuild messageList from the
			// cache's full list rather than prepending.
			if (!descendingOrder) {
				MessageCache.getInstance().insertMessages(olderMessages);
				List<ConversationMessage> olderMessages1 = MessageCache.getInstance()
						.getMessages(conversation.getConversation_id());
				for (int i = 0; i < olderMessages1.size(); ++i) {
					// Flags the message whose id equals cursorPosition so it shows the new-message
					// icon.
					if (olderMessages1.get(i).getMessage_id() == cursorPosition) {
						olderMessages1.get(i).setNewMessageIconShown(true);
					}
				}
				synchronized (lock) {
					if (!olderMessages1.isEmpty()) {
						if (!messageList.isEmpty()) {
							messageList.get(0).setNeedTime(true);
						}
						// The clear, the refill and the trailing entry stay under the lock so no
						// one sees a half-built list.
						messageList.clear();
						messageList.addAll(olderMessages1);
						messageList.add(createRemoteMessage());
						runOnUiThread(new Runnable() {
							public void run() {
								// Records the first visible row and its pixel offset before
								// refreshing, so the view keeps its place after rows are added
								// above it.
								int currentVisible = messageListView
										.getFirstVisiblePosition();
								View firstChild = messageListView.getChildAt(0);
								int top = (firstChild == null) ? 0 : firstChild
										.getTop();
								// Layout is blocked during the refresh so the list does not jump
								// before the position is restored.
								messageListView.setBlockLayoutChildren(true);
								int loadedCount = olderMessages.size();
								refreshMessageList();
								messageListView.setBlockLayoutChildren(false);
								// Shifts by the number of rows loaded; for example, first visible
								// row 3 with 10 loaded rows gives row 13 at the same top offset.
								int newPosition = currentVisible + loadedCount;
								messageListView.setSelectionFromTop(newPosition,
										top);

								ThreadPoolManager.getGlobalThreadPool()
										.submit(new Runnable() {
											@Override
											public void run() {
												ConversationActivity.reloadOcuSettings(ConversationActivity.this);
											}
										});
							}
						});
					}
				}
			} else {
				// newest first
				Collections.sort(olderMessages,
						new Comparator<ConversationMessage>() {
							// Sorts by id, largest first, to match the descending list before
							// appending.
							public int compare(final ConversationMessage o1,
									final ConversationMessage o2) {
								return o2.getId() - o1.getId();
							}
						});
				MessageCache.getInstance().appendMessages(olderMessages);
				synchronized (lock) {
					final int oldCount = messageList.size();
					messageList.addAll(olderMessages);
					final int newCount = messageList.size();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshMessageList();
						}
					});
				}
			}
		}
	}

	private boolean handleArticleLink(
			final ConversationMessageArticle conversationArticle,
			NativeOperation nativeOperation) {
		String url = null;
		// Returns false when there is no article or no URL is found, so the caller can handle the
		// click another way.
		if (conversationArticle == null) {
			return false;
		}
		LinkOpenDevicesParams params = conversationArticle
				.getOpenDevicesParams();
		if (params != null) {
			LinkOpenDeviceType type = params.getMobile();
			if (type != null) {
				// The mobile app_url wins over the mobile url. The article's own app_url is used
				// only when it has no open-device params.
				if (!TextUtils.isEmpty(type.getApp_url())) {
					url = type.getApp_url();
				} else if (!TextUtils.isEmpty(type.getUrl())) {
					url = type.getUrl();
				}
			}
		} else {
			url = conversationArticle.getApp_url();
		}

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		NativeOperation op = new NativeOperation();
		op.construct(url);
		// nativeOperation is dereferenced here, so it must not be null once a URL is found.
		op.setScenarioId(nativeOperation.getScenarioId());
		op.setMessageId(conversationArticle.getMessageID());
		if (op.getExtParamMap() != null) {
			// The flag is passed as the string "true" or "false".
			op.getExtParamMap().put(
					"isConversationTopicMessage",
					conversationArticle.isConversationTopic() + "");
		}
		return NativeOperationInvoker.getInstance().handleNativeInvoke(this, op,
				new NativeOperationInvoker.NativeOperationInvokerListener() {
					@Override
					public void onNativeOperationInvoked() {
						/*请求成功后 更新 messagelist*/
						final ChatDatabase databaseService = ChatDatabase
								.getInstance(ConversationActivity.this);
						List<ConversationMessage> olderMessages = databaseService
								.queryConversationMessages(conversation.getConversation_id(), currentUserId, 10);
						ConversationMessage lastMsg = null;
						// When the conversation has no stored messages, an empty system_message is
						// written as its last message.
						if (olderMessages == null || olderMessages.size() <= 0) {
							ConversationMessage lastMsg2 = new ConversationMessage();
							lastMsg2.setBody_text("");
							lastMsg2.setArticles_json(null);
							lastMsg2.setConversation_id(conversationArticle.getConversationID());
							lastMsg2.setMessage_type("system_message");
							lastMsg = lastMsg2;
						} else {
							lastMsg = databaseService.getLastMessage(conversationArticle.getConversationID(),
                                    currentUserId);
						}
						if (null != lastMsg) {
							databaseService.updateConversationLastMessage(lastMsg,
									conversationArticle.getConversationID(), ConversationActivity.this.currentUserId);
						}
						// Ends choosing mode, reloads the list and marks settings dirty so the
						// change shows at once.
						setChoosingEnd(ConversationActivity.this, false);
						loadMessageList();
						ChatSettings.getInstance().markDirty();
					}

					@Override
					public void onNativeOperationCallBack(Object callBackResult) {

					}

					@Override
					public void onNativeViewPlugin(View view) {

					}
				});
	}

	private void initChatHeader() {
		if (null != chatStateListener) {
			chatStateListener
					.onInitHeaderView(this, buildChatConversation(), chatCallBack);
		}
	}
    private void showPersonStatePopup() {
        // Works as a toggle: calling again while the popup is showing only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        View line = getLayoutInflater().inflate(
                com.welbefen.kit.R.layout.layout_conversation_person_state, null);
        ImageView iconIv = (ImageView) line.findViewById(com.welbefen.kit.R.id.ivOwnness);
        TextView stateName = (TextView) line.findViewById(com.welbefen.kit.R.id.tvState);
        // No popup is shown when personExtension or its user state is null.
        if (personExtension != null) {
            if (personExtension.getUserState() == null) return;
            MXWorkingStateBean workingState = personExtension.getUserState();
            if (!TextUtils.isEmpty(workingState.getName())) {
                stateName.setText(workingState.getName());
            }
            if (!TextUtils.isEmpty(workingState.getIcon())) {
                ImageLoader.getInstance().displayImage(WorkingStateManager.getInstance().buildImageUrl(
                        workingState.getIcon(), true), iconIv);
            }
            this.popupWindow = new PopupWindow(line, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Drops the popup 60 pixels below the title view.
            popupWindow.showAsDropDown(titleView, 0, 60);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getEmojiPopup(ConversationActivity.this).isShowing()) {
                        getEmojiPopup(ConversationActivity.this).dismiss();
                    }
                }
            });
        }
    }
	private ProgressDialog getCompressProgressDialog() {
		// Created once and reused. It cannot be cancelled, so it must be dismissed in code.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(com.welbefen.kit.R.string.mx_prompt_info));
			progressDialog
					.setMessage(getString(com.welbefen.kit.R.string.mx_conversation_compress_dialog_tip));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
		}
		return progressDialog;
	}
	/**
	 * Static accessors let other classes read or set this activity's private state.
	 */
	static int getPanelState(ConversationActivity access) {
		return access.panelState;
	}
	static void setCachedConversation(ConversationActivity activity, Conversation conversation) {
		activity.cachedConversation = conversation;
	}
	static void accessRefreshFromDatabase(ConversationActivity activity, ChatDatabase database) {
		activity.refreshFromDatabase(database);
	}
	static CreateUpComingDialog getChatBinder(ConversationActivity activity) {
		return activity.chatBinder;
	}
	static void setTouchY(ConversationActivity activity, float touchY) {
		activity.touchY = touchY;
	}
	static void accessUpdateMultiChoiceButtons(ConversationActivity activity, boolean first, boolean second) {
		activity.updateMultiChoiceButtons(first, second);
	}
}
