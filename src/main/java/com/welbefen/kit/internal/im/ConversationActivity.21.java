package com.welbefen.kit.internal.im;
import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationEventBus;
import unnamed.ConversationMessageSender;
import unnamed.DateUtils2;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.FileUtils2;
import unnamed.LoadingDialog;
import unnamed.MessageCache;
import unnamed.ScreenShotListenManager;
import unnamed.StringUtils2;
import unnamed.TopMessageCallback;
import unnamed.VoiceRecorder;
import unnamed.uo0;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    protected MXChatQuickOperationView quickOperationView;
    private ImageView emojiButtonIcon;
    private View overlayView;
    private View contentView;
    private PopupWindow popupWindow;
    private Timer refreshTimer2;
    private SpeechInputView speechInputView;
    private PermissionRequest permissionRequest;
    protected Conversation conversation;
    private ResizeFrameLayout resizeLayout;
    private TextView titleView;
    private ScreenShotListenManager chatHelper2;
    private View footerView;
    private BroadcastReceiver broadcastReceiver;
    private Dialog progressDialog2;
    private AudioManager audioManager;
    private View operateDividerView;
    private SensorManager sensorManager;
    protected MXCellingViewLayout ceilingLayout;
    private Sensor proximitySensor;
    private LoadingDialog actionSheet;
    private Map<String, Timer> timers = new HashMap<>();
    private final String conversationKey;
    private ImageView iconView;
    private String savedText;
    private Handler uiHandler2;
    private ViewStub stubView;
    private ImageView backgroundImage;
    private TextView voiceButton;
    private View toolbarView;
    private TextView countText;
    private LinearLayout panelLayout;
    private ImageView emojiIcon;
    private FrameLayout emojiContainer;
    private RelativeLayout bottomLayout;
    protected TextView conversationCountView;
    private boolean attachPanelShown;
    private String draftInput;
    protected ImageButton emojiButton4;
    protected ConversationEditText inputEditText;
    protected ConversationListView messageListView;
    private VoiceRecorder adapterHelper;
    private boolean reverseOrder;
    protected int currentUserId;
    protected List<ConversationMessage> messageList2;
    private ConversationOcuInfo ocuInfo;
    private boolean editing;
    private boolean filesPicked;
    private EmojiPanel emojiPanel;
    protected boolean isAtBottom;
    private boolean screenListening;
    private boolean sending;
    private ConversationMessageSender.FileProgressListener sendCallback;
    private ChatManager.ChatStatesChangeListener chatStateListener;
    private boolean backFromSaved;
    private int pageIndex;
    private int listPosition;
    private boolean finishing;
    protected boolean canLoadMore;
    private boolean fromCircle;
    private boolean inForeground;
    private int cursorPosition;
    protected String chatTitle;
    private boolean ceilingEnabled;
    private boolean draftDirty;
    private ConversationMessage pendingMessage2;

    @Override
    protected void onDestroy() {
        if (this.actionSheet != null) {
            this.actionSheet.release();
            this.actionSheet = null;
        }
        // The shared screenshot listener is stopped only while this screen is the recorded query,
        // so it is not stopped for another conversation screen that has taken it over.
        if (this.chatHelper2 != null && ConversationActivity.class.getSimpleName().equals(ChatSettings.getInstance().getQuery())) {
            this.chatHelper2.stopListening();
            this.chatHelper2 = null;
        }
        // The download listener is keyed by this instance's hash code, so registration must use
        // the same key.
        MXUIEngine.getInstance().getChatManager().removeChatFileDownLoadListener(String.valueOf(this.hashCode()));

        // unregisterReceiver throws if the receiver is not registered; that is caught here so the
        // rest of the teardown still runs.
        try {
            this.unregisterReceiver(this.broadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MXUIEngine.getInstance().getChatManager().setCurrentOpenConversation(null);
        ChatCacheManager.getInstance().setListener(null);
        RichMessageHelper.getInstance().getIsShowAllMessageId().clear();

        // Unregisters only when registered.
        if (uo0.f().o(this)) {
            uo0.f().A(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the innermost open layer first (emoji container, then speech input) and
            // leaves the conversation only when neither is open.
            case KeyEvent.KEYCODE_BACK:
                //隐藏到键盘
                if (emojiContainer != null && emojiContainer.getVisibility() == View.VISIBLE) {
                    emojiContainer.setVisibility(View.GONE);
                    // When posting is prohibited the bottom bar and the attach-panel flag are
                    // hidden together, so the bar does not reappear on its own.
                    if (this.conversation.isMineProhibited()) {
                        this.attachPanelShown = false;
                        this.bottomLayout.setVisibility(View.GONE);
                    } else {
                        this.bottomLayout.setVisibility(View.VISIBLE);
                        this.emojiPanel.setVisibility(View.GONE);
                    }
                    return true;
                }

                if (speechInputView != null && speechInputView.getVisibility() == View.VISIBLE) {
                    speechInputView.setViewVisibility(View.GONE);
                    return true;
                }

                exitConversation();
                return true;
            default:
                //屏幕声音按键调节(声音加 -1(降低)   +1（提高）)
                //ACTION_DOWN 和ACTION_UP 是一个整体，要都处理，否者会调节多次
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        // Only STREAM_MUSIC is adjusted, with the system volume UI shown.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        return true;
                    }
                } else {
                    // On key up only the volume keys are consumed; every other key is left to the
                    // system.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        return true;
                    } else {
                        return false;
                    }
                }
        }
        return false;
    }

    /**
     * 会话页面暂停状态
     */
    @Override
    protected void onPause() {
        super.onPause();

        ChatController.getInstance().setMessageTextEditListener(null);
        this.inForeground = false;
        sensorManager.unregisterListener(this);
        stopAudioPlayback();
        if (this.editing) {
            this.adapterHelper.stop();
            this.adapterHelper.setRecording(false);
            this.editing = false;
        }

        //取消显示进度条
        if (this.progressDialog2 != null) {
            this.progressDialog2.dismiss();
        }

        // Starts empty, so a cleared input box counts as an empty draft rather than as no change.
        String draft = "";
        // 保存输入框中的草稿
        if (this.conversation != null && this.inputEditText != null && !shouldSkipDraftSave()) {
            if (!TextUtils.isEmpty(this.inputEditText.getText())) {
                draft = this.inputEditText.getText().toString().trim();
            }

            // A prohibited conversation may have an empty input box; the held draftInput is used
            // then, so the draft is not lost.
            if (this.conversation.isMineProhibited()) {
                if (TextUtils.isEmpty(draft) && !TextUtils.isEmpty(this.draftInput)) {
                    draft = this.draftInput;
                }
            }


            String oldDraft = this.conversation.getDraftText();

            // Search-result conversations never write drafts or change update_at.
            if (!this.conversation.isSearchResult()) {
                if (!TextUtils.isEmpty(oldDraft)) {
                    if (!oldDraft.equals(draft)) {
                        this.conversation.setDraftText(draft);

                        // When the draft is cleared, update_at goes back to the creation time of
                        // the last message, so the list sorts by that message and not by when the
                        // draft was cleared. Lookup order is the memory cache, then the database,
                        // then the current time.
                        String c = null;
                        if (TextUtils.isEmpty(draft)) {
                            int cId = this.conversation.getConversation_id();
                            //  内存有可能为空
                            int msgId = MessageCache.getInstance().getLastMessageId(this.conversation.getConversation_id());
                            ConversationMessage msg = MessageCache.getInstance().getMessage(cId, msgId);
                            MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) c last msg id {} ", this.conversation.getLast_msg_id());
                            if (msg == null) {
                                MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) " + "getConversationMessageByID from db");
                                msg = ChatDatabase.getInstance(this).getLocalLastMessage(cId);
                            }
                            if (msg != null) {
                                MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) current conversation message id {} ", msg.getMessage_id());
                            }
                            if (msg != null) {
                                c = msg.getCreated_at();
                            } else {
                                c = String.valueOf(System.currentTimeMillis());
                            }
                        } else {
                            c = String.valueOf(System.currentTimeMillis());
                        }


                        // created_at must be a millisecond string here, because Long.parseLong is
                        // applied to it for logging.
                        if (!TextUtils.isEmpty(c)) {
                            MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) oldDraft exists and c time {} ", DateUtils2.formatSmartDate(this, Long.parseLong(c)));
                        }
                        this.conversation.setUpdate_at(c);
                        ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);

                        ChatSettings.getInstance().markDirty();
                    }
                } else if (draft.length() > 0) {
                    this.conversation.setDraftText(draft);
                    MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) c time {} ", DateUtils2.formatSmartDate(this, System.currentTimeMillis()));
                    this.conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);

                    ChatSettings.getInstance().markDirty();
                }

                // draftDirty forces a save and a new timestamp even when the text comparison above
                // found no change.
                if (this.draftDirty) {
                    saveDraft2();
                    this.conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);

                    ChatSettings.getInstance().markDirty();
                }
            }

            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隐藏键盘
                if (!imm.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0)) {
                    imm.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ConversationEventBus.getInstance().unregister(this.conversation.getConversation_id());

        // 清除sender
        MXUIEngine.getInstance().getChatManager().setConversationSender(null);

        cancelRefreshTimer();

        // ClearDraftTask runs at once on its own Timer thread, not on the UI thread.
        new Timer().schedule(new ClearDraftTask(), 0);
        DownloadManager.getInstance(this.getApplicationContext());

        // The screenshot listener is stopped 1500 after pausing, and only if this screen is still
        // the recorded query. onResume cancels this timer, so returning within that time keeps the
        // listener running.
        this.refreshTimer2 = new Timer();
        this.refreshTimer2.schedule(new TimerTask() {
            @Override
            public void run() {

                if (getFloatingMenu(ConversationActivity.this) != null && ConversationActivity.class.getSimpleName().equals(ChatSettings.getInstance().getQuery())) {
                    getFloatingMenu(ConversationActivity.this).stopListening();
                    writeChatListener(ConversationActivity.this, null);
                }

            }
        }, 1500);

        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    /**
     * 会话页面恢复
     */
    @Override
    protected void onResume() {
        // Marks the window secure when screenshots of messages are not allowed.
        if (!WBSysUtils.isAllowedScreenshotMessage()) {
            // 不允许截屏时设置安全窗口
            FileUtils2.setSecureWindow(this);
        }
        // Records this screen as the current query. onDestroy and the pause timer check this value
        // before they stop the shared screenshot listener.
        ChatSettings.getInstance().setQuery(ConversationActivity.class.getSimpleName());
        this.actionSheet.resume();

        //设置EditText编辑状态监听
        ChatController.getInstance().setMessageTextEditListener(new ChatController.MessageTextEditListener() {
            @Override
            public void onEdit(String content, String messageID) {
                if (conversation.isMineProhibited()) {
                    WBSysUtils.toast(ConversationActivity.this, getString(R.string.mx_conversation_prohibited_post_message_hint), Toast.LENGTH_SHORT);
                } else {
                    if (ConversationActivity.this.inputEditText != null) {
                        // Posted to the input view, so the text change runs on the UI thread.
                        ConversationActivity.this.inputEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getSpeechInputView(ConversationActivity.this) != null && getSpeechInputView(ConversationActivity.this).getVisibility() == View.VISIBLE) {
                                    getSpeechInputView(ConversationActivity.this).setViewVisibility(View.GONE);
                                }

                                if (getEmojiPanel(ConversationActivity.this) != null && getEmojiPanel(ConversationActivity.this).getVisibility() == View.VISIBLE) {
                                    getEmojiPanel(ConversationActivity.this).setVisibility(View.GONE);
                                }
                                // The caret position is read before focus and the keyboard change,
                                // and the quoted content goes in at that position.
                                int pos = ConversationActivity.this.inputEditText.getSelectionStart();
                                ConversationActivity.this.inputEditText.requestFocus();
                                WBSysUtils.showSoftInput(ConversationActivity.this, inputEditText);
                                ConversationActivity.setLoadingMore(ConversationActivity.this, false);
                                String html = StringUtils2.toHtml(content);
                                ConversationActivity.this.inputEditText.getText().insert(pos, EmojiUtils.parseEmoji(ConversationActivity.this,
                                        Html.fromHtml(html), ConversationActivity.this.inputEditText.getTextSize()));
                                // -999 means no current user, and a reply target is then not
                                // looked up. messageID must be numeric for Integer.parseInt.
                                if (ConversationActivity.this.conversation != null && ConversationActivity.this.currentUserId != -999 && !TextUtils.isEmpty(messageID)) {
                                    int messageId = Integer.parseInt(messageID);
                                    // The replied-to message is looked up in the memory cache
                                    // first, then in the database. If neither has it, the method
                                    // returns before scrolling.
                                    ConversationMessage inReplyToMessage = MessageCache.getInstance().getMessage(ConversationActivity.this.conversation.getConversation_id(), messageId);
                                    if (inReplyToMessage == null) {
                                        inReplyToMessage = ChatDatabase.getInstance(ConversationActivity.this).getLatestMessage(String.valueOf(messageId), ConversationActivity.this.currentUserId);
                                    }

                                    if (inReplyToMessage == null) {
                                        return;
                                    }

                                    ConversationActivity.applyMessageState(ConversationActivity.this, inReplyToMessage, false);
                                }

                                // In a reversed list the newest message is at the top, so the list
                                // scrolls to the top; otherwise it scrolls to the bottom.
                                if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                                    ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 300);
                                } else {
                                    ConversationActivity.updateTimestamp(ConversationActivity.this, 300);

                                }

                            }
                        });
                    }

                }
            }
        });

        // super.onResume is still called before finishing, because Android requires it on every
        // path.
        if (this.conversation == null) {
            super.onResume();
            finish();
            return;
        }

        ConversationMessageSender conversationMessageSender = ConversationMessageSender.getInstance();
        conversationMessageSender.setProgressListener(this.sendCallback);

        MXKit.MXChatNotificationListener notificationListener = MXKit.getInstance().getChatNotifyListener();
        // Draft-only conversations have no notification to dismiss and skip the input mode
        // changes.
        if (notificationListener != null && !conversation.isDraft()) {
            notificationListener.dismissNotification(this, this.conversation.getConversation_id());
            if (this.ocuInfo == null || this.ocuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC) {
                switchInputMode();
            }

            // Only ADVANCED accounts with at least one menu entry restore the menu input state.
            if (this.ocuInfo != null && this.ocuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED && this.ocuInfo.getOcuMenus() != null && this.ocuInfo.getOcuMenus().size() > 0) {
                restoreInputState();
            }
        }
        if (ceilingEnabled) {
            int currentMessageId = TopMessageManager.getInstance().getCurrentMessageId();
            // -1 means there is no current top message to remove.
            if (currentMessageId != -1) {
                TopMessageManager.getInstance().removeTopMessage(currentMessageId, false, conversation.getConversation_id());
            }
        }

        if (null != quickOperationView && MXFeatureEngine.getInstance(ConversationActivity.this).isSceneGroupEnable()) {
            quickOperationView.refreshQuickBar(conversation);
        }

        if (null != quickOperationView && MXFeatureEngine.getInstance(ConversationActivity.this).isCloudDocEnable()) {
            quickOperationView.setViewDividerOperateDivider(operateDividerView);
            quickOperationView.updateCloudGroupSpaceView(conversation);
        }

        // Coming back from the file picker, the list is refreshed and moved to the newest end
        // instead of being reloaded. The flag is then reset, so the next resume reloads the list.
        if (this.filesPicked) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConversationActivity.this.isAtBottom = true;
                    ConversationActivity.this.refreshMessageList();
                    if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                        ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 0);
                        ConversationActivity.this.messageListView.setSelection(0);

                    } else {
                        ConversationActivity.updateTimestamp(ConversationActivity.this, 0);
                        ConversationActivity.this.messageListView.setSelection(ConversationActivity.this.messageList2.size());

                    }
                }
            });

            this.filesPicked = false;
        } else {
            loadMessageList();
        }

        ConversationEventBus.getInstance().registerBottomListener(conversation.getConversation_id(), new ConversationEventBus.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                // Events are dropped unless sending is locked. The check is repeated on the UI
                // thread because the state can change before the runnable runs.
                if (!ConversationActivity.isSendingLocked(ConversationActivity.this)) {
                    return;
                }

                ConversationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                });
            }

            @Override
            public void onScrollToPosition(int time) {
            }

            private void scrollToBottom() {
                if (ConversationActivity.isSending(ConversationActivity.this)) {
                    if (ConversationActivity.isSendingLocked(ConversationActivity.this)) {
                        // Selecting index size() places the list past the last item, so the newest
                        // message shows.
                        ConversationActivity.this.messageListView.setSelection(ConversationActivity.this.messageList2.size());
                        ConversationActivity.setLoadingMore2(ConversationActivity.this, true);
                    }
                }
            }

        });

        ConversationEventBus.getInstance().registerPositionListener(conversation.getConversation_id(), new ConversationEventBus.ScrollListener() {

            @Override
            public void onScrollToBottom() {
            }

            // The value passed in is used directly as a list position.
            @Override
            public void onScrollToPosition(final int time) {
                ConversationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(time);
                    }
                });
            }

            private void scrollToPosition(final int time) {
                ConversationActivity.this.messageListView.setSelection(time);
            }

        });
        // The sender is registered for this conversation and removed again in onPause.
        MXUIEngine.getInstance().getChatManager().setConversationSender(message -> ConversationActivity.this.sendTextMessage(message));
        // The emoji icon and contentView are never visible at the same time; which one shows
        // depends on whether the rich-message draft is empty.
        if (this.emojiButtonIcon != null && this.contentView != null) {
            boolean isDraftEmpty = RichMessageHelper.getInstance().isDraftEmpty(this.conversation.getConversation_id());
            if (isDraftEmpty) {
                this.emojiButtonIcon.setVisibility(View.VISIBLE);
                this.contentView.setVisibility(View.GONE);
            } else {
                this.emojiButtonIcon.setVisibility(View.GONE);
                this.contentView.setVisibility(View.VISIBLE);
            }
        }


        // 3 is SENSOR_DELAY_NORMAL. This registration is paired with the unregisterListener call
        // in onPause.
        sensorManager.registerListener(this, proximitySensor, 3);
        restartRefreshTimer();
        boolean isSendSucc = isSendStateEnded();
        this.canLoadMore = false;
        // A finished send state is reset to false with -1 and saved, so the next resume does not
        // handle it again.
        if (isSendSucc) {
            Boolean sendStateSucc = false;
            updateSendState(sendStateSucc, -1);
            saveSendState(sendStateSucc);
        }
        // Cancels the delayed listener stop scheduled in onPause.
        if (this.refreshTimer2 != null) {
            this.refreshTimer2.cancel();
        }
        if (this.chatHelper2 == null) {
            setupScreenshotListener(this);
        }
        WBSysUtils.sendDispatchUnseen(this, false);
        this.fromCircle = false;
        this.screenListening = true;
        // super.onResume comes last, after all conversation state is in place.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys carry the package name as a prefix. pageIndex is saved under "conversation_unread".
        outState.putSerializable(getPackageName() + '.' + "conversation_object", this.conversation);
        outState.putBoolean(getPackageName() + '.' + "conversation_back", this.backFromSaved);
        outState.putInt(getPackageName() + '.' + "conversation_unread", this.pageIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Proximity events are ignored while the audio mode is MODE_IN_COMMUNICATION.
        if (audiomanage.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        float distance = event.values[0];
        if (AudioMediaManager.getInstance().isPlaying()) {
            // Near (reading 0 and below the maximum range) while audio plays: output moves to the
            // earpiece, playback restarts on stream 0 from the current position, and a wake lock
            // is held.
            if (distance == 0.0f && distance != proximitySensor.getMaximumRange()) {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().setPlayVoiceMode(this, true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
                AudioMediaManager.getInstance().playAudio(0, AudioMediaManager.getInstance().getCurrentAudioPosition());
                acquireWakeLock();
            } else {
                // Far while playing: the speaker follows the per-chat setting, playback resumes on
                // STREAM_MUSIC at the same position, and the wake lock is released.
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                boolean speakerClose = ChatController.getInstance().isSpeakerClosed(this, chatTitle);
                AudioMediaManager.getInstance().setPlayVoiceMode(this, speakerClose);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
                releaseWakeLock();
            }
        } else {
            // Not playing: only a full-range (far) reading resets the voice mode and releases the
            // wake lock.
            if (distance == proximitySensor.getMaximumRange()) {
                AudioMediaManager.getInstance().setPlayVoiceMode(this, false);
                releaseWakeLock();
            }
        }


    }

    /**
     * 会话页面正在启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        final String requestPermission = PermissionRequest.getWriteExternalStoragePermission();
        // No request is made when no storage permission is returned. Denial and the rationale case
        // both show the same dialog.
        if (requestPermission != null) {
            this.permissionRequest.requestPermissions(new String[]{requestPermission, Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }
            });
        }

        if (this.conversation != null) {
            ChatSettings.getInstance().setSelectedIndex(this.conversation.getConversation_id());
        }
    }

    /**
     * 会话页面停止
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Cleanup at stop happens only when the finishing flag is set.
        if (this.finishing) {
            cleanUpOnStop();
        }
    }


    protected void bindCeilingListener() {
        TopMessageManager.getInstance().bindView(this, ceilingLayout, conversation.getConversation_id(), new TopMessageCallback() {
            @Override
            public void onResult(boolean isTop, boolean isNull, final TopMessageInfo topMessageInfo) {
                String json = conversation.getNoticeJson();
                // Notice JSON on the conversation takes precedence over the top-message result;
                // the result is passed to the view only when no notice parses.
                if (json != null && JSON.parseObject(json) != null) {
                    handleMessageJson(ConversationActivity.this, JSON.parseObject(json));
                } else {
                    TopMessageManager.getInstance().notifyView(true, isTop, topMessageInfo);
                }
            }
        });
    }
}
