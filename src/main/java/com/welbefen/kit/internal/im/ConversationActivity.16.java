package com.welbefen.kit.internal.im;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.ChatCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.ChatSettings;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationService;
import unnamed.EmojiUtils;
import unnamed.MessageCache;
import unnamed.StringUtils2;
import unnamed.VideoFfmpegUtils;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    public static final String ACTION_MESSAGE_REFRESH_FORCE = "com.welbefen.action.message.refresh.force";


    protected ImageButton emojiButton3;

    protected ImageButton emojiButton4;

    private boolean hasUnreadMarker;

    private LinearLayout graphLayoutBar;

    private LinearLayout footerInputBar;

    private View contentView2;

    protected ImageButton callButton;

    private View bottomBar2;

    private View chooseDownMoreView;

    private RelativeLayout bottomBar3;

    private ViewStub stubView;

    private ViewStub emptyStub;

    private ImageButton plusButton;

    private View attachPanelAnchor;

    protected TextView leftUnreadCountView;

    private TextView rightUnreadCountView;

    private boolean hasPendingSync;

    protected TextView titleView;

    private TextView titleView2;

    protected TextView conversationCountView;

    private SpeechInputView speechInputView;

    protected ConversationEditText messageInputView;

    private ImageButton voiceButton2;

    private MXThemeTitleBarButton cancelButton;

    private MXThemeTitleBarButton saveButton;

    private Button sendButton;

    private ResizeFrameLayout resizeFrameLayout;

    private EmojiPanel emojiPanel;

    protected ConversationListView messageListView;

    private RelativeLayout audioHeadphoneTipLayout;

    protected ViewStub emptyViewStub;

    private TextView offlineLabel;

    protected MXCellingViewLayout ceilingLayout;

    protected Conversation conversation;

    private ConversationMessage pendingMessage;

    private ConversationService chatHelper;

    protected List<ConversationMessage> messageList2;

    private ConversationOcuInfo ocuInfo;

    protected ConversationMessageAdapter messageAdapter;

    protected final Handler mainHandler;

    protected int currentUserId;

    private boolean footerExpanded;

    private boolean atBottom;

    protected boolean canLoadMore;

    private boolean descendingOrder;

    private boolean graphClicked;

    private boolean graphVisible;

    private boolean draftDirty;

    private boolean screenListening;

    private String cachedKey;

    private Conversation cachedConversation;

    private DialogInterface.OnDismissListener dismissListener;

    private Map<String, Timer> timers = new HashMap<>(); // 消息ID -> 对应的Timer

    private int cursorPosition;

    private ChatCallBack chatCallBack;

    private List<String> vipIds;

    private int pageIndex;

    private int currentPage;

    private int currentPage2;

    private List<View> appPanelViews;

    private TextView deptFlagTextView;

    private final String conversationKey;

    private Animation fadeInAnimation;

    private Map<Integer, Integer> atMentionIds;

    /**
     * The last text handed in is shown as a hint when the task runs. Null text does nothing.
     */
    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable editable) {
            this.pendingText = editable;
        }

        @Override
        public void run() {
            if (pendingText != null) {
                ConversationActivity.showHint(ConversationActivity.this, pendingText.toString());
            }
        }
    }

    /**
     * The preview path is the processed video path when videoResult has one, else coverPreviewUrl.
     * The cover is picked in order: the processed cover, then the message's local thumbnail, then
     * the oriented image. If none exists, the video path itself becomes the thumbnail. videoResult
     * may be null, which leaves the duration at 0.
     */
    private void applyVideoResult(ConversationMessage message, String coverPreviewUrl,
            VideoFfmpegUtils.VideoResult videoResult, String orientedImagePath) {
        String finalPreviewUrl = videoResult != null && !TextUtils.isEmpty(videoResult.path)
                ? videoResult.path
                : coverPreviewUrl;

        String resolvedCoverPath = null;
        if (videoResult != null && !TextUtils.isEmpty(videoResult.coverPath)) {
            resolvedCoverPath = videoResult.coverPath;
        } else if (!TextUtils.isEmpty(message.getLocalThumbnail())) {
            String localThumbnail = message.getLocalThumbnail();
            // The local thumbnail is skipped when it equals the video path, so the video file is
            // not taken as its own cover at this step. It is also skipped when it is not on disk.
            if (!localThumbnail.equals(finalPreviewUrl) && new File(localThumbnail).exists()) {
                resolvedCoverPath = localThumbnail;
            }
        }

        if (TextUtils.isEmpty(resolvedCoverPath) && !TextUtils.isEmpty(orientedImagePath)) {
            String orientedPath = orientedImagePath.startsWith("file://")
                    ? orientedImagePath.substring("file://".length())
                    : orientedImagePath;
            if (new File(orientedPath).exists()) {
                resolvedCoverPath = orientedPath;
            }
        }

        int duration = videoResult != null ? videoResult.duration : 0;
        File videoPreview = new File(finalPreviewUrl);
        message.setPreview_url(finalPreviewUrl);
        message.setLocalOriginal(finalPreviewUrl);
        // The size is only set when the file exists, so the message keeps its earlier size
        // otherwise. A duration of 0 or less likewise leaves the earlier duration.
        if (videoPreview.exists()) {
            message.setSize(videoPreview.length());
        }
        if (!TextUtils.isEmpty(resolvedCoverPath)) {
            message.setThumbnail_url("file://" + resolvedCoverPath);
            message.setLocalThumbnail(resolvedCoverPath);
        } else {
            message.setThumbnail_url("file://" + finalPreviewUrl);
            message.setLocalThumbnail(finalPreviewUrl);
        }
        if (duration > 0) {
            message.setDuration(duration);
        }

        List<UploadFile> uploadFiles = message.getUploadFiles();
        // With no upload files, the message fields above are still updated, but no upload JSON is
        // rebuilt.
        if (uploadFiles == null || uploadFiles.isEmpty()) {
            return;
        }

        // Only the first upload entry is rewritten. The resolution is set only when both width and
        // height are positive.
        UploadFile uploadFile = uploadFiles.get(0);
        uploadFile.setFile(videoPreview);
        uploadFile.setFileName(videoPreview.getName());
        if (!TextUtils.isEmpty(resolvedCoverPath)) {
            uploadFile.setImageThumbnailUris("file://" + resolvedCoverPath);
        }
        if (duration > 0) {
            uploadFile.setDuration(duration);
        }
        if (videoResult != null && videoResult.width > 0 && videoResult.height > 0) {
            uploadFile.setResolution(new int[] { videoResult.width, videoResult.height });
        }
        // This must come last, so the serialized upload data reflects every change made to the
        // upload entry above.
        message.convertUploadFilesJson();
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one, such as the UI thread.
     */
    private void scrollToTopDelayed(long delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageListView.smoothScrollToPosition(0);
            }
        }, delayMs);
    }

    static RelativeLayout getAudioHeadphoneTipLayout(ConversationActivity activity) {
        return activity.audioHeadphoneTipLayout;
    }

    static boolean isFooterExpanded(ConversationActivity activity) {
        return activity.footerExpanded;
    }

    static void setCurrentPage(ConversationActivity activity, int page) {
        activity.currentPage = page;
    }

    static void callApplyInputText(ConversationActivity activity, String text) {
        activity.applyInputText(text);
    }

    /**
     * The loading flag is always cleared in the cache. The database row is only updated when it
     * already exists, so this never inserts a message.
     */
    private void finishQuickReply(ConversationMessage message) {
        message.setQuick_reply_loading(false);
        MessageCache.getInstance().put(message, message);
        if (ChatDatabase.getInstance(this).isMessageExists(message.getMessage_id(), message.getCurrent_user_id())) {
            ChatDatabase.getInstance(this).updateMessage(message, message.getCurrent_user_id());
        }
    }

    /**
     * The local sort id is cleared before the insert. The row id the database returns is written
     * back onto the message, so everything after this line sees the stored id. The conversation's
     * last message and the settings' dirty flag are updated before the cache and the send step.
     */
    private void persistMessage(ConversationMessage message, boolean isInvisible) {
        message.setLocalSortId(null);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        int id = chatDatabase.insertMessage(message);
        message.setId(id);
        chatDatabase.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserId);
        updateConversationState(chatDatabase);
        ChatSettings.getInstance().markDirty();
        // In descending order the cache entry is updated in place; otherwise the message is
        // appended. Sending happens only after the message is stored and cached.
        if (descendingOrder) {
            MessageCache.getInstance().update(message);
        } else {
            MessageCache.getInstance().add(message);
        }
        insertAndSendMessage(message, isInvisible);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The quote is appended to the existing draft, not replacing it. The at-me marker inside the
     * quoted body is replaced by a space, so the quote does not carry a second mention. Spaces and
     * newlines are escaped before Html.fromHtml, which would otherwise collapse them.
     */
    private void quoteMessage(ConversationMessage message) {
        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(this, message.getSender_id());
        String senderName = sender.getName();
        String quoteStart = getString(R.string.mx_conversation_quote_flag_left);
        String quoteEnd = getString(R.string.mx_conversation_quote_flag_right);
        String quoteColon = getString(R.string.mx_conversation_quote_colon);
        String rawBody = message.getBody_text();
        String atSuffix = getString(R.string.mx_conversation_person_at_me);
        if (rawBody.contains(atSuffix)) {
            rawBody = rawBody.replace(atSuffix, " ");
        }
        String sanitizedBody = StringUtils2.escapeSpacesAndNewlines(rawBody);
        String quoteLine = getString(R.string.mx_conversation_quote_line);
        String atTag = "";
        // A mention is only added when quoting someone else. A person id of 0 is not recorded in
        // atMentionIds, which maps each id to itself.
        if (!isSenderCurrentUser(message)) {
            atTag = "@" + senderName + getString(R.string.mx_conversation_person_at_me);
            if (sender.getPersonID() != 0) {
                atMentionIds.put(sender.getPersonID(), sender.getPersonID());
            }
        }
        String quoteText = quoteStart + senderName + quoteColon + Html.fromHtml(sanitizedBody) + quoteEnd + "\n"
                + quoteLine + "\n" + atTag;
        // The speech and emoji panels are hidden so the soft keyboard forced open below has the
        // space.
        if (speechInputView != null && speechInputView.getVisibility() == View.VISIBLE) {
            speechInputView.setViewVisibility(View.GONE);
        }
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
        messageInputView.append(EmojiUtils.buildEmojiText(this, quoteText, messageInputView.getTextSize()));
        messageInputView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(messageInputView, InputMethodManager.SHOW_FORCED);
    }

    static List getAppPanelViews(ConversationActivity activity) {
        return activity.appPanelViews;
    }

    static boolean isDraftDirty(ConversationActivity activity) {
        return activity.draftDirty;
    }

    static void setCursorPosition(ConversationActivity activity, int position) {
        activity.cursorPosition = position;
    }

    static void callUpdateMessages(ConversationActivity activity, List list) {
        activity.updateMessages(list);
    }

    /**
     * The VIP bar is shown only when a VIP sender has posted since the oldest recent message of
     * this page. With no VIP ids or no start message, the bar's visibility is left unchanged. View
     * changes go through runOnUiThread, so the database queries can run off the UI thread.
     */
    private void updateVipMessageButton() {
        graphLayoutBar = (LinearLayout) findViewById(R.id.vip_message_btn);
        ConversationMessage startMessage = ChatDatabase.getInstance(this)
                .queryOldestRecentMessage(conversation.getConversation_id(), currentUserId, pageIndex);
        ConversationMessage endMessage = ChatDatabase.getInstance(this)
                .getLatestMessage(conversation.getConversation_id(), currentUserId, pageIndex);
        if (!vipIds.isEmpty() && startMessage != null) {
            String vipIdText = TextUtils.join(",", vipIds);
            boolean hasVipMessages = ChatDatabase.getInstance(this).hasMessagesFromSenders(
                    conversation.getConversation_id(), currentUserId, startMessage.getMessage_id(), vipIdText);
            if (hasVipMessages) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGraphLayoutBar(ConversationActivity.this).setVisibility(View.VISIBLE);
                        getGraphLayoutBar(ConversationActivity.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ConversationActivity.this,
                                        ConversationVipMessageListActivity.class);
                                intent.putExtra("vip_message_conversation_id",
                                        ConversationActivity.this.conversation.getConversation_id());
                                // The start and end local sort ids bound the range the VIP list
                                // searches. The result returns with request code 9993.
                                intent.putExtra("vip_message_search_start_id", startMessage.getLocalSortId());
                                intent.putExtra("vip_message_search_end_id", endMessage.getLocalSortId());
                                intent.putExtra("vip_message_vip_ids", vipIdText);
                                intent.putExtra("conversation_unread", getPageIndex(ConversationActivity.this));
                                ConversationActivity.this.startActivityForResult(intent, 9993);
                            }
                        });
                    }
                });
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGraphLayoutBar(ConversationActivity.this).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The set-top request goes out before the dialog is dismissed. isInvisible is carried through
     * to the callback.
     */
    private void confirmSetTop(final ConversationMessage pendingTopMessage, final boolean isInvisible,
            DialogInterface dialog, int which) {
        TopMessageManager.getInstance().requestSetTop(this, pendingTopMessage, true,
                new SetTopCallback(this, isInvisible));
        dialog.dismiss();
    }

    private void hideAudioHeadphoneTip(View view) {
        if (audioHeadphoneTipLayout != null) {
            audioHeadphoneTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-department conversations return early, so applyFlagBackground is only applied to
     * department flags. A parent department id of 0 selects the "total" label; any other value
     * selects the "dept" label.
     */
    private void refreshDeptFlag() {
        String flagText;
        if (!conversation.isIs_dept_conv()) {
            deptFlagTextView.setVisibility(View.GONE);
            return;
        } else {
            conversation.convertDeptGroupChat();
            DeptGroupChat deptGroupChat = conversation.getConv_department();
            if (deptGroupChat != null && !shouldHideDeptFlag()) {
                if (deptGroupChat.getParent_dept_id() == 0) {
                    flagText = getString(R.string.mx_chat_dept_flag_total);
                } else {
                    flagText = getString(R.string.mx_chat_dept_flag_dept);
                }
                deptFlagTextView.setText(flagText);
                deptFlagTextView.setVisibility(View.VISIBLE);
            } else {
                deptFlagTextView.setVisibility(View.GONE);
            }
        }

        applyFlagBackground(deptFlagTextView);
    }

    static View getAttachPanelAnchor(ConversationActivity activity) {
        return activity.attachPanelAnchor;
    }

    static boolean isScreenListening(ConversationActivity activity) {
        return activity.screenListening;
    }

    static void callRefreshViews(ConversationActivity activity) {
        activity.refreshViews();
    }

    static void callHandleArticle(ConversationActivity activity, ConversationMessageArticle article) {
        activity.handleArticle(article);
    }

    private void playFadeAnimation() {
        bottomBar3.startAnimation(fadeInAnimation);
        graphVisible = false;
    }

    private void addMessageAndSendDefault(ConversationMessage message, boolean isInvisible, boolean flag) {
        addMessageAndSend(message, isInvisible, flag, true);
    }

    /**
     * Any failure while adding a sticker is caught and only logged. When the sticker limit is
     * reached, a one-button dialog is shown instead.
     */
    private void addToStickers(ConversationMessage message) {
        try {
            if (!EmojiUtils.getManager().isStickerLimitReached(ConversationActivity.this, message)) {
                EmojiUtils.addSticker(ConversationActivity.this, EmojiUtils.buildSticker(message));
            } else {
                WBSysUtils.showSystemOnlyOkDialog(ConversationActivity.this, "", getString(R.string.mx_emoji_add_pay_hint),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            }
        } catch (Throwable e) {
            MXLog.log("emoji", "chat pop menu#add to sticker error {}", e);
        }

    }

    /**
     * A single appended message turns off loading older pages, and it is treated as a root message
     * with root id 0.
     */
    private void appendSingleMessage(ConversationMessage conversationMessage) {
        canLoadMore = false;
        conversationMessage.setRootMessageId(0);
        List<ConversationMessage> messages = new ArrayList<>();
        messages.add(conversationMessage);
        appendMessages(messages, true);
    }

    /**
     * Only advanced OCU conversations expire FAQ messages. The ids are copied into finals before
     * the pool task starts, so the worker does not read the conversation later.
     */
    private void refreshOcuExpiry() {
        if (ocuInfo != null && ocuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED) {
            final String ocuId = ocuInfo.getOcu_id();
            final int currentUserId = conversation.getCurrent_user_id();
            final int conversationId = conversation.getConversation_id();
            ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    expireFaqMessage(currentUserId, conversationId, ocuId);
                }
            });
        }
    }

    protected void clearSelectedIndex() {
        ChatSettings.getInstance().resetSelectedIndex();
    }

    protected ConversationMessage getPendingMessage() {
        return pendingMessage;
    }

    /**
     * The interlocutor ids become null when empty, not an empty array. The count view is only ever
     * shown here, never hidden. For multi-user chats, a non-empty remark replaces the computed
     * title. The title is shortened in the middle to fit the view's max width.
     */
    protected void refreshConversationHeader() {
        if (conversation == null) {
            return;
        }
        String ids = conversation.getInterlocutor_user_ids();
        String[] idArray = (ids != null && !"".equals(ids)) ? ids.split(",") : null;
        String count = WBSysUtils.getConversationCount(this, conversation, idArray);
        if (!TextUtils.isEmpty(count)) {
            conversationCountView.setText(count);
            conversationCountView.setVisibility(View.VISIBLE);
        }
        String title = WBSysUtils.getConversationTitle(this, conversation, idArray);
        if (conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getConversation_remark())) {
            title = conversation.getConversation_remark();
        }
        titleView.setText(TextUtils.ellipsize(
                EmojiUtils.buildEmojiText(this, title, titleView.getTextSize()),
                titleView.getPaint(), titleView.getMaxWidth(), TextUtils.TruncateAt.MIDDLE));
        titleView.requestLayout();
        loadPersonExtension(idArray);
        updateVideoChatVisibility();
        callButton.setOnClickListener(v -> launchCallApp(v));
        if (conversation.isMultiUser()) {
            emojiButton4.setVisibility(View.VISIBLE);
            if (hasUnreadMarker) {
                emojiButton4.setVisibility(View.VISIBLE);
            } else {
                emojiButton4.setVisibility(View.GONE);
            }
        } else if (conversation.isOCUConversation()) {
            callButton.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
            ConversationOCUOwner owner = ChatDatabase.getInstance(this).queryOcuOwner(conversation.getOcu_id(),
                    currentUserId);
            if (owner != null) {
                plusButton.setVisibility(View.VISIBLE);
            } else if (!conversation.isOCUConversation() || owner != null) {
                emojiButton3.setVisibility(View.VISIBLE);
            }
        } else {
            emojiButton3.setVisibility(View.VISIBLE);
        }
        if (conversation.isOCUConversation()) {
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callResetState(ConversationActivity.this);
                }
            });
        } else {
            emojiButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_vip_peoples", (Serializable) getContactList(ConversationActivity.this));
                    intent.putExtra("setting_org_conversation", conversation);
                    startActivityForResult(intent, 9992);
                }
            });
            emojiButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_vip_peoples", (Serializable) getContactList(ConversationActivity.this));
                    intent.putExtra("setting_org_conversation", conversation);
                    startActivityForResult(intent, 9992);
                }
            });
        }
        // The engine's hide-right-button setting overrides every header button visibility chosen
        // above.
        Boolean hideRightButton = MXUIEngine.getInstance().getChatManager().isHideHeaderRightButton();
        if (hideRightButton) {
            emojiButton3.setVisibility(View.GONE);
            emojiButton4.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
        } else {
            if (conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
                // The button is shown only when the id string contains the current user id as
                // text.
                if (conversation.getInterlocutor_user_ids().contains(currentUserId + "")) {
                    emojiButton4.setVisibility(View.VISIBLE);
                } else {
                    emojiButton4.setVisibility(View.GONE);
                }
            }
        }
        // Department conversations show their full department name as a title hint. Other
        // conversations hide the second title line.
        if (conversation.isIs_dept_conv()) {
            conversation.convertDeptGroupChat();
            DeptGroupChat deptGroupChat = conversation.getConv_department();
            if (deptGroupChat != null) {
                showTitleHint(deptGroupChat.getFull_name());
            }
        } else {
            titleView2.setVisibility(View.GONE);
        }
    }

    /**
     * A revoked message whose body holds the revoke-edit text carries an expiry time. Once that
     * time has passed, the message is dropped from the cache and the list is reloaded on the main
     * handler. Until then, a Timer per message id calls this method again after the remaining
     * delay. For example, an expiry of 1000060000 with the clock at 1000000000 schedules a
     * re-check in 60000 ms. postMessageUpdate runs on every pass, including the timed re-entry.
     */
    protected void handleRevokedMessage(ConversationMessage message) {
        if (message.getMessageMode() == ConversationMessage.Mode.REVOKED) {
            postMessageUpdate(message, false);
            String revokeBody = message.getBody_text();
            if (revokeBody != null && revokeBody.contains(getString(R.string.mx_conversation_revoke_message_edit))) {
                String _timestamp = parseRevokeTime(revokeBody);
                if (!TextUtils.isEmpty(_timestamp)) {
                    try {
                        long _leftTime = Long.parseLong(_timestamp) - System.currentTimeMillis();
                        if (_leftTime <= 0) {
                            MessageCache.getInstance().removeMessage(ConversationActivity.this,
                                    message.getConversation_id(), message.getMessage_id());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMessageList();
                                }
                            });
                        } else {
                            String messageId = String.valueOf(message.getMessage_id());
                            // Any Timer already held for this message id is cancelled and removed
                            // first, so only one pending re-check exists per message at any time.
                            if (timers.containsKey(messageId)) {
                                Timer timer = timers.get(messageId);
                                if (timer != null) {
                                    timer.cancel();
                                    timers.remove(messageId);
                                }
                            }
                            // 新建 Timer
                            Timer newTimer = new Timer();
                            newTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // This runs on the Timer's own thread, not the UI thread. On
                                    // this pass the delay has normally elapsed, so the removal
                                    // path runs and the list reload is posted through mainHandler.
                                    handleRevokedMessage(message);
                                }
                            }, _leftTime);
                            timers.put(messageId, newTimer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Subclasses may return true to suppress the department flag. By default it is shown.
     */
    protected boolean shouldHideDeptFlag() {
        return false;
    }

    /**
     * Enabling marks only the item at position as selected for forwarding, without clearing
     * others. It also saves the first visible position in currentPage2. Disabling clears every
     * selection and resets currentPage2 to -1.
     */
    protected void setForwardMode(Boolean enableForward, int position) {
        if (enableForward) {
            voiceButton2.setVisibility(View.GONE);
            leftUnreadCountView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
            emojiButton3.setVisibility(View.GONE);
            emojiButton4.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
            messageAdapter.setImgbtnVisible(Boolean.TRUE);
            if (messageList2 != null) {
                for (int i = 0; i < messageList2.size(); i++) {
                    if (i == position) {
                        messageList2.get(i).setForward(true);
                    }
                }
            }
            if (emptyViewStub != null) {
                emptyViewStub.setVisibility(View.GONE);
            }
            if (stubView != null) {
                stubView.setVisibility(View.GONE);
            }
            if (emptyStub != null) {
                emptyStub.setVisibility(View.VISIBLE);
            }
            if (ceilingLayout != null) {
                ceilingLayout.setForceHide(true);
            }
            List<AppInfo> moreAppList = buildMoreAppList();
            setupMultiChoiceBar(moreAppList);
            saveSendState(Boolean.FALSE);
            currentPage2 = messageListView.getFirstVisiblePosition();
        } else {
            messageAdapter.setImgbtnVisible(Boolean.FALSE);
            if (messageList2 != null) {
                for (int i = 0; i < messageList2.size(); i++) {
                    messageList2.get(i).setForward(false);
                }
            }
            messageAdapter.notifyDataSetChanged();
            if (hasPendingSync) {
                int visibility = View.VISIBLE;
                if (!conversation.isSecretChat()) {
                    // The left unread label is hidden when it still shows its default text, or in
                    // secret chats. When the left label is visible, the right one stays INVISIBLE
                    // rather than GONE, so it keeps its layout space.
                    if (getString(R.string.mx_system_title_left_unread_count).equals(leftUnreadCountView.getText())) {
                        visibility = View.GONE;
                    } else {
                        visibility = View.VISIBLE;
                    }
                } else {
                    visibility = View.GONE;
                }
                leftUnreadCountView.setVisibility(visibility);
                if (visibility == View.GONE) {
                    rightUnreadCountView.setVisibility(View.GONE);
                } else {
                    rightUnreadCountView.setVisibility(View.INVISIBLE);
                }
            }
            if (conversation.isMultiUser()) {
                if (!conversation.isSecretChat() && !"".equals(conversation.getInterlocutor_user_ids())) {
                    if (conversation.getInterlocutor_user_ids().contains(currentUserId + "")) {
                        emojiButton4.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (conversation.isOCUConversation()) {
                    plusButton.setVisibility(View.VISIBLE);
                } else {
                    emojiButton3.setVisibility(View.VISIBLE);
                }
            }
            voiceButton2.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            updateVideoChatVisibility();
            if (stubView != null) {
                stubView.setVisibility(View.VISIBLE);
                if (emptyViewStub != null) {
                    emptyViewStub.setVisibility(View.GONE);
                }
            } else {
                if (emptyViewStub != null) {
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
            if (emptyStub != null) {
                emptyStub.setVisibility(View.GONE);
            }
            bottomBar2.setVisibility(View.GONE);
            chooseDownMoreView.setVisibility(View.GONE);
            currentPage2 = -1;
            updateCeilingMessages();
        }
        // This runs after both branches, so secret chats never show the settings or plus buttons
        // in either mode.
        if (conversation.isSecretChat()) {
            emojiButton4.setVisibility(View.GONE);
            emojiButton3.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
            updateVideoChatVisibility();
        }
    }
}
