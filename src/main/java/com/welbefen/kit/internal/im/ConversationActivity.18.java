package com.welbefen.kit.internal.im;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.ConversationService;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.MessageCache;
import unnamed.MessageReadStore;
import unnamed.RevokeSyncHelper;
import unnamed.ScreenShotListenManager;
import unnamed.SecretMessageTimer;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private static final int DELAY_MILLIS = 100;
    private static final int RETRY_COUNT = 2;
    private Animation fadeInAnimation;
    private Animation inputAnimation;
    private boolean hasPendingSync;
    protected MXChatQuickOperationView quickOperationView;
    private EditableTextTask insertTextTask;
    private View audioModeTipView;
    private OcuMenuView ocuMenuView;
    protected ImageView avatarView;
    private TextView draftTextView;
    private PermissionRequest permissionRequest;
    protected ConversationMessageAdapter messageAdapter;
    private String draftText2;
    protected Conversation conversation;
    private boolean footerShown;
    private TextView titleView2;
    private ScreenShotListenManager chatHelper2;
    protected ImageButton callButton;
    private CloudFileDownloader cloudFileDownloader;
    private Dialog progressDialog2;
    private View footerView;
    private TextView hintText;
    private String userAtSelecting;
    private Map<String, Timer> timers = new HashMap<>();
    private final String conversationKey;
    private Button sendButton2;
    private ImageView emojiButton;
    private Handler uiHandler;
    private Handler uiHandler2;
    private TextView graphTitle;
    private TextView subtitleView;
    private View headerView;
    private View dividerView;
    private LinearLayout panelLayout;
    private ImageView avatarView2;
    private FrameLayout emojiContainer;
    private RelativeLayout bottomLayout;
    private LinearLayout appPanelDots;
    protected TextView conversationCountView;
    protected ImageButton voiceButton;
    protected ImageButton attachButton;
    protected ImageButton emojiButton4;
    protected ConversationEditText inputEditText;
    protected ConversationListView messageListView;
    private boolean textMode;
    private boolean atBottom;
    protected int currentUserId;
    private final Object lock;
    protected List<ConversationMessage> messageList;
    protected List<ConversationMessage> messageList2;
    private EmojiPanel emojiPanel;
    protected boolean forceScrollToBottom;
    private boolean atSelecting;
    private boolean graphClicked;
    private boolean backFromSaved;
    private LinearLayout graphLayoutBar;
    private int pageIndex;
    private int initialUnreadCount;
    private boolean finishing;
    protected boolean canLoadMore;
    private boolean emojiInserted;
    private boolean screenListening;
    private boolean delayShowSoftInput;
    private boolean fromCircle;
    private DownloadManager downloadManager;
    private Map<Integer, Integer> atMentionIds;
    protected final Handler mainHandler;
    protected RelativeLayout actionPanel;
    private ConversationMessage pendingMessage2;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void finish() {
        // exitConversation already calls releaseResources and refreshConversation2 before
        // finish(), so both run twice on that path and must tolerate repeated calls.
        releaseResources();
        refreshConversation2();
        super.finish();
    }

    /**
     * messageList2 is replaced with a full copy of messageList before notifying. Because
     * notifyDataSetChanged touches the adapter, this must run on the main thread;
     * refreshMessageListOnUi posts it there.
     */
    protected void refreshMessageList() {
        messageList2.clear();
        messageList2.addAll(messageList);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * msg.obj must be a non-null String when the input box exists. arg1 is a mention id, where 0
     * means no mention, and the id is stored as both key and value.
     */
    protected void handleInsertText(Message msg) {
        emojiInserted = true;
        View view = emojiContainer;
        if (view != null) {
            view.setVisibility(View.GONE);
            attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
            bottomLayout.setVisibility(View.VISIBLE);
            emojiPanel.setVisibility(View.GONE);
        }
        if (!textMode) {
            voiceButton.performClick();
        }
        if (inputEditText != null) {
            String text = (String) msg.obj;
            int mentionId = msg.arg1;
            // The caret is read before the insert so it can be placed after the new text. For
            // example, a caret at 3 plus a 5-character text gives 8. A caret at 0 moves to the end
            // instead.
            int selectionStart = inputEditText.getSelectionStart();
            if (mentionId != 0) {
                atMentionIds.put(mentionId, mentionId);
            }
            inputEditText.getEditableText().insert(inputEditText.getSelectionStart(),
                    EmojiUtils.formatEmojiText(this, text, inputEditText.getTextSize(), true, true));
            if (selectionStart > 0) {
                inputEditText.requestFocus();
                inputEditText.setSelection(selectionStart + text.length());
            } else {
                inputEditText.requestFocus();
                inputEditText.setSelection(inputEditText.getText().length());
            }
            // When requested, the soft keyboard opens 100 ms later. The flag applies to one insert
            // only and is cleared just below.
            if (delayShowSoftInput) {
                inputEditText.requestFocus();
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WBSysUtils.showSoftInput(ConversationActivity.this.getApplicationContext(),
                                ConversationActivity.this.inputEditText);
                    }
                }, 100L);
            } else {
                WBSysUtils.showSoftInput(getApplicationContext(), inputEditText);
            }
            delayShowSoftInput = false;
            // setInsertingEmoji(false) is called one second after the insert.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConversationActivity.setInsertingEmoji(ConversationActivity.this, false);
                }
            }, 1000L);
        }
    }

    protected void resetPendingScroll() {
        canLoadMore = false;
    }

    protected void loadMessageList() {
        // The load runs on a new Timer thread with zero delay, so the caller returns at once. The
        // list is filled later and the UI is refreshed from that thread.
        Timer pendingLoad = new Timer();
        pendingLoad.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ConversationActivity.isUnreadVisible(ConversationActivity.this)) {
                    List<ConversationMessage> custom = ConversationActivity.getMessageListData(ConversationActivity.this);

                    if (ConversationActivity.isAtBottom(ConversationActivity.this)) {
                        // This sorts by descending id, so ids 5, 9, 7 become 9, 7, 5. Screenshot
                        // messages are put at the top of the cache in this same mode, so new items
                        // stay first.
                        Collections.sort(custom, new Comparator<ConversationMessage>() {
                            @Override
                            public int compare(ConversationMessage o1, ConversationMessage o2) {
                                return o2.getId() - o1.getId();
                            }
                        });
                    }

                    // The cache is cleared before it is refilled, so only the freshly fetched
                    // messages remain.
                    clearCachedMessages();
                    MessageCache.getInstance().cacheMessages(custom);
                    if (ConversationActivity.getPageIndex(ConversationActivity.this) > 0) {
                        if (!custom.isEmpty()) {
                            if (ConversationActivity.isAtBottom(ConversationActivity.this)) {
                                // At the bottom the list is sorted newest first, so pageIndex is
                                // used as a direct index. For example, 30 messages with pageIndex
                                // 10 selects index 10, and the check skips it when the list is
                                // shorter.
                                int size = custom.size();
                                int unreadIndex = ConversationActivity.getPageIndex(ConversationActivity.this);
                                if (size > unreadIndex) {
                                    messageAdapter.setSelectedPosition(custom.get(unreadIndex).getMessage_id());
                                }
                            } else {
                                int size = custom.size();
                                // When not at the bottom, the highlighted row counts back from the
                                // end of the list. For example, 30 messages with pageIndex 10
                                // selects index 20. If pageIndex equals the size, index 0 is
                                // chosen, and if pageIndex is larger, nothing is selected.
                                int mPageIndex = size - ConversationActivity.getPageIndex(ConversationActivity.this);
                                if (mPageIndex > -1) {
                                    messageAdapter.setSelectedPosition(custom.get(mPageIndex).getMessage_id());
                                }
                            }

                        }
                        if (ConversationActivity.shouldJumpToUnread(ConversationActivity.this)) {
                            ConversationActivity.refreshMessagesOnResume(ConversationActivity.this);
                            ConversationActivity.this.showUnreadIndicator();
                        }
                    }
                    ConversationActivity.setChoosingEnd(ConversationActivity.this, true);
                }

                // This reads from the cache even when the fetch above was skipped because unread
                // was visible.
                List<ConversationMessage> temp = MessageCache.getInstance().getCachedMessages(conversation.getConversation_id());
                shareMessages(temp, true);


                // messageList is rebuilt only while holding this lock, so other code that reads or
                // changes it must take the same lock.
                synchronized (ConversationActivity.getLock(ConversationActivity.this)) {
                    messageList.clear();
                    if (temp != null && !temp.isEmpty()) {
                        for (int i = 0; i < temp.size(); i++) {
                            temp.get(i).convertPluginInfo();
                            messageList.add(temp.get(i));
                        }
                        // The extra trailing item from createRemoteMessage is added only when not
                        // at the bottom and only when the cache returned messages.
                        if (!ConversationActivity.isAtBottom(ConversationActivity.this)) {
                            messageList.add(createRemoteMessage());
                        }
                    }

                    for (int i = 0; i < ConversationActivity.this.messageList.size(); i++) {
                        prepareMessage(ConversationActivity.this.messageList.get(i));
                        ConversationActivity.updateMessageAtIndex(ConversationActivity.this, ConversationActivity.this.messageList.get(i), i);
                        ConversationActivity.refreshMessageItem(ConversationActivity.this, ConversationActivity.this.messageList.get(i), i);
                    }
                    // This code runs on the Timer thread, so all view and adapter work is posted
                    // to the main thread.
                    ConversationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessageList();
                            int unreadCount = ConversationActivity.getUnreadCount2(ConversationActivity.this);
                            // A positive unread count jumps the list to that row and sets the
                            // scroll state to -1. That overrides every other positioning rule
                            // below.
                            if (unreadCount > 0) {
                                messageListView.setSelection(unreadCount);
                                ConversationActivity.setScrollState(ConversationActivity.this, -1);
                            } else {
                                if (!ConversationActivity.isAtBottom(ConversationActivity.this)) {
                                    if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                                        ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 100L);
                                    } else if (!ConversationActivity.isSending(ConversationActivity.this) && !forceScrollToBottom) {
                                        if (ConversationActivity.isClearInputOnSend(ConversationActivity.this))
                                            messageListView.setSelection(messageList2.size());
                                    } else {
                                        ConversationActivity.updateTimestamp(ConversationActivity.this, 100L);
                                        messageListView.setSelection(messageList2.size());
                                    }
                                } else {
                                    if (ConversationActivity.isClearInputOnSend(ConversationActivity.this)) {
                                        messageListView.setSelection(messageList2.size());
                                    } else {
                                        ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 0L);
                                    }
                                }
                            }
                            ConversationActivity.setKeepTextAfterSend(ConversationActivity.this, false);
                            // The session is marked active only when the last row is visible after
                            // the refresh.
                            if (messageListView != null && messageListView.getLastVisiblePosition() == messageListView.getCount() - 1) {
                                ConversationActivity.setSessionActive(ConversationActivity.this, true);
                            }
                            // reloadOcuSettings runs on the pool so it stays off the main thread.
                            ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {
                                @Override
                                public void run() {
                                    ConversationActivity.reloadOcuSettings(ConversationActivity.this);
                                }
                            });
                        }
                    });
                }
            }
        }, 0L);
    }

    protected void refreshMessageListOnUi() {
        ConversationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageList();
            }
        });
    }

    /**
     * This Runnable holds the latest Editable and shows a hint for its text. Call setPendingText
     * before posting it; a null text does nothing.
     */
    class EditableTextTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable e) {
            this.pendingText = e;
        }

        @Override
        public void run() {
            Editable temp = this.pendingText;
            if (temp != null) {
                ConversationActivity.showHint(ConversationActivity.this, temp.toString());
            }
        }
    }

    /**
     * The order matters: messages are refreshed and finishing is set before resources are
     * released. The root listener is used only when backFromSaved is set and a listener exists.
     * Otherwise unread is recomputed on a separate thread and the screen finishes.
     */
    protected void exitConversation() {
        refreshMessages();
        finishing = true;
        releaseResources();
        refreshConversation2();
        ChatManager.OnChatFinishListener onChatFinishListener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
        if (this.backFromSaved && onChatFinishListener != null) {
            onChatFinishListener.onBackToChatRoot(this);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatDatabase.getInstance(ConversationActivity.this).getUnreadCount(ConversationActivity.this.conversation, null, ConversationActivity.this.currentUserId);
                }
            }).start();
            this.finish();
        }

        // Mark-read is sent after the exit has started. Any exception is printed and never stops
        // the exit.
        try {
            //标记已读
            ConversationService conversationService = new ConversationService();
            ConversationMessage lastMsg = conversationService.getConversationMessage(getApplicationContext(), conversation.getConversation_id());
            if (lastMsg != null) {
                conversationService.markRead(lastMsg.getMessage_id(), new WBViewCallBack(getApplicationContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MessageTimerTask runs on a fresh Timer thread with no delay, away from the caller's thread.
     */
    protected void scheduleMessage(ConversationMessage custom2) {
        Timer cal = new Timer();
        cal.schedule(new MessageTimerTask(custom2), 0L);
    }

    /**
     * Screenshots are ignored when screenshot messages are disallowed, when there is no
     * conversation, or when the conversation is an OCU one. Exceptions during setup are printed
     * and listening is not started.
     */
    protected void setupScreenshotListener(final Context context) {
        try {
            chatHelper2 = ScreenShotListenManager.getInstance(context);
            chatHelper2.setCustomPath(this.getClass().getSimpleName());
            chatHelper2.setListener(new ScreenShotListenManager.ScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                    if (!(WBSysUtils.isAllowedScreenshotMessage())) {
                        return;
                    }
                    if (ConversationActivity.this.conversation == null) {
                        return;
                    }

                    if (ConversationActivity.this.conversation.isOCUConversation()) {
                        return;
                    }

                    final ConversationMessage message = ConversationActivity.getChatController(ConversationActivity.this).createScreenShotMessage(context, conversation);
                    if (ConversationActivity.isAtBottom(ConversationActivity.this)) {
                        MessageCache.getInstance().addMessageToTop(message);
                    } else {
                        MessageCache.getInstance().addMessage(message);
                    }
                    bindMessageView(ConversationActivity.this, message, false, false, false);
                    ConversationActivity.applyConversation(ConversationActivity.this, conversation);
                    // A draft conversation does not exist on the server yet, so it is created
                    // there together with the screenshot message instead of being sent normally.
                    if (conversation.isDraft()) {
                        ConversationActivity.getFileHelper(ConversationActivity.this).createNewConversation(false, true, message, conversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
                            @Override
                            public void failure(MXError error) {

                            }

                            @Override
                            public void success(Object result) {
                                if (result == null) {
                                    // A null result marks the screenshot message with send state
                                    // 2.
                                    message.setMessageSendState(2);
                                    return;
                                }

                                Conversation mFromServer = (Conversation) result;
                                ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                                // -999 marks a conversation with no local row. That case is synced
                                // as a new record; otherwise the server copy keeps the local id
                                // and overwrites the row.
                                if (conversation.getId() != -999) {
                                    mFromServer.setId(conversation.getId());
                                    chatDatabase.updateConversationRecord(conversation.getConversation_id(), mFromServer);
                                } else
                                    chatDatabase.syncConversation(mFromServer, true);
                                // Later sends from this screen use the conversation returned by
                                // the server in place of the draft.
                                ConversationActivity.this.conversation = mFromServer;
                                ChatSettings.getInstance().clearPageId();
                                ChatSettings.getInstance().setSelectedIndex(conversation.getConversation_id());
                                ChatSettings.getInstance().markDirty();
                            }
                        });
                    } else {
                        ConversationActivity.getChatController(ConversationActivity.this).sendScreenShotMessage(context, ConversationActivity.this.conversation, message, false, new WBViewCallBack(context) {
                            @Override
                            public void success(Object result) {
                                super.success(result);
                                if (result == null) {
                                    message.setMessageSendState(2);
                                }
                            }
                        });
                    }
                }
            });
            chatHelper2.startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * parentWidth is the number of equal parts the bar is split into, not pixels, so it must be
     * above zero. For example, with a screen of 1080, margin 120, 3 parts and index 2: partWidth
     * is 320, the center is 920, and a 300 px popup starts at 770. A 400 px popup would give 720 +
     * 400 > 1080, so it is clamped to 678. Only the right edge is clamped.
     */
    public int calculatePopupX(int parentWidth, int index) {
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.mx_footer_texttolist_switcher_width);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.mx_footer_tab_pop_width);
        // 获取屏幕宽度
        int screenWidth = WindowUtils.getScreenWidth(this);
        // 计算父布局每部分的宽度
        int partWidth = (screenWidth - marginLeft) / parentWidth;

        // 计算中心点X坐标
        int centerX = marginLeft + partWidth * index + partWidth / 2;

        // 计算popup的X坐标
        int popupX = centerX - popupWidth / 2;

        // 确保popup不会超出屏幕边界
        if (popupX + popupWidth > screenWidth) {
            popupX = screenWidth - popupWidth - 2;
        }

        return popupX;
    }

    protected void onMessageSelected(ConversationMessage message) {

    }

    protected void revokeMessage(final ConversationMessage msg) {
        getChatHelper().revokeMessage(msg.getConversation_id(), msg.getMessage_id(), new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object result) {

                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);

                // A pending upcoming item tied to the revoked message is withdrawn, and listeners
                // are told only after the server confirms.
                final ChatUpComing upComing = ChatCacheManager.getInstance().findUpComing(String.valueOf(msg.getConversation_id()), String.valueOf(msg.getMessage_id()));
                if (upComing != null) {
                    ConversationService fileHelper = new ConversationService();
                    fileHelper.revokeAgency(upComing.getId(), new WBViewCallBack(mContext) {

                        @Override
                        public void failure(MXError err) {
                            super.failure(err);

                        }

                        @Override
                        public void success(Object result) {
                            super.success(result);
                            ChatCacheManager.getInstance().removeUpComing(upComing.getConversationId(), upComing.getMessageId());
                            ChatCacheManager.UpdateListener listener = ChatCacheManager.getInstance().getListener();
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    });

                }
                int timeDelay = MXUIEngine.getInstance().getChatManager().getMessageRevokeTime();
                String target = "";
                if (timeDelay != 0 && msg.getSender_id() == currentUserId && TextUtils.equals(msg.getMessage_type(), "text_message")) {
                    // The deadline is now plus the revoke time in minutes. For example, 2 gives
                    // now + 120000 ms. The link is only built for the current user's own text
                    // messages, and only when that time is non-zero.
                    long revokeDelay = System.currentTimeMillis() + timeDelay * 60000;
                    // Newlines in the body are swapped for a string resource so the original text
                    // fits in one href value. The reply id is added as a third argument only when
                    // it is non-zero.
                    String mReplace = msg.getBody_text().replaceAll("\n", getString(R.string.mx_conversation_revoke_n_replace));
                    if (msg.getReplyToMsgId() != 0) {
                        target = String.valueOf(msg.getReplyToMsgId());
                    }
                    String args = "MXRevokeTime=" + revokeDelay;
                    if (TextUtils.isEmpty(target)) {
                        target = "<a href='#revokeMsgEdit://" + mReplace + "," + args + "'>" + getString(R.string.mx_conversation_revoke_message_edit) + "</a>";
                    } else {
                        target = "<a href='#revokeMsgEdit://" + mReplace + "," + args + ",replyMsgId=" + target + "'>" + getString(R.string.mx_conversation_revoke_message_edit) + "</a>";
                    }
                }
                msg.setMessage_type("revoked_message");
                // The creator check comes first, so a creator who is also an admin gets role 2.
                // Admin gives 1 and everyone else gives 0.
                int role = 0;
                if (ConversationMessageHelper.getInstance().isCreator(conversation, msg.getCurrent_user_id())) {
                    role = 2;
                } else if (ConversationMessageHelper.getInstance().isAdmin(conversation, msg.getCurrent_user_id())) {
                    role = 1;
                }
                // The new body is the revoke label, then four spaces, then the edit link. The link
                // is an empty string when the conditions above are not met.
                msg.setBody_text(RevokeSyncHelper.getInstance().buildRevokeLabel(mContext, conversation, msg, String.valueOf(msg.getCurrent_user_id()), role, msg.getCurrent_user_id()) + "    " + target);
                chatDatabase.updateMessageTypeAndBody(msg);
                chatDatabase.updateChatFileStatus(msg.getCurrent_user_id(), msg.getMessage_id(), 2);
                MessageCache.getInstance().updateMessage(msg, msg);
                chatDatabase.getUnreadCount(conversation, msg, currentUserId);
                MessageReadStore.getInstance().remove(msg.getMessage_id(), msg.getCurrent_user_id());


                ChatController.getInstance().updateReplyToMessage(ConversationActivity.this, msg, false);
                ConversationActivity.this.notifyMessagesChanged();

                ChatSettings.getInstance().markDirty();

                // Secret chat messages also have their timer cancelled so it does not fire for a
                // revoked message.
                if (msg.isSecretChat()) {
                    SecretMessageTimer.getInstance().cancel(msg.getMessage_id());
                }
            }
        });
    }

    /**
     * The index must be within messageList, and this read does not take the lock.
     */
    protected ConversationMessage getMessage(int index) {
        return messageList.get(index);
    }

    /**
     * Without a current identity this returns early, and the conversation stays unset.
     */
    protected void handleIntentData() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
        footerShown = getIntent().getBooleanExtra("opened_without_local_conversation_row", false);
        MXLog.log("mxdebug", "[ConversationActivity][handleIntentData]mConversation is {}", this.conversation);
        backFromSaved = getIntent().getBooleanExtra("conversation_back", false);
        pageIndex = getIntent().getIntExtra("conversation_unread", 0);
        hasPendingSync = getIntent().getBooleanExtra("conversation_show_left_unread_count", true);
        // initialUnreadCount keeps the unread count passed in the intent even if pageIndex changes
        // later.
        initialUnreadCount = pageIndex;

        // Only single chats whose interlocutor ids are all digits are treated as one user id. A
        // draft is prepared when no local conversation row exists for that user.
        if (conversation != null && !conversation.isMultiUser() && TextUtils.isDigitsOnly(conversation.getInterlocutor_user_ids())) {
            int temp = Integer.parseInt(conversation.getInterlocutor_user_ids());

            if (ChatDatabase.getInstance(this).queryConversationByGraph(temp, currentUserId, null, false) == null) {
                prepareDraftConversation(conversation.getInterlocutor_user_ids());
            }

            final int graph = temp;
            MXAPI app = MXAPI.getInstance(this);
            final CachePerson person = app.getCachePerson(this, temp);
            final String clickableText = MXPreferenceEngine.getInstance(this).readPreferenceValue("pending_avatar_user_" + temp);

            // The avatar update runs on the pool, and only when the person is cached and a pending
            // value is stored for that user.
            if (person != null && !TextUtils.isEmpty(clickableText)) {
                final ConversationActivity self = this;
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        self.updateAvatar(graph, clickableText, person);
                    }
                });

            }
        }

        draftText2 = getIntent().getStringExtra("conversation_use_emoji");
        // The intent must carry conversation_object, because it is read here without a null check.
        // An empty openid triggers refreshConversation.
        if (TextUtils.isEmpty(conversation.getConversation_openid())) {
            refreshConversation();
        }
    }
}
