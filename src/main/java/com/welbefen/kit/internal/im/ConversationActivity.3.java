package com.welbefen.kit.internal.im;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.longclickoptions.MessageLongClickOptionsDialog;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.mdocs.CloudDocLinkHelper;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.ChatMessageUtils;
import unnamed.ActionSheetDialog;
import unnamed.ChatSettings;
import unnamed.MessageCollectionApi;
import unnamed.ConversationMessageSender;
import unnamed.MessageContentFactory;
import unnamed.EmojiService;
import unnamed.ConversationMessageAdapter;
import unnamed.DateUtils2;
import unnamed.MessageCache;
import unnamed.HttpLogger;
import unnamed.ChatCacheManager;
import unnamed.LoadingDialog;
import unnamed.ChatDatabase;
import unnamed.VideoFfmpegUtils;
import unnamed.GroupAvatarRefreshCoordinator;
import unnamed.PreferenceHelper;
import unnamed.EmojiUtils;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    public static final String UNREAD_CONVERSATION_KEY = "conversation_unread";
    public static final String OPENED_WITHOUT_LOCAL_ROW_KEY = "opened_without_local_conversation_row";
    public static final String UPDATED_CONVERSATION_KEY = "updatedConversation";
    public static final String SEND_MESSAGE_KEY = "key_send_message";
    /**
     * 2592000 seconds is 30 days (30 × 86400).
     */
    public static final int CONVERSATION_EXPIRE_SECONDS = 2592000;
    public static final int PICK_IMAGE_REQUEST_CODE = 9996;
    private Animation inputAnimation;
    private boolean backFromSaved;
    private AlertDialog confirmDialog;
    protected MXChatQuickOperationView quickOperationView;
    protected MessageLongClickOptionsDialog longClickOptionsDialog;
    protected View audioModeCloseView;
    private ClearDraftTask clearDraftTask;
    private View audioModeTipView;
    private TextView draftTextView;
    private RelativeLayout inputContainer;
    private PermissionRequest permissionRequest;
    protected ConversationMessageAdapter messageAdapter;
    protected Conversation conversation;
    private LinearLayout attachPanel;
    private ResizeFrameLayout resizeLayout;
    private TextView countView;
    private boolean fromDraft;
    private View attachPanelAnchor;
    private View footerView;
    private LoadingDialog loadingDialog;
    private View chooseDownMoreView;
    private boolean graphVisible;
    private Map<String, Timer> timers = new HashMap<>();
    private final String conversationKey;
    private Button sendButton2;
    private Handler uiHandler;
    protected ViewStub emptyViewStub;
    private RelativeLayout bottomBar3;
    private TextView graphTitle;
    private TextView countText;
    private ImageView avatarImage;
    private View bottomBar2;
    private View bottomBar;
    private View toolbarView;
    private TextView noticeText;
    private LinearLayout panelLayout;
    private FrameLayout emojiContainer;
    private RelativeLayout bottomLayout;
    private List<ImageView> indicatorImages;
    protected TextView titleView;
    private ImageButton voiceButton2;
    private MXThemeTitleBarButton titleBarButton;
    protected ImageButton voiceButton;
    protected ImageButton attachButton;
    private boolean isDraftSaving;
    private String draftText;
    private String draftInput;
    private ImageButton emojiButton2;
    /**
     * Whether the input is in emoticon mode
     */
    private boolean emojiMode;
    /**
     * Current input panel, 1 means text input
     */
    private int panelState;
    protected ImageButton menuButton;
    private LinearLayout bottomLayout2;
    protected ConversationEditText inputEditText;
    protected Button sendButton;
    protected ConversationListView messageListView;
    private GestureDetector gestureDetector;
    private boolean atBottom;
    protected int currentUserId;
    /**
     * Guards messageList while resendMessage inserts into it.
     */
    private final Object lock;
    protected List<ConversationMessage> messageList;
    protected List<ConversationMessage> messageList2;
    private ConversationOcuInfo ocuInfo;
    private boolean filesPicked;
    private EmojiPanel emojiPanel;
    private boolean isReply;
    private ConversationMessageSender.FileProgressListener sendCallback;
    private ChatManager.ChatStatesChangeListener chatStateListener;
    private boolean isCancelled;
    private Timer refreshTimer;
    private int lastMessageId;
    private DraftSaveTask draftSaveTask;
    /**
     * Whether messages are listed newest first
     */
    private boolean descendingOrder;
    protected boolean canLoadMore;
    /**
     * This is volatile because isSyncPending can read it from a thread other than the one that
     * writes it.
     */
    private volatile boolean hasPendingSync;
    private boolean backfromListActivity;
    private int hasMoreMessages;
    protected final Handler mainHandler;
    private ConversationMessage pendingMessage2;
    final ChatCacheManager.UpdateListener dataCallback;

    /**
     * Collects the given messages, skipping those that cannot be collected
     */
    private void collectSelectedMessages(List<ConversationMessage> messages) {
        // Ids of collectable messages are joined with commas. For example, collectable ids 11 and
        // 12 with 13 skipped give "11,12".
        StringBuilder builder = new StringBuilder();
        for (ConversationMessage message : messages) {
            if (ChatMessageUtils.canCollectMessage(this, message)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(message.getMessage_id());
            }
        }
        // When nothing in the selection can be collected, no request is sent and a warning is
        // shown instead.
        if (builder.length() == 0) {
            if (canLoadMore) {
                resetPendingSend();
            }
            showWarningDialog(getString(R.string.mx_multi_choice_collect_not_support));
        } else {
            new MessageCollectionApi().favoriteMessages(builder.toString(), new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    ConversationActivity activity = ConversationActivity.this;
                    // The list is refreshed after both failure and success whenever canLoadMore is
                    // set, so the multi-choice state does not linger.
                    if (activity.canLoadMore) {
                        ConversationActivity.refreshMessages(activity);
                    }
                }

                @Override
                public void success(Object o) {
                    ConversationActivity activity = ConversationActivity.this;
                    if (activity.canLoadMore) {
                        ConversationActivity.refreshMessages(activity);
                    }
                    WBSysUtils.toast(mContext, R.string.mx_multi_choice_collect_succeed, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void refreshInputBar(int delay) {

        if (attachPanelAnchor != null) {
            attachPanelAnchor.setVisibility(View.VISIBLE);
        }

        attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
        if (conversation.isMineProhibited()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_grey);
            emojiMode = false;
            panelState = 1;
            // Input that is not blank after trimming shows the send button in place of the attach
            // button. Blank input hides send, and shows attach unless input is limited.
            if (!inputEditText.getText().toString().trim().equals("") && inputEditText.getText().toString().trim() != "") {
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                bottomLayout2.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                sendButton2.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                attachButton.setVisibility(isInputLimited() ? View.GONE : View.VISIBLE);
            }
            // Only a zero delay runs the keyboard, panel and scroll steps. Any other value only
            // resets the buttons and emoji state set above.
            if (delay == 0) {
                if (!conversation.isOCUConversation()) {
                    audioModeTipView.setVisibility(isInputLimited() ? View.GONE : View.VISIBLE);
                }
                // The emoji container is hidden before the keyboard is shown so the two panels
                // never overlap. The keyboard is shown in both branches.
                if (emojiContainer != null && emojiContainer.isShown()) {
                    if (emojiContainer != null) {
                        emojiContainer.setVisibility(View.GONE);
                    }
                    WindowUtils.showKeyBoard(inputEditText);
                } else {
                    WindowUtils.showKeyBoard(inputEditText);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                emojiPanel.setVisibility(View.GONE);
                // With newest-first ordering the latest message sits at the top, so the list
                // scrolls up. Otherwise it scrolls to the bottom. fromDraft records which case
                // applied.
                if (descendingOrder) {
                    fromDraft = false;
                    scrollListToTop(300L);
                } else {
                    fromDraft = true;
                    scrollToBottomDelayed(300L);
                }
                if (inputEditText.getText() != null) {
                    if (inputEditText.getText().length() == inputEditText.getSelectionStart()) {
                        inputEditText.setSelection(inputEditText.length());
                    }
                }
            }
        }

    }

    private void resendMessage(ConversationMessage message) {
        if (!ChatMessageUtils.checkSendRule(this, message.getMessage_type())) return;
        // The stored value is read before it is removed. Reversing these two calls would lose the
        // content that sendMessageWithCallback needs for forwarded messages.
        String messageContent = ChatMessageUtils.getStoredValue(this, message.getMessage_id());
        ChatMessageUtils.removeStoredValue(this, message.getMessage_id());
        HttpLogger.logText("Emoji", "resendMessage() -> start");
        // The failed copy is deleted from the database and from messageList before a clone is
        // sent. A resend therefore replaces the old row instead of duplicating it.
        deleteMessageNotRefresh(message, currentUserId);
        messageList.remove(message);
        ConversationMessage newMsg = message.clone();
        // Id 0 and a null local sort id make insertMessage treat the clone as a new row. The id it
        // returns becomes the clone's id.
        newMsg.setId(0);
        newMsg.setMessageSendState(1);


        // Each resend gets a fresh local id with the "a_" prefix. Server echoes of the old attempt
        // therefore cannot match it.
        String message_id = "a_" + WBSysUtils.getConversationMsgLocalId(15);
        newMsg.setConversation_id(conversation.getConversation_id());
        newMsg.setLocal_id(message_id);
        newMsg.setGroupMessageAllRead(false);
        newMsg.setLocalSortId(null);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        newMsg.setId(chatDatabase.insertMessage(newMsg));
        chatDatabase.updateConversationLastMessage(newMsg, conversation.getConversation_id(), currentUserId);
        updateConversationState(chatDatabase);
        ChatSettings.getInstance().markDirty();
        // The shared MessageCache is updated at the same end as messageList, so both keep the same
        // ordering.
        if (descendingOrder) {
            MessageCache.getInstance().prependMessage(newMsg);
        } else {
            MessageCache.getInstance().appendMessage(newMsg);
        }
        // In ascending order the last entry of messageList is the item from createRemoteMessage,
        // so a resent message goes just before it. An empty list gets the message plus a new
        // trailing item. With exactly two entries, the old trailing item at index 1 is dropped and
        // a new one is added after the message.
        synchronized (lock) {
            if (descendingOrder) {
                messageList.add(0, newMsg);
            } else {
                if (messageList.size() == 0) {
                    messageList.add(newMsg);
                    messageList.add(createRemoteMessage());
                } else {
                    if (messageList.size() == 2) {
                        messageList.remove(1);
                        messageList.add(newMsg);
                        messageList.add(createRemoteMessage());
                    } else {
                        messageList.add(messageList.size() - 1, newMsg);
                    }
                }
            }
            // List and adapter changes are posted to the UI thread because resendMessage may run
            // on a different thread. The posted task reads the lists without holding lock.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageAdapter != null) {
                        refreshMessageList();
                        if (isAtBottom(ConversationActivity.this)) {
                            scrollListToTopFromActivity(ConversationActivity.this, 0L);
                            messageListView.setSelection(0);
                        } else {
                            updateTimestamp(ConversationActivity.this, 0L);
                            messageListView.setSelection(messageList2.size());
                        }
                    }
                }
            });
        }
        // A positive forwarded id marks a forwarded message. Only the "forward_message" type is
        // resent with its stored content. Other forwarded types go through the multi-conversation
        // path with a single pair.
        if (newMsg.getForwarded_message_id() > 0) {
            if (newMsg.getMessage_type().equals("forward_message")) {
                ConversationMessageSender.getInstance().sendMessageWithCallback(this, conversation, newMsg, messageContent, sendCallback);
            } else {
                List<ConversationSelecterActivity.MessageConversationPair> messageConversationPairs = new ArrayList<>();
                messageConversationPairs.add(new ConversationSelecterActivity.MessageConversationPair(newMsg, conversation));
                ConversationMessageSender.getInstance().sendSelectedConversations(this, messageConversationPairs, new WBViewCallBack(ConversationActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        loadMessageList();
                    }

                    @Override
                    public void success(Object o) {
                        super.success(o);
                        long currentTime = System.currentTimeMillis();
                        HashMap<String, String> args = new HashMap<>();
                        // The duration reported for "mx_im_send" is the number of seconds between
                        // now and the last read time.
                        MXKit.getInstance().callBackCountDurationEvent(mContext, "mx_im_send", args, DateUtils2.secondsDiffBoxed(currentTime, getLastReadTime(ConversationActivity.this)));
                        // The draft is cleared only when a text message succeeds, so other message
                        // types leave typed input untouched.
                        if ("text_message".equals(message.getMessage_type())) {
                            ConversationActivity.callClearDraft(ConversationActivity.this);
                        }
                        loadMessageList();
                        ChatSettings.getInstance().markDirty();
                    }
                });
            }
        } else {
            if (newMsg.getMessage_type().equals("text_message")) {
                ConversationMessageSender.getInstance().queueDraftSend(this, conversation, newMsg, sendCallback);
            } else if (newMsg.getMessage_type().equals("plugin_message")) {
                // Plugin bodies are parsed as JSON, and their "key" picks the path. "cloud_doc"
                // plugins go through sendImageMessage, and all other plugins are queued like text.
                JSONObject initialObject = JSON.parseObject(newMsg.getBody_text());
                String pluginKey = initialObject.getString("key");
                if (TextUtils.equals(pluginKey, "cloud_doc")) {
                    ConversationMessageSender.getInstance().sendImageMessage(this, conversation, newMsg);
                } else {
                    ConversationMessageSender.getInstance().queueDraftSend(this, conversation, newMsg, sendCallback);
                }
            } else if (newMsg.getMessage_type().equals("share_link")) {
                ConversationMessageSender.getInstance().sendAsCopy(this, conversation, newMsg, sendCallback);
            } else if (newMsg.getMessage_type().equals("forward_message")) {
                ConversationMessageSender.getInstance().sendMessageWithCallback(this, conversation, newMsg, messageContent, sendCallback);
            } else if (ChatMessageUtils.isEmojiMessage(newMsg)) {
                // An emoji that already has a uuid is sent as is. Without a uuid it is uploaded
                // again, using its file id, to get one first. With neither a uuid nor a positive
                // file id, nothing is sent.
                if (!TextUtils.isEmpty(EmojiUtils.getEmojiUuid(newMsg))) {
                    HttpLogger.logText("Emoji", "resendMessage() -> with nonnull uuid");
                    ConversationMessageSender.getInstance().sendInBackground(this, conversation, newMsg, sendCallback);
                } else {
                    if (newMsg.getFile_id() > 0) {
                        HttpLogger.logText("Emoji", "resendMessage() -> with null uuid, so we upload again");
                        EmojiService emojiService = new EmojiService();
                        final ConversationMessage finalNewMsg = newMsg;
                        emojiService.uploadEmoji("" + finalNewMsg.getFile_id(), false, new WBViewCallBack(ConversationActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                HttpLogger.logText("Emoji", "resendMessage() -> failed: maybe read time out");
                                // On upload failure the message is stored with send state 2 and
                                // the emoji listener is told. Without this, the row would stay in
                                // state 1 (sending).
                                finalNewMsg.setMessageSendState(2);
                                chatServiceOf(ConversationActivity.this).updateMessage(mContext, finalNewMsg);
                                ConversationMessageSender.FileProgressListener emojiListener = getEmojiListener(ConversationActivity.this);
                                emojiListener.onMessageSendFail(error);
                            }

                            @Override
                            public void success(Object o) {
                                // Only a WrappedEmoji result carries a uuid. Any other result
                                // leaves the message unsent and its state unchanged.
                                if (o instanceof WrappedEmoji) {
                                    finalNewMsg.setEmojiUuid(((WrappedEmoji) o).mEmoji.getUuid());
                                    ConversationMessageSender.getInstance().sendInBackground(mContext, conversation, finalNewMsg, getEmojiListener(ConversationActivity.this));
                                }
                            }

                        });
                    }
                }
            } else if (newMsg.getFile_id() > 0) {
                // File-backed messages take the emoji upload path only when the "sticker" feature
                // is on and the type is "emoji_message". Everything else with a file id is sent in
                // the background unchanged.
                if (MXFeatureEngine.getInstance(this).checkFeatureEnable("sticker") &&
                        "emoji_message".equals(newMsg.getMessage_type())) {
                    if (!TextUtils.isEmpty(EmojiUtils.getEmojiUuid(newMsg))) {
                        HttpLogger.logText("Emoji", "resendMessage() -> with nonnull uuid");
                        ConversationMessageSender.getInstance().sendInBackground(this, conversation, newMsg, sendCallback);
                    } else {
                        HttpLogger.logText("Emoji", "resendMessage() -> with null uuid, so we upload again");
                        EmojiService emojiService = new EmojiService();
                        final ConversationMessage finalNewMsg = newMsg;
                        emojiService.uploadEmoji("" + finalNewMsg.getFile_id(), false, new WBViewCallBack(ConversationActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                HttpLogger.logText("Emoji", "resendMessage() -> failed: maybe read time out");
                                finalNewMsg.setMessageSendState(2);
                                chatServiceOf(ConversationActivity.this).updateMessage(mContext, finalNewMsg);
                                ConversationMessageSender.FileProgressListener emojiListener = getEmojiListener(ConversationActivity.this);
                                emojiListener.onMessageSendFail(error);
                            }

                            @Override
                            public void success(Object o) {
                                if (o instanceof WrappedEmoji) {
                                    finalNewMsg.setEmojiUuid(((WrappedEmoji) o).mEmoji.getUuid());
                                    ConversationMessageSender.getInstance().sendInBackground(mContext, conversation, finalNewMsg, getEmojiListener(ConversationActivity.this));
                                }
                            }

                        });
                    }
                } else {
                    ConversationMessageSender.getInstance().sendInBackground(this, conversation, newMsg, sendCallback);
                }

            } else if (newMsg.getMessage_type().equals("voice_file")) {
                // Voice files are sent right away. Any type not matched above falls back to
                // sendImageMessage.
                ConversationMessageSender.getInstance().sendImmediately(this, conversation, newMsg);
            } else {
                ConversationMessageSender.getInstance().sendImageMessage(this, conversation, newMsg);
            }
        }
    }

    /**
     * Static accessors like this one give package classes, such as the ConversationActivity$
     * callbacks, access to private members.
     */
    static View getFooterView(ConversationActivity activity) {
        return activity.footerView;
    }

    static View getBottomBar(ConversationActivity activity) {
        return activity.bottomBar;
    }

    static void callShowMessageOptions(ConversationActivity activity, ConversationMessage message) {
        activity.showMessageOptions(message);
    }

    static void callClearDraft(ConversationActivity activity) {
        activity.clearDraft();
    }

    private boolean isReadOnlyConversation() {
        return ChatMessageUtils.isBaseConversation(conversation);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the flag is on disk before
     * this returns.
     */
    private void saveSendState(Boolean success) {
        SharedPreferences spRef = getSharedPreferences("msg_state", 0);
        SharedPreferences.Editor editor = spRef.edit();
        editor.putBoolean("msg_sendstate_end", success);
        editor.commit();
    }

    /**
     * A result of -1 from findSecretChatId means no secret chat exists yet. An existing one is
     * opened and this screen closes.
     */
    private void openOrCreateSecretConversation() {
        if (findSecretChatId() != -1) {
            MXAPI.getInstance(this).openConversation(findSecretChatId());
            this.finish();
        } else {

            getChatService().createSecretConversation(this, conversation.getInterlocutor_user_ids(), new WBViewCallBack(this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object o) {
                    // A newly created secret conversation opens in ConversationSecretActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, and this screen is finished.
                    super.success(o);
                    Conversation newConversation = (Conversation) o;
                    ChatController.getInstance().createSecretConversationMessage(context, newConversation);
                    Intent intent = new Intent(ConversationActivity.this, ConversationSecretActivity.class);
                    WBSysUtils.handleUnreadMessage(ConversationActivity.this, newConversation, intent);
                    intent.putExtra("conversation_object", newConversation);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void showHeaderBar() {
        bottomBar3.setVisibility(View.VISIBLE);
        bottomBar3.startAnimation(inputAnimation);
        graphVisible = true;
    }

    static EmojiPanel getEmojiPanel(ConversationActivity activity) {
        return activity.emojiPanel;
    }

    static boolean isSyncPending(ConversationActivity activity) {
        return activity.hasPendingSync;
    }

    static void callDeleteMessage(ConversationActivity activity, ConversationMessage message) {
        activity.deleteMessage(message);
    }

    static void callRefreshInputBar(ConversationActivity activity, int delay) {
        activity.refreshInputBar(delay);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void openMdoc(String preformattedUrl) {
        CloudDocLinkHelper.resolveCloudDocLinks(this,
                preformattedUrl,
                new ConversationActivity$MdocOpenCallback(this),
                new ConversationActivity$MdocErrorCallback(this));
    }

    static LoadingDialog getLoadingDialog(ConversationActivity activity) {
        return activity.loadingDialog;
    }

    static RelativeLayout getInputContainer(ConversationActivity activity) {
        return activity.inputContainer;
    }

    static void callForwardMessage(ConversationActivity activity, ConversationMessage message) {
        activity.forwardMessage(message);
    }

    static void callSendNewMessage(ConversationActivity activity, ConversationMessage message) {
        activity.sendNewMessage(message);
    }

    /**
     * Video results need the "video" send rule, a non-null path and an accepted size. A non-zero
     * size check result shows the upload limit and stops.
     */
    private void handleVideoResult(String videoPath, Intent data) {
        if (!ChatMessageUtils.checkSendRule(this, "video")) {
            return;
        }
        if (videoPath != null) {
            int i = WBSysUtils.checkAttachementSize(this, videoPath);
            if (i != 0) {
                WBSysUtils.toast(this,
                        String.format(getResources()
                                .getString(
                                        R.string.mx_attachement_oversize),
                                WBSysUtils.uploadFileMaxSize()),
                        Toast.LENGTH_SHORT, true);
                return;
            } else {
                filesPicked = true;
                // The extra key "thumbail_path" is read with this exact spelling. It must match
                // the key the video picker writes.
                String thumbPath = data.getStringExtra("thumbail_path");
                ConversationMessage message = createMediaMessage(videoPath,
                        thumbPath);
                if (message == null) {
                    return;
                }
                // The message is added to the list before processing, so it shows up while the
                // video is still being handled.
                addMessage(message, false);
                processMessageAsync(message, videoPath, thumbPath);
            }
        }
    }

    /**
     * Collects the messages selected in multi-choice mode
     */
    private void onCollectClick(View view) {
        List<ConversationMessage> selectedMessages = messageAdapter.getForwardedMessages();
        if (selectedMessages != null && selectedMessages.size() > 0) {
            collectSelectedMessages(selectedMessages);
        }
    }

    static View getChooseDownMoreView(ConversationActivity activity) {
        return activity.chooseDownMoreView;
    }

    static View getToolbarView(ConversationActivity activity) {
        return activity.toolbarView;
    }

    static void callHideInputPanels(ConversationActivity activity) {
        activity.hideInputPanels();
    }

    static void callRefreshTitleBar(ConversationActivity activity) {
        activity.refreshTitleBar();
    }

    /**
     * The scroll target follows descendingOrder: position 0 for newest-first, otherwise past the
     * last displayed message.
     */
    private void scrollToLatest() {
        if (messageAdapter != null) {
            refreshMessageList();
            if (descendingOrder) {
                scrollListToTop(0L);
                messageListView.setSelection(0);
            } else {
                scrollToBottomDelayed(0L);
                messageListView.setSelection(messageList2.size());
            }
        }
    }

    /**
     * Shows the footer that tells which message is being replied to
     */
    private void showReplyFooter(String backspaceValue, final ConversationMessage message, CachePerson chatPerson) {
        showActionPanel();
        // An empty backspace value means there is no typed text, so attach replaces send as it
        // does for blank input.
        if (TextUtils.isEmpty(backspaceValue)) {
            if (sendButton != null && attachButton != null) {
                sendButton.setVisibility(View.GONE);
                attachButton.setVisibility(isInputLimited() ? View.GONE : View.VISIBLE);
            }
        }
        // Prompt text naming the author and content of the replied message
        String plainText = EmojiUtils.toDisplayText(MessageContentFactory.getInstance().getPlainText(this, message));
        String plainAuthor = chatPerson.getName();
        String text = String.format(getString(R.string.mx_message_footer_ask_reply), plainAuthor, plainText);
        draftTextView.setText(Html.fromHtml(text));
        // The task runs on the Timer's own background thread after 300 ms, not on the UI thread.
        new Timer().schedule(new ConversationActivity$ReplyFooterTask(this), 300L);
    }

    private void showTranslateDialog(ConversationMessage message) {
        String bodyText = message.getBody_text();
        // Translation input is capped at 500 characters. For example, a 620-character body keeps
        // only its first 500, and a toast says it was cut.
        if (bodyText.length() > 500) {
            bodyText = bodyText.substring(0, 500);
            WBSysUtils.toast(this, getResources().getString(R.string.mx_conversation_msg_trans_backlog_text_limit_tip), Toast.LENGTH_SHORT);
        }

        final ActionSheetDialog dialog = new ActionSheetDialog(this, R.style.ActionSheetDialogStyle);
        // When the preference is unset it defaults to true, which selects the time wheel over the
        // date-time picker.
        boolean timeTransType = PreferenceHelper.getBoolean(this, "client_backlog_use_time_default", true);
        View view = timeTransType ? createTimeWheelView(bodyText, dialog) : createDateTimePicker(bodyText, dialog);
        if (!dialog.isShowing()) {
            dialog.setContentView(view);
            dialog.show();
        }

    }

    /**
     * Returns null when no conversation is loaded. The name falls back to the interlocutor's name
     * when the conversation name is null or empty.
     */
    private ChatConversation buildChatConversation() {
        if (conversation != null) {
            ChatConversation chatConversation = new ChatConversation();
            chatConversation.setId(conversation.getId());
            chatConversation.setChatID(conversation.getConversation_id());
            chatConversation.setMultiUser(conversation.isMultiUser());
            chatConversation.setDraft(conversation.isDraft());
            // The OCU id is set only for OCU conversations whose info has been loaded.
            if (conversation.isOCUConversation() && ocuInfo != null) {
                chatConversation.setOcuID(ocuInfo.getOcu_id());
            }
            if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
                chatConversation.setName(conversation.getConversation_name());
            } else {
                chatConversation.setName(conversation.getInterlocutor_user_name());
            }
            return chatConversation;
        }
        return null;
    }

    static boolean isReplying(ConversationActivity activity) {
        return activity.isReply;
    }

    static TextView getNoticeText(ConversationActivity activity) {
        return activity.noticeText;
    }

    static void callRestoreInputPanels(ConversationActivity activity) {
        activity.restoreInputPanels();
    }

    static void callInsertInputText(ConversationActivity activity, String text) {
        activity.insertInputText(text);
    }

    /**
     * Every exception from the avatar refresh is swallowed, so a failure there never reaches the
     * caller.
     */
    private void clearUnreadStatus() {
        try {
            GroupAvatarRefreshCoordinator.generateAvatarImmediately(ConversationActivity.this, conversation);
            GroupAvatarRefreshCoordinator.refreshChatListFor(ConversationActivity.this, conversation);
        } catch (Exception e) {
        }
    }

    /**
     * Video processing runs on the calling thread. Any Throwable is logged and leaves videoResult
     * null, and finishSendMessage still runs on the main thread with that null result.
     */
    private void loadFileAsync(String videoPath, ConversationMessage message, String thumbPath) {
        VideoFfmpegUtils.VideoResult videoResultTemp = null;
        try {
            videoResultTemp = VideoFfmpegUtils.processVideo(videoPath);
        } catch (Throwable cause) {
            MXLog.e("mx_app_warning", cause);
        }
        final VideoFfmpegUtils.VideoResult videoResult = videoResultTemp;

        ThreadHelper.runOnMain(() -> finishSendMessage(message, videoPath, videoResult, thumbPath));
    }

    private void checkCardMessage(ConversationMessage message, int position) {
        if (message == null) return;
        if ("card_message".equals(message.getMessage_type())) {
            CardMessageBody cardMessageBody = JSON.parseObject(message.getBody_text(), CardMessageBody.class);
            String style = cardMessageBody.getContent().getType();
            if (TextUtils.equals("rich", style)) {
            }
        }
    }

    private void sendNewMessage(final ConversationMessage message) {
        addMessage(message, true);
    }

    static boolean isBackFromListActivity(ConversationActivity activity) {
        return activity.backfromListActivity;
    }

    static LinearLayout getAttachPanel(ConversationActivity activity) {
        return activity.attachPanel;
    }

    static List callGetDisplayedMessages(ConversationActivity activity) {
        return activity.getDisplayedMessages();
    }
}
