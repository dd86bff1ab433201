package com.welbefen.kit.internal.im;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChatMessageUtils;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.ConversationSynchronizer;
import unnamed.ChatSettings;
import unnamed.EmojiUtils;
import unnamed.LoadingDialog;
import unnamed.MessageCache;
import unnamed.SecretMessageTimer;
import unnamed.TakePhotoResult;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

	public static final int PICK_IMAGE_REQUEST_CODE = 9996;

	private Animation inputAnimation;

	private FrameLayout contentFrame;

	private TextView draftTextView;

	protected ConversationMessageAdapter messageAdapter;

	protected Conversation conversation;

	private ViewStub emptyStub;

	private View contentView2;

	private boolean inputPanelShown;

	private LoadingDialog loadingDialog;

	private String cachedKey;

	private Handler uiHandler;

	protected ViewStub emptyViewStub;

	private LinearLayout panelLayout;

	private LinearLayout attachBar;

	protected TextView titleView;

	protected ImageButton voiceButton;

	protected ImageButton attachButton;

	private String inputText;

	private ImageButton emojiButton;

	protected ImageButton emojiButton4;

	protected ConversationEditText inputEditText;

	private GestureDetector gestureDetector;

	private boolean gestureHandled;

	protected int currentUserId;

	protected List<ConversationMessage> messageList;

	protected List<ConversationMessage> messageList2;

	private List<ContactPeople> contactList;

	protected boolean isLoadingMore;

	private ClearDraftTask refreshTask;

	private int scrollPosition;

	private ConversationMessage pendingMessage;

	protected void showUnreadIndicator() {

		// Posted to the main looper so callers on any thread can use this; view changes must run
		// on the UI thread.
		new Handler(this.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				// The bar appears only for more than 10, so 11 shows it and 10 hides it. The same
				// value fills the label's format argument.
				if (getPageIndex(ConversationActivity.this) > 10) {

					getBottomBarLayout(ConversationActivity.this).setVisibility(View.VISIBLE);

					MXVariableTextView bottomButton = (MXVariableTextView) findViewById(R.id.unread_message_btn_descript);

					Object[] newObject = new Object[1];

					newObject[0] = getPageIndex(ConversationActivity.this);

					bottomButton.setText(getString(R.string.mx_btn_chat_unread,

					newObject));

				} else {

					getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);

				}

				getBottomBarLayout(ConversationActivity.this).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						getListPosition(ConversationActivity.this);

						int position = getListPosition(ConversationActivity.this);

						if (position > 0) {

							// Load the unread messages that are not yet in the list
							ChatDatabase chatDB = ChatDatabase.getInstance(ConversationActivity.this);

							// When the list is not at the bottom, it carries one extra trailing
							// entry (added below), so the page offset is size minus one to leave
							// that entry out.
							List<ConversationMessage> remoteMessageList = chatDB.loadMessagePage(conversation.getConversation_id(), currentUserId, (isAtBottom(ConversationActivity.this) ? messageList.size() : messageList.size() - 1), position);

							remoteMessageList.size();

							MessageCache.getInstance().addMessages(remoteMessageList);

							// The list is cleared and refilled from the cache while holding the
							// shared lock, so other code that takes the same lock never sees it
							// half-built.
							synchronized (getLock(ConversationActivity.this)) {

								messageList.clear();

								List<ConversationMessage> messages = MessageCache.getInstance().getMessages(conversation.getConversation_id());

								if (messages != null && !messages.isEmpty()) {

									messageList.addAll(messages);

									if (!isAtBottom(ConversationActivity.this)) {

										if (messageList.size() == 1) {

											messageList.add(createLocalMessage());

										} else {

											messageList.add(createRemoteMessage());

										}
									}

								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										if (null != messageList && !messageList.isEmpty()) {

											messageList.get(0).setNewMessageIconShown(true);

											setCachedKey(ConversationActivity.this, messageList.get(0).getMessage_id());

										}

										refreshMessageList();

										setChoosingStart(ConversationActivity.this, false);

										setLoadingMore2(ConversationActivity.this, false);

										isLoadingMore = false;

										scrollListToTopFromActivity(ConversationActivity.this, 300L);

										getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);

										setUnreadCount(ConversationActivity.this, 0);

										setPendingCount(ConversationActivity.this, 0);

									}
								});

							}

						} else if (position <= 0) {

							if (null != messageList2 && !messageList2.isEmpty()) {

								messageList2.get(0).setNewMessageIconShown(true);

								setCachedKey(ConversationActivity.this, messageList.get(0).getMessage_id());

								messageAdapter.notifyDataSetChanged();

								getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);

							}
						}

					}

				});

			}

		});

	}

	protected void deleteMessage(ConversationMessage msg, int status) {

		ChatDatabase db = ChatDatabase.getInstance(this);

		List<ConversationMessage> msgs = new ArrayList<ConversationMessage>();

		msgs.add(msg);

		db.updateMessageStatus(msgs, status);

		db.updateChatFileStatus(msg.getCurrent_user_id(), msg.getMessage_id(), 1);

		// The last message is read back only after the status update, so the conversation preview
		// comes from what remains after the delete.
		db.updateConversationLastMessage(db.getLastMessage(msg.getConversation_id(), status), msg.getConversation_id(), status);

		// The message is also dropped from the in-memory cache and the send queue, so neither
		// brings it back after the database change.
		ChatController.getInstance().deleteConversationLastCardFAQMessageRecord(this, status, msg.getConversation_id(), msg.getMessage_id());

		MessageCache.getInstance().removeMessage(msg);

		ConversationMessageSender.getInstance().removeMessage(msg);

		ChatController.getInstance().updateReplyToMessage(this, msg, true);

		postMessageUpdate(msg, true);

		loadMessageList();

		ChatSettings.getInstance().refresh();

		if (msg.isSecretChat()) {

			SecretMessageTimer.getInstance().cancelTimer(msg.getMessage_id());

		}

		// Audio stops only if the deleted message is the one now playing.
		if (msg.getMessage_id() == AudioMediaManager.getInstance().getMessageId()) {

			AudioMediaManager.getInstance().stopAudio(true);

		}

	}

	@Override
	public void takeSuccess(TakePhotoResult message) {

		super.takeSuccess(message);

		// The base class handles the result first. Nothing is sent if the send rule forbids
		// images.
		if (!ChatMessageUtils.checkSendRule(this, "image")) {

			return;

		}

		ArrayList<TImage> tImagesList = message.getImages();

		if (tImagesList == null || tImagesList.isEmpty()) {

			return;

		}

		// Only the first picked image is sent.
		sendImageFile(tImagesList.get(0).getOriginalPath());

	}

	protected void refreshMessages() {

		loadMessageList();

	}

	protected void applyMultiUserInputState() {

		if (!conversation.isMultiUser()) {

			return;

		}

		// inputText is refreshed from the edit box only when the user is muted. If that text is
		// empty, the stored draft is used instead.
		if (conversation.isMineProhibited() && TextUtils.isEmpty(inputText = inputEditText.getText().toString())) {

			inputText = conversation.getDraftText();

		}
		// Controls are re-enabled and restyled first; the checks below may then disable them again
		// for a muted chat or user.
		voiceButton.setClickable(true);
		emojiButton.setClickable(true);
		attachButton.setClickable(true);
		inputEditText.setHint("");
		inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
		emojiButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
		attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
		if (!TextUtils.isEmpty(inputText)) {

			inputEditText.setText(EmojiUtils.parseEmoji(this, inputText, inputEditText.getTextSize(), true, true));

		}
		if (!TextUtils.isEmpty(draftTextView.getText().toString())) {

			showActionPanel();

		}
		Editable etext = inputEditText.getText();
		// Puts the cursor after any restored text.
		Selection.setSelection(etext, etext.length());
		// Admins skip all mute checks.
		if(conversation.hasAdminAuthority()){
			return;
		}
		if (conversation.isProhibited()) {

			setInputDisabled(getString(R.string.mx_conversation_prohibited_all));

			return;

		}

		if (TextUtils.isEmpty(conversation.getProhibitedUserIds())) {

			return;

		}

		// The value is a comma-separated id list. Empty entries, as in "12,,34" or a trailing
		// comma, are skipped. Integer.parseInt throws on any non-numeric entry, including one with
		// spaces such as " 34".
		String prohibitedUserIds[] = conversation.getProhibitedUserIds().split(",");

		for (String userId : prohibitedUserIds) {

			if (TextUtils.isEmpty(userId)) {

				continue;

			}
			int id = Integer.parseInt(userId);

			if (id == conversation.getCurrent_user_id()) {

				setInputDisabled(getString(R.string.mx_conversation_prohibited_me));

				return;

			}

		}

	}

	protected void clearCachedMessages() {

		MessageCache.getInstance().clearConversation(conversation.getConversation_id());

	}

	protected void scheduleTimerTask(int index) {

		// A zero delay runs the task at once on a new Timer thread, and each call creates its own
		// Timer.
		new Timer().schedule(new MessageTimerTask(this, index), 0L);

	}

	// Marks the last sent message as read locally and reports it to the server
	private class ClearDraftTask extends TimerTask {

		@Override
		public void run() {

			if (null != messageList

			&& !messageList.isEmpty()) {

				// Uses the second-to-last entry, so a list with one entry does nothing.
				int messageListIndex = messageList.size() - 2;

				if (messageListIndex >= 0) {

					final ConversationMessage lastMessage = messageList.get(messageListIndex);

					if (lastMessage != null) {

						// Only messages with a positive id and send state 0 are marked. Anything
						// else leaves the read marker unchanged.
						if (lastMessage.getMessage_id() > 0) {

							if (lastMessage.getMessageSendState() != 0) {

								return;

							}

							final int messageId = lastMessage.getMessage_id();

							conversation.setLast_read_message_id(messageId);

							ChatDatabase.getInstance(ContextProvider.getContext())

							.updateLastReadMessage(lastMessage.getConversation_id(), lastMessage.getCurrent_user_id(),

							messageId);

							// The local read marker is already saved at this point. The server
							// report is skipped for system messages, or when getUnreadCount
							// returns this same id.
							if ("system_message".equals(lastMessage.getMessage_type())

							|| getUnreadCount(ConversationActivity.this) == messageId) {

								return;

							}

							getChatHelper(ConversationActivity.this).updateReadMessage(messageId, new WBViewCallBack(ConversationActivity.this) {
								@Override
								public void success(Object data) {

									// Sync cleanup runs only after the server confirms the read.
									ConversationSynchronizer.getInstance().removeSyncMessageNumber(lastMessage.getConversation_id());

									setRefreshType(ConversationActivity.this, messageId);

								}
							});
						}
					}
				}
			}
		}
	}

}
