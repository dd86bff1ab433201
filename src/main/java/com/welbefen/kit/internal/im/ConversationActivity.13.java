package com.welbefen.kit.internal.im;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.common.view.dialog.MXConversationForwardBottomDialog;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.model.MXPerson;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ChatUpComingDialog;
import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.FileDownloader3;
import unnamed.FileTransferTask;
import unnamed.MessageCache;
import unnamed.MessageJsonConverter;
import unnamed.MessageStateCache;
import unnamed.PreferenceHelper;

/**
 * 聊天主页面
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    protected MXChatQuickOperationView                     quickOperationView;
    private DownloadManager                                audioPlayer;
    private PopupWindow                                    popupWindow;
    protected View                                         ownnessView;
    protected ImageView                                    avatarView;
    private TextView                                       draftTextView;
    private int                                            replyMessageId;
    private RelativeLayout                                 inputContainer;
    protected ConversationMessageAdapter                   messageAdapter;
    protected Conversation                                 conversation;
    private TextView                                       titleView;
    private long                                           lastActionTime;
    private ChatController                                 chatController;
    private boolean                                        fromDraft;
    private ChatUpComingDialog                             chatPanelState;
    private BroadcastReceiver                              broadcastReceiver;
    private AtomicInteger                                  downloadCounter;
    private FileConversationClickDialog                    fileClickDialog;
    private RelativeLayout                                 bottomLayout;
    private TextView                                       offlineLabel;
    private ImageView                                      iconImage;
    private View                                           attachPanelAnchor;
    // 录制语音
    /**
     * 发送语音按钮
     */
    private Button                                         sendVoiceButton;
    private Handler                                        uiHandler;
    private ImageView                                      avatarImage;
    private ImageView                                      tipImage;
    private FrameLayout                                    panelContainer;
    private RelativeLayout                                 attachPanel;
    protected ImageButton                                  voiceButton;
    protected ImageButton                                  attachButton;
    private boolean                                        attachPanelShown;
    private String                                         draftInput;
    private ImageButton                                    emojiButton;
    private boolean                                        emojiMode;
    private int                                            panelState;
    private LinearLayout                                   inputLayout;
    protected ConversationEditText                         inputEditText;
    protected ConversationListView                         messageListView;
    private boolean                                        textInputMode;
    protected int                                          currentUserId;
    private final Object                                   lock;
    protected List<ConversationMessage>                    messageList;
    private List<ContactPeople>                            contactList;
    private ConversationOcuInfo                            ocuInfo;
    private EmojiPanel                                     emojiPanel;
    /**
     * 消息发送状态回调
     */
    private ConversationMessageSender.FileProgressListener sendCallback;
    private Timer                                          refreshTimer;
    private ClearDraftTask                                 refreshTask;
    private boolean                                        descendingOrder;
    private int                                            listPosition;
    private int                                            pageSize;
    private CloudFileDownloader                            chatPresenter;
    private boolean                                        keepInputAfterSend;
    private boolean                                        ceilingEnabled;
    private boolean                                        softInputShown;
    private boolean                                        draftDirty;
    private ConversationMessage                            pendingMessage;
    private int                                            imageTotal;

    public class WordLimitFilter implements InputFilter {
        private final int maxLength;

        public WordLimitFilter(final int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * Caps input length by rejecting, trimming or accepting each edit against maxLength.
         */
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                final int dend) {
            // string remaining = maxLength - dest.length
            final int keep = maxLength - (dest.length() - (dend - dstart));
            final int insertion = end - start;

            // The toast is shown whenever the insertion does not fully fit, even when the emoji
            // branch below still accepts the whole text.
            if (keep < insertion) {
                WBSysUtils.toast(ConversationActivity.this,
                        String.format(getResources().getString(R.string.mx_conversation_input_words_limit), maxLength), Toast.LENGTH_SHORT);
            }

            // No room at all: an empty string drops the whole insertion.
            if (keep <= 0)
                return "";
            if (keep >= insertion)
                return null; // string accepted as it is

            // 含表情的内容不截断，原样保留
            if (EmojiUtils.containsEmoji(source)) {
                // Text with an emoji is accepted whole even past the limit, so trimming never
                // happens for it.
                return null;
            }
            // keep is from [1, end - start], can be substring
            return source.subSequence(start, start + keep);
        }
    }

    /**
     * A second press closes the panel. Otherwise it switches from emoji to attachments and forces
     * text-input mode.
     */
    private void toggleAttachPanel(View currentButton) {
        if (attachPanelShown) {
            attachPanelShown = false;
            hideIMEPanel(0);
            return;
        }
        if (attachPanelAnchor != null) {
            attachPanelAnchor.setVisibility(View.VISIBLE);
        }
        attachPanelShown = true;
        if (!conversation.isMineProhibited()) {
            emojiButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
        }
        attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_close_attach_no_selector);
        emojiMode = false;
        panelState = 1;
        // The soft keyboard is hidden and the recent-image popup shown only when the panel
        // container was not already visible, so switching from the emoji panel skips both.
        if (!panelContainer.isShown()) {
            if (softInputShown) {
                WindowUtils.hideSoftInput(inputEditText);
            }
            if (panelContainer != null) {
                panelContainer.setVisibility(View.VISIBLE);
            }
            chatController.showRecentImagePopView(this, currentButton);
        }
        attachPanel.setVisibility(View.VISIBLE);
        emojiPanel.setVisibility(View.GONE);
        if (quickOperationView != null) {
            quickOperationView.setAttachShow(true);
            quickOperationView.refreshAttachState();
        }
        // 切回文字输入模式
        if (!textInputMode) {
            textInputMode = true;
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            inputLayout.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            sendVoiceButton.setVisibility(View.GONE);
        }
        // The scroll direction follows the list order so the edge the user was viewing stays in
        // sight after the panel opens.
        if (descendingOrder) {
            scrollToBottomDelayed(300L);
        } else {
            scrollToTopDelayed(300L);
        }
    }

    /**
     * Builds the call-app launch. A normal conversation passes its id. A single-user draft has no
     * id yet, so the other person is passed as JSON instead. A multi-user draft passes neither.
     */
    private void launchCallApp(View currentButton) {
        NativeOperation nativeOp = new NativeOperation();
        String bussinessParm;
        String mxCallScheme = "launchApp://mxcall";
        nativeOp.construct(mxCallScheme);
        if (!conversation.isDraft()) {
            String conversationId = String.valueOf(conversation.getConversation_id());
            nativeOp.getExtParamMap().put("conversation_id", conversationId);
        } else {
            if (!conversation.isMultiUser()) {
                CachePerson draftPerson = MXPersonCacheHolder.getInstance()
                        .getCachePersonByID(ConversationActivity.this,
                                conversation.getInterlocutor_user_ids());
                ChatService chatService = new ChatService();
                MXPerson mxDraftPerson = chatService.convertMXPerson(draftPerson);
                Gson gson = new Gson();
                bussinessParm = gson.toJson(mxDraftPerson);
                nativeOp.getExtParamMap().put("mxcall_conversation_draft_user_info", bussinessParm);

            }
        }
        // The scenario id depends only on whether the conversation is multi-user.
        nativeOp.setScenarioId(conversation.isMultiUser() ? 1004 : 1003);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, nativeOp, mxCallScheme, null, false);

    }

    private void copyMessageToClipboard(ConversationMessage message) {
        String copyText;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (TextUtils.equals(message.getMessage_type(), "card_message")) {
            copyText = ChatMessageUtils.copyCardText(this, message);
        } else if (TextUtils.equals(message.getMessage_type(), "composite_message")) {
            JSONObject messageObj = null;
            try {
                messageObj = MessageJsonConverter.getInstance().convertMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(messageObj);
            int at = MessageStateCache.getInstance().getCount(message.getConversation_id(), message.getMessage_id() + "-" + message.getMessage_id());
            copyText = ChatMessageUtils.copyCardText(this, (ConversationMessage) compositeMessageBody.getMessageList().get(at));
        } else if ("app_shake".equals(message.getPluginKey())) {
            copyText = getString(R.string.mx_plugin_app_shake_text);
        } else {
            copyText = SpannableTextView.getCopyText(message.getBody_text());
        }
        ClipData textCd = ClipData.newPlainText("label", copyText);
        cm.setPrimaryClip(textCd);
        WBSysUtils.toast(ConversationActivity.this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
    }

    /**
     * 获取消息发送是否结束
     */
    private Boolean isSendStateEnded() {
        // Defaults to false when the flag has never been written.
        SharedPreferences sp = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
        boolean msg_sendstate_end = sp.getBoolean("msg_sendstate_end", false);
        return msg_sendstate_end;
    }

    /**
     * The static accessors give other classes in this package access to private state.
     */
    static LinearLayout getInputLayout(ConversationActivity activity) {
        return activity.inputLayout;
    }

    static void setAudioPlayer(ConversationActivity activity, DownloadManager audioPlayer) {
        activity.audioPlayer = audioPlayer;
    }

    static void callDownloadMessageFile(ConversationActivity activity, ConversationMessage message, FileTransferTask task, int count,
            AtomicInteger counter) {
        activity.downloadMessageFile(message, task, count, counter);
    }

    /**
     * Cancel and null out both objects so repeated calls do nothing and a new timer can be created
     * later.
     */
    private void cancelRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * An unread notice disables the ceiling and refreshes the top messages. Otherwise the ceiling
     * is enabled and that message is removed from the top messages.
     */
    private void updateNoticeState(JSONObject cmd) {
        int message_id = cmd.getIntValue("message_id");
        int localLastMsgId = MXUIEngine.getInstance().getChatManager().getConversationLastMessageId(String.valueOf(conversation.getConversation_id()));
        if (ChatController.getInstance().noticeUnRead(conversation, localLastMsgId)) {
            ceilingEnabled = false;
            TopMessageManager.getInstance().refreshTopMessages(this, true, message_id, conversation.getConversation_id());
        } else {
            ceilingEnabled = true;
            TopMessageManager.getInstance().removeTopMessage(message_id, true, conversation.getConversation_id());
        }
    }

    private void applyTitleTextColor(TextView textView) {
        if (ThemeSkinHelper.getInstance().titleBarColorful(this)) {
            // "#D9" is the alpha byte (217/255, about 85%). The group colour must be six hex
            // digits without '#' for parseColor to accept the #AARRGGBB result, e.g. "1E88E5"
            // becomes "#D91E88E5".
            textView.setTextColor(Color.parseColor("#D9" + MXThemeSkinPreferenceUtil.getThemeGroupColor(ConversationActivity.this, "group-1")));
        } else {
            textView.setTextColor(getResources().getColor(R.color.gray_110));
        }
    }

    /**
     * Adds a local-only system message holding the given text plus an add-friend link to the other
     * user's verification page.
     */
    private void addFriendSystemMessage(String toastMsg) {
        ConversationMessage sent = new ConversationMessage();
        sent.setConversation_id(conversation.getConversation_id());
        sent.setCurrent_user_id(currentUserId);
        sent.setCreated_at(String.valueOf(System.currentTimeMillis()));
        sent.setSystem("true");
        sent.setMessage_type("system_message");
        sent.setMessageSendState(1);
        // A local id taken from hashCode, since the server has not assigned one.
        sent.setMessage_id(sent.hashCode());
        String localId = "a_" + WBSysUtils.getConversationMsgLocalId(15);
        sent.setLocal_id(localId);
        sent.setGroupMessageAllRead(false);
        String displayText = toastMsg;
        String addFriend = "<br/><a href=\"#verification://" + conversation.getInterlocutor_user_ids() + "\">" + getString(R.string.mx_send_add_new_friend_text) + "</a>";
        displayText = displayText + addFriend;
        sent.setBody_text(displayText);
        sent.setLocalSortId(null);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(ConversationActivity.this);
        // The insert must come first: its returned row id is stored on the message before it
        // becomes the conversation's last message.
        sent.setId(chatDatabase.insertMessage(sent));
        chatDatabase.updateConversationLastMessage(sent, conversation.getConversation_id(), currentUserId);
        updateConversationState(chatDatabase);
        ChatSettings.getInstance().markDirty();
        // The cache insert must match the list order used by this screen.
        if (descendingOrder) {
            MessageCache.getInstance().addMessageDescending(sent);
        } else {
            MessageCache.getInstance().addMessage(sent);
        }
        this.refreshMessageState(sent, false, false);
        applyConversation(conversation);
    }

    // 创建日程，日历
    private void createCalendarEvent(ConversationMessage message) {
        // The calendar feature is checked before anything else; when it is disabled only a toast
        // is shown.
        if (!MXFeatureEngine.getInstance(this).isCalendarEnable()) {
            WBSysUtils.toast(this, R.string.mx_license_content, Toast.LENGTH_SHORT);
            return;
        }
        String mxCalendarAppUrl = "launchApp://" + PreferenceHelper.getString(this, "mx_calendar_app_id");

        NativeOperation nativeOp = new NativeOperation();
        String scheduleDesc = message.getBody_text();
        if (scheduleDesc == null) {
            scheduleDesc = "";
        }
        try {
            nativeOp.getExtParamMap().put("type", "createEditEvent");
            // User ids are sent only for a single chat, or as an empty string when there is no
            // conversation.
            if (conversation == null || !conversation.isMultiUser()) {
                String interlocutorId = conversation != null ? conversation.getInterlocutor_user_ids() : "";
                if (interlocutorId == null) {
                    interlocutorId = "";
                }
                // URLEncoder turns spaces into '+', so they are rewritten as %20. For example, "a
                // b" becomes "a+b" and then "a%20b". A literal '+' is already encoded as %2B and
                // is not affected.
                nativeOp.getExtParamMap().put("userIds", URLEncoder.encode(interlocutorId, "UTF-8").replaceAll("\\+", "%20"));
            }

            nativeOp.getExtParamMap().put("scheduleDesc", URLEncoder.encode(scheduleDesc, "UTF-8").replaceAll("\\+", "%20"));
        } catch (UnsupportedEncodingException e) {
            MXLog.e("mx_app_warning", e);
            return;
        }
        nativeOp.construct(mxCalendarAppUrl);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(this, nativeOp, mxCalendarAppUrl, null, false);

    }

    static long getLastActionTime(ConversationActivity activity) {
        return activity.lastActionTime;
    }

    static boolean isKeepInputAfterSend(ConversationActivity activity) {
        return activity.keepInputAfterSend;
    }

    static void setListPosition(ConversationActivity activity, int listPosition) {
        activity.listPosition = listPosition;
    }

    static void callOnOcuMenuClick(ConversationActivity activity, ConversationOcuMenu menu) {
        activity.onOcuMenuClick(menu);
    }

    @TargetApi(9)
    private void initEmojiPanel() {
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        emojiPanel.bindInput(inputEditText, isPanelEnabled(), new EmojiPanel.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                handleEmojiSelect(ConversationActivity.this, emoji);
            }
        });
    }

    /**
     * Saving and sending happen under the same lock as other sends, so messages are stored and
     * queued in the order they were created.
     */
    private void sendEmojiMessage(Emoji emoji) {
        ConversationMessage emojiMessage = ChatMessageUtils.createEmojiMessage(getApplication(), conversation, JSON.toJSONString(emoji));
        emojiMessage.setEmojiUuid(emoji.getUuid());
        synchronized (lock) {
            saveAndSendMessage(emojiMessage);
            ConversationMessageSender.getInstance().sendAsForward(getApplication(), conversation, emojiMessage, sendCallback);
        }
    }

    /**
     * With the preference off, every status view is hidden. Online values other than "mobile" and
     * "web" leave the views as they were.
     */
    private void updateOnlineStatus(WBPersonExtension personExtension) {
        boolean isOnlineStatusShow = PreferenceHelper.getBoolean(this, "mx_contacts_online_status_display", false);
        if (!isOnlineStatusShow) {
            offlineLabel.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            ownnessView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            return;
        }
        if ("mobile".equals(personExtension.getOnline())) {
            // mutate() keeps the colour filter from changing other users of the same drawable
            // resource.
            Drawable drawable = getResources().getDrawable(R.drawable.mx_contacts_online_mobile).mutate();
            drawable.setColorFilter(ThemeUtils.currentColor(ConversationActivity.this), PorterDuff.Mode.SRC_IN);
            ownnessView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            iconImage.setBackground(drawable);
            iconImage.setVisibility(View.VISIBLE);
        } else if ("web".equals(personExtension.getOnline())) {
            Drawable drawable = getResources().getDrawable(R.drawable.mx_contacts_online_web).mutate();
            drawable.setColorFilter(ThemeUtils.currentColor(ConversationActivity.this), PorterDuff.Mode.SRC_IN);
            ownnessView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            iconImage.setBackground(drawable);
            iconImage.setVisibility(View.VISIBLE);
        }
    }

    private void showForwardDialog(List<ConversationMessage> messageList) {
        MXConversationForwardBottomDialog dialog = new MXConversationForwardBottomDialog(this);
        dialog.setOnItemClickListener(new MXConversationForwardBottomDialog.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent = new Intent(ConversationActivity.this, ConversationSelecterActivity.class);
                Bundle mBundle = new Bundle();
                // Position 1 forwards item by item, and position 2 waits for a result with request
                // code 39321. Any other position only fills extras and starts nothing.
                switch (position) {
                    case 1:
                        onMessagesLoaded(messageList);
                        mBundle.putSerializable("forward_messages", (Serializable) messageList);
                        intent.putExtras(mBundle);
                        intent.putExtra("app2app_data_type", 5);
                        intent.putExtra("item_by_item", true);
                        startActivity(intent);
                        break;
                    case 2:
                        mBundle.putSerializable("forward_messages", (Serializable) messageList);
                        intent.putExtras(mBundle);
                        intent.putExtra("app2app_data_type", 10);
                        startActivityForResult(intent, 39321);
                        break;
                    default:
                        mBundle.putSerializable("forward_messages", (Serializable) messageList);
                        intent.putExtras(mBundle);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showWarningDialog(String warningText) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(warningText);
        builder.setPositiveButton(R.string.mx_multi_choice_warning_known, (dialogInterface, which) -> dismissDialog(dialogInterface, which));
        Dialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through its button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void scrollToFirstPosition(View view) {
        jumpToPosition(messageListView.getFirstVisiblePosition(), messageAdapter.getFirstJumpPosition());
    }

    private void scrollToLastPosition(View view) {
        jumpToPosition(messageListView.getLastVisiblePosition(), messageAdapter.getLastJumpPosition());
    }

    static ImageView getTipImage(ConversationActivity activity) {
        return activity.tipImage;
    }

    static Handler getUiHandler(ConversationActivity activity) {
        return activity.uiHandler;
    }

    static void setKeepInputAfterSend(ConversationActivity activity, boolean keepInputAfterSend) {
        activity.keepInputAfterSend = keepInputAfterSend;
    }

    static void callAppendMessages(ConversationActivity activity, List list, boolean hasMore) {
        activity.appendMessages(list, hasMore);
    }

    /**
     * The input is cleared inside the lock, after queuing, unless keepInputAfterSend is set.
     */
    private void sendMessageLocked(ConversationMessage message) {
        synchronized (lock) {
            saveAndSendMessage(message);
            ConversationMessageSender.getInstance().queueDraftSend(this, conversation, message, sendCallback);
            if (!keepInputAfterSend) {
                inputEditText.setText("");
            }
        }
    }

    /**
     * The counter's current value is passed as this file's index out of nCount.
     */
    private void downloadConversationFile(ChatFileWrap chatFileWrap, final FileTransferTask transferTask, final int nCount, final AtomicInteger counter) {
        WBSysUtils.downloadConversationFile(
                this,
                chatFileWrap,
                true,
                false,
                counter.get(),
                nCount,
                new FileDownloader3.DownloadListener() {
                    @Override
                    public void onProgress(long mCurrent, long mTotal) {

                    }

                    // Success and failure both advance the counter and finish the task, so one
                    // failed file does not stall the batch.
                    @Override
                    public void onComplete(File downloadedFile) {
                        counter.incrementAndGet();
                        transferTask.onTaskFinished();
                    }

                    @Override
                    public void onDuplicate(FilePO filePO, File realFile) {
                    }

                    @Override
                    public void onError(String msg) {
                        counter.incrementAndGet();
                        transferTask.onTaskFinished();
                    }
                }
        );
    }

    /**
     * Rebuilds messageList by matching each shown message against the cached list by message_id. A
     * matched cache entry is removed, so whatever is left in messagesDb afterwards was not shown
     * before.
     */
    private void mergeMessageList(ConversationMessage messageTmp) {
        List<ConversationMessage> messages = MessageCache.getInstance().getMessages(conversation.getConversation_id());
        List<ConversationMessage> messagesDb = new ArrayList<>();
        messagesDb.addAll(messages);
        final List<ConversationMessage> afterMergeMessageList = new ArrayList<>();
        if (!messageList.isEmpty()) {
            for (int i = 0; i < messageList.size(); i++) {
                ConversationMessage current = messageList.get(i);
                boolean isFind = false;
                ConversationMessage mergeMessage = null;
                for (int index = 0; index < messagesDb.size(); index++) {
                    ConversationMessage dbMessage = messagesDb.get(index);
                    if (dbMessage.getMessage_id() == current.getMessage_id()) {
                        // A shown message with a non-zero id and status 4 keeps its on-screen
                        // copy; otherwise the cached copy replaces it.
                        if (current.getMessage_id() != 0 && current.getStatus() == 4) {
                            mergeMessage = current;
                        } else {
                            mergeMessage = dbMessage;
                        }
                        messagesDb.remove(index);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    // 缓存中没有的消息从数据库中查找
                    ConversationMessage cur = ChatDatabase.getInstance(ConversationActivity.this).queryMessage(String.valueOf(current.getMessage_id()), String.valueOf(current.getCurrent_user_id()));
                    // When interaction is disabled, messageTmp stands in for an unmatched message,
                    // added at most once. Otherwise the database row is used, and the message is
                    // dropped if no row exists.
                    if (isInteractionDisabled() && afterMergeMessageList.stream().noneMatch(e -> isSameMessage(messageTmp, e))) {
                        afterMergeMessageList.add(messageTmp);
                    } else {
                        if (cur != null) {
                            afterMergeMessageList.add(cur);
                        }
                    }
                } else {
                    if (mergeMessage != null) {
                        afterMergeMessageList.add(mergeMessage);
                    }
                }
            }
        }
        // Unshown cache entries are added only if they are replies rooted at messageTmp or are the
        // pending message. Nothing is added when messageTmp is null.
        if (!messagesDb.isEmpty()) {
            for (int index = 0; index < messagesDb.size(); index++) {
                ConversationMessage msg = messagesDb.get(index);
                if (msg != null && messageTmp != null) {
                    if (msg.getRootMessageId() == messageTmp.getMessage_id()) {
                        afterMergeMessageList.add(msg);
                    } else {
                        if (pendingMessage != null && msg.getId() == pendingMessage.getId()) {
                            afterMergeMessageList.add(msg);
                            // Cleared so the pending message is merged only once.
                            pendingMessage = null;
                        }
                    }
                }
            }
        }
        messageList.clear();
        if (!afterMergeMessageList.isEmpty()) {
            messageList.addAll(afterMergeMessageList);
        }

        for (int position = 0; position < messageList.size(); position++) {
            if (!isInteractionDisabled()) {
                ConversationMessage conversationMessage = messageList.get(position);
                // Status-4 messages that are not placeholders or text are shown as empty text
                // messages. This is skipped when interaction is disabled.
                if (conversationMessage.getStatus() == 4 && conversationMessage.getMessageMode() != ConversationMessage.Mode.PLACE_HOLDER
                        && conversationMessage.getMessageMode() != ConversationMessage.Mode.BIG_PLACE_HOLDER && conversationMessage.getMessageMode() != ConversationMessage.Mode.FULL_SCREEN_PLACE_HOLDER
                        && conversationMessage.getMessageMode() != ConversationMessage.Mode.RECEIVE_TEXT && conversationMessage.getMessageMode() != ConversationMessage.Mode.SENDER_TEXT) {
                    conversationMessage.setMessage_type("text_message");
                    conversationMessage.setBody_text("");
                }
            }
        }
        Collections.sort(messageList, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage lm, ConversationMessage rm) {
                return lm.compareTo(rm);
            }
        });
        // Exactly one message gets a local trailing entry; any other count, including zero, gets a
        // remote one. This is appended after sorting, so it always ends up last.
        if (messageList.size() == 1) {
            ConversationMessage localMessage = createLocalMessage();
            messageList.add(localMessage);
        } else {
            ConversationMessage remoteMessage = createRemoteMessage();
            messageList.add(remoteMessage);
        }
    }

    /**
     * For a prohibited conversation with empty input, the earlier draftInput is kept instead.
     */
    private void saveDraftText() {
        String inputText = "";
        if (!TextUtils.isEmpty(inputEditText.getText())) {
            inputText = inputEditText.getText().toString().trim();
        }
        if (conversation.isMineProhibited() && TextUtils.isEmpty(inputText) && !TextUtils.isEmpty(draftInput)) {
            inputText = draftInput;
        }
        // Nothing is saved when the draft label is empty, whatever the input holds.
        boolean isEmptyFlag = TextUtils.isEmpty(draftTextView.getText().toString());
        if (isEmptyFlag) {
            return;
        }
        JSONObject draftMsg = new JSONObject();
        draftMsg.put("c_draft_input_text", inputText);
        // The reply target is stored only when the draft is marked dirty.
        if (draftDirty) {
            draftMsg.put("c_draft_reply_text", String.valueOf(replyMessageId));
        }
        conversation.setDraftText(draftMsg.toJSONString());
    }

    static List getContactList(ConversationActivity activity) {
        return activity.contactList;
    }

    static PopupWindow getPopupWindow(ConversationActivity activity) {
        return activity.popupWindow;
    }

    static void setCeilingEnabled(ConversationActivity activity, boolean ceilingEnabled) {
        activity.ceilingEnabled = ceilingEnabled;
    }

}
