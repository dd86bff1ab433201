package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiAutoPopupWindow;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.android.dev.MXDevToolsActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.AudioPlayer;
import unnamed.ChatBinder;
import unnamed.ChatDatabase;
import unnamed.ChatPresenter;
import unnamed.ChatSettings;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.EmojiUtils;
import unnamed.MessageCache;
import unnamed.SendRuleUtils;
import unnamed.SpanJsonUtils;
import unnamed.StoragePaths;
import unnamed.StringUtils2;
import unnamed.TextLinkSpan;
import unnamed.VoiceRecorder;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    public static final String OPENED_WITHOUT_LOCAL_ROW_KEY = "opened_without_local_conversation_row";
    private static final int REQUEST_CODE_FILE = 9997;
    /**
     * Shared by all instances. It stays -1 until bindInputViews sets it to 1, 2 or 4.
     */
    private static int conversationType = -1;
    private Animation inputAnimation;
    private int scrollState;
    protected MXChatQuickOperationView quickOperationView;
    protected View toTopButton;
    private EmojiAutoPopupWindow emojiController;
    private ImageView fullScreenImage;
    private AudioPlayer audioPlayer;
    private View fullScreenContainer;
    private View draftContainer;
    private Timer refreshTimer;
    private ImageView replyCloseImage;
    private TextView replyToText;
    private ConversationMessage pendingMessage;
    private RelativeLayout inputContainer;
    private PermissionRequest permissionRequest;
    protected ConversationMessageAdapter messageAdapter;
    private String savedDraftText;
    protected Conversation conversation;
    protected View sendContainer;
    private LinearLayout bottomLayout;
    private TextView countView;
    private long timestamp;
    private ChatController chatController;
    private ChatBinder chatBinder;
    private BroadcastReceiver broadcastReceiver;
    private ImageView statusImage;
    private ImageView actionImage;
    private View tipView;
    private View maskView;
    private TextView tipText;
    private boolean editing;
    private Button voiceRecordButton;
    private String voiceDirectory;
    private Handler uiHandler;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private LinearLayout attachPanel;
    private WrapContentHeightViewPager viewPager;
    protected TextView titleView;
    private ImageButton extraButton;
    protected ImageButton modeSwitchButton;
    protected ImageButton attachButton;
    private boolean panelShown;
    private ImageButton smileButton;
    protected ImageButton moreButton;
    private ImageButton plusButton;
    private LinearLayout textPanel;
    protected ConversationEditText inputEditText;
    protected Button sendButton;
    protected ConversationListView messageListView;
    private VoiceRecorder voiceRecorder;
    private boolean keyboardMode;
    private boolean listReversed;
    protected int currentUserId;
    /**
     * Guards messageList while messages are inserted, as in the voice recording callback.
     */
    private final Object lock;
    protected List<ConversationMessage> messageList;
    protected List<ConversationMessage> messageList2;
    private List<ContactPeople> contactList;
    private ConversationOCUOwner ocuOwner;
    private ConversationOcuInfo ocuInfo;
    private boolean inputLocked;
    private boolean forwarding;
    protected boolean selectMode;
    private boolean firstLoad;
    private float touchY;
    private ConversationMessageSender.SendCallback sendCallback;
    private boolean loadingMore;
    private Timer statusTimer;
    private List<String> vipIds;
    private int pageIndex;
    private int pageSize;
    private int firstVisibleIndex;
    private ChatPresenter chatPresenter;
    private int unreadCount;
    private boolean backFromSaved;
    protected RelativeLayout replyLayout;
    private boolean attachPanelShown;
    private ConversationMessage lastMessage;

    /**
     * Limits the input to a maximum number of characters and tells the user when the limit is hit.
     */
    public class WordLimitFilter implements InputFilter {
        /**
         * Maximum character count for the whole input field.
         */
        private final int maxLength;

        public WordLimitFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left for the new text once the replaced range [dstart, dend) is taken out of
            // dest. Example: maxLength 10, dest length 8, replacing 2 characters gives keep = 10 -
            // (8 - 2) = 4, so a 6-character paste is cut to its first 4 characters.
            int keep = maxLength - (dest.length() - (dend - dstart));
            int inputLength = end - start;
            if (keep < inputLength) {
                Context context = ConversationActivity.this;
                WBSysUtils.toast(context,
                        String.format(context.getResources().getString(R.string.mx_conversation_input_words_limit),
                                Integer.valueOf(maxLength)), 0);
            }
            // No room is left, so the input is dropped entirely. The toast above has already
            // fired, because keep < inputLength also holds here.
            if (keep <= 0) {
                return "";
            }
            // The whole input fits, so null accepts it unchanged.
            if (keep >= inputLength) {
                return null;
            }
            // Input containing emoji is never cut. It passes whole, even past the limit.
            if (EmojiUtils.containsEmoji(source)) {
                return null;
            }
            // Keeps the first keep characters of the new input.
            return source.subSequence(start, keep + start);
        }
    }

    /**
     * Saves the most recently set Editable as the conversation draft when run. A null pending text
     * saves nothing.
     */
    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable text) {
            this.pendingText = text;
        }

        @Override
        public void run() {
            Editable text = pendingText;
            if (text != null) {
                ConversationActivity.saveDraft(ConversationActivity.this, text.toString());
            }
        }
    }

    /**
     * Binds the input bar views and wires their listeners. this.conversation must already be set,
     * because the draft, reply, plugin and menu decisions all read it.
     */
    private void bindInputViews() {
        this.replyLayout = (RelativeLayout) findViewById(R.id.ll_message_footer_ask_reply);
        this.replyCloseImage = (ImageView) findViewById(R.id.iv_message_footer_reply_close);
        this.replyToText = (TextView) findViewById(R.id.tv_message_footer_reply_to);

        this.quickOperationView = (MXChatQuickOperationView) findViewById(R.id.mx_chat_up_coming_layout);
        this.quickOperationView.setReplyToConversationLayout(this.isReplyConversation());

        this.modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);
        if (keyboardMode) {
            this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
        } else {
            this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_keyboard_btn);
        }
        this.sendContainer = findViewById(R.id.linearlayoutSend);

        this.inputContainer = (RelativeLayout) findViewById(R.id.rl_input_container);
        this.textPanel = (LinearLayout) findViewById(R.id.text_panel);

        this.fullScreenContainer = findViewById(R.id.rvFullContainer);
        this.draftContainer = findViewById(R.id.rvDraftContainer);
        this.fullScreenImage = (ImageView) findViewById(R.id.imgFullScreen);
        this.fullScreenContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationActivity.setKeepTextAfterSend(ConversationActivity.this, false);
                Intent intent = new Intent(ConversationActivity.this, IMFullEditActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                intent.putExtra("conversation_id", ConversationActivity.this.conversation.getConversation_id());
                // The conversation is passed for @ mentions only in multi-user chats that are
                // neither OCU nor secret.
                if (!ConversationActivity.this.conversation.isOCUConversation() && ConversationActivity.this.conversation.isMultiUser() && !ConversationActivity.this.conversation.isSecretChat()) {
                    intent.putExtra("conversation_at_conversation", ConversationActivity.this.conversation);
                }
                // The result comes back under request code 9998, distinct from REQUEST_CODE_FILE
                // (9997).
                ConversationActivity.this.startActivityForResult(intent, 9998);
            }
        });

        this.inputEditText = (ConversationEditText) findViewById(R.id.message_content_et);
        this.inputEditText.setImType(true);

        // A limit of zero or less means no word limit. setFilters replaces any existing input
        // filters with the limit filter alone.
        int maxWords = MXUIEngine.getInstance().getChatManager().getMaxMessageWords();
        if (maxWords > 0) {
            this.inputEditText.setMaxLength(maxWords);
            this.inputEditText.setFilters(new InputFilter[]{new WordLimitFilter(maxWords)});
        }
        // The saved draft is restored only when it is non-empty and the conversation is neither a
        // search result nor prohibited for the current user.
        final String draft = this.conversation.getDraftText();
        if (!TextUtils.isEmpty(draft) && !conversation.isSearchResult() && !conversation.isMineProhibited()) {
            this.inputEditText.getEditableText().append(EmojiUtils.toEmojiSpannable(this, draft, this.inputEditText.getTextSize(), true, true));
        }
        this.inputEditText.setOnCloudDocLinkPastedListener(this::openMdoc);
        this.sendButton = (Button) findViewById(R.id.message_send_btn);
        // The reply draft is restored on the global thread pool using the captured draft string,
        // so it may finish after this method returns.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> this.restoreReplyDraft(draft));
        modeSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationActivity.this.attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                ConversationActivity.setExtraPanelOpen(ConversationActivity.this, false);
                ConversationActivity.setSmileActive(ConversationActivity.this, false);
                ConversationActivity.getSmileIcon(ConversationActivity.this).setBackgroundResource(R.drawable.mx_input_smile_grey);
                // Leaving the smile panel resets input mode to 1, matching the state onTextChanged
                // sets.
                ConversationActivity.setInputMode(ConversationActivity.this, 1);
                if (!ConversationActivity.this.inputEditText.getText().toString().trim().equals("")
                        && ConversationActivity.this.inputEditText.getText().toString().trim() != "") {
                    ConversationActivity.this.sendButton.setVisibility(View.VISIBLE);
                    ConversationActivity.this.attachButton.setVisibility(View.GONE);
                    ConversationActivity.this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                    ConversationActivity.getToolsLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEditorLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getVoiceRecordLayout(ConversationActivity.this).setVisibility(View.GONE);
                } else {
                    ConversationActivity.this.sendButton.setVisibility(View.GONE);
                    // In reply conversations the attach button stays hidden.
                    ConversationActivity.this.attachButton.setVisibility(ConversationActivity.this.isReplyConversation() ? View.GONE : View.VISIBLE);
                }

                if (ConversationActivity.getContentFrame(ConversationActivity.this).getVisibility() == View.VISIBLE) {
                    ConversationActivity.getContentFrame(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.getBottomLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEmojiPanel(ConversationActivity.this).setVisibility(View.GONE);
                }
                // Flips the text/voice flag. The branches below apply the new mode, not the old
                // one.
                boolean textInputMode = !ConversationActivity.isTextInputMode(ConversationActivity.this);
                ConversationActivity.setTextInputMode(ConversationActivity.this, textInputMode);
                if (textInputMode) {
                    View speechInputView = ConversationActivity.getSpeechInputView(ConversationActivity.this);
                    if (speechInputView != null) {
                        speechInputView.setVisibility(View.VISIBLE);
                    }
                    ConversationActivity.this.inputEditText.requestFocus();
                    WBSysUtils.showSoftInput(ConversationActivity.this.getApplication(), ConversationActivity.this.inputEditText);
                    ConversationActivity.this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                    ConversationActivity.getToolsLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEditorLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getVoiceRecordLayout(ConversationActivity.this).setVisibility(View.GONE);
                } else {
                    View speechInputView = ConversationActivity.getSpeechInputView(ConversationActivity.this);
                    if (speechInputView != null) {
                        speechInputView.setVisibility(View.GONE);
                    }
                    ConversationActivity.this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_keyboard_btn);
                    ConversationActivity.getToolsLayout(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.getEditorLayout(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.this.sendButton.setVisibility(View.GONE);
                    ConversationActivity.this.attachButton.setVisibility(!ConversationActivity.this.isReplyConversation() ? View.VISIBLE : View.GONE);
                    ConversationActivity.getVoiceRecordLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    MXChatQuickOperationView operationView = ConversationActivity.this.quickOperationView;
                    if (operationView != null) {
                        operationView.setSmileShow(false);
                        ConversationActivity.this.quickOperationView.setAttachShow(false);
                        ConversationActivity.this.quickOperationView.updateVisibility();
                    }
                    WBSysUtils.hideSoftInput(ConversationActivity.this.getApplication(), ConversationActivity.this.inputEditText);
                }
                // In reverse order the newest messages are at index 0, so "scroll to latest" means
                // scrolling to the top.
                if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                    ConversationActivity.scrollListToTop(ConversationActivity.this, 300L);
                } else {
                    ConversationActivity.scrollListToBottom(ConversationActivity.this, 300L);
                }
            }
        });

        this.attachButton = (ImageButton) findViewById(R.id.message_attach_btn);
        this.attachButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // When no write-storage permission string is returned, the click is handled
                // directly. Otherwise it is handled only once the permission is granted.
                String permission = PermissionRequest.getWriteExternalStoragePermission();
                if (permission == null) {
                    ConversationActivity.handleViewClick(ConversationActivity.this, v);
                    return;
                }
                ConversationActivity.getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{permission}, new PermissionListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onGranted() {
                        ConversationActivity.handleViewClick(ConversationActivity.this, v);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
        });

        this.toTopButton = findViewById(R.id.btnToTop);
        this.toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already at the first row: a toast is shown and the list does not move.
                if (ConversationActivity.this.messageListView.getFirstVisiblePosition() == 0) {
                    Context context = ConversationActivity.this;
                    WBSysUtils.shortToast(context, context.getString(R.string.mx_message_forward_already_on_top));
                    return;
                }
                ConversationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConversationActivity.this.messageAdapter != null) {
                            ConversationActivity.scrollListToTop(ConversationActivity.this, 0L);
                            ConversationActivity.this.messageListView.setSelection(0);
                        }
                    }
                });
            }
        });

        this.smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
        this.smileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationActivity.this.attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                ConversationActivity.setExtraPanelOpen(ConversationActivity.this, false);
                MXChatQuickOperationView operationView = ConversationActivity.this.quickOperationView;
                if (operationView != null) {
                    operationView.setSmileShow(true);
                    ConversationActivity.this.quickOperationView.updateVisibility();
                }

                if (ConversationActivity.getInputMode(ConversationActivity.this) == 1) {
                    ConversationActivity.showSmilePanel(ConversationActivity.this);
                } else {
                    ConversationActivity.this.inputEditText.requestFocus();
                    ConversationActivity.setSmileActive(ConversationActivity.this, false);
                    ConversationActivity.getSmileIcon(ConversationActivity.this).setBackgroundResource(R.drawable.mx_input_smile_grey);
                    // The keyboard is shown and the content frame hidden only when the frame is
                    // showing and speech input is not visible.
                    if (ConversationActivity.getContentFrame(ConversationActivity.this).isShown()
                            && !ConversationActivity.isSpeechInputVisible(ConversationActivity.this)) {
                        WindowUtils.showKeyBoard(ConversationActivity.this.inputEditText);
                        View contentFrame = ConversationActivity.getContentFrame(ConversationActivity.this);
                        if (contentFrame != null) {
                            contentFrame.setVisibility(View.GONE);
                        }
                    }
                    ConversationActivity.getBottomLayout(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.getEmojiPanel(ConversationActivity.this).setVisibility(View.GONE);

                    if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                        ConversationActivity.scrollListToTop(ConversationActivity.this, 300L);
                    } else {
                        ConversationActivity.scrollListToBottom(ConversationActivity.this, 300L);
                    }
                }
                // Toggles input mode between 0 and 1 after each tap. With mode 1 the tap opens the
                // smile panel; with mode 0 it returns to the keyboard, so consecutive taps
                // alternate.
                ConversationActivity.setInputMode(ConversationActivity.this, (ConversationActivity.getInputMode(ConversationActivity.this) + 1) % 2);
            }
        });

        this.inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so a user prohibited in this conversation
                // cannot focus the input.
                if (ConversationActivity.this.conversation.isMineProhibited()) {
                    return true;
                }
                ConversationActivity.refreshInputBar(ConversationActivity.this, 0);
                return false;
            }
        });
        this.inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                if (length == 0) {
                    // Emptying the input also drops the index map that buildMessageFromMap reads
                    // when the message is sent.
                    ConversationActivity.getIndexMap(ConversationActivity.this).clear();
                    return;
                }
                // Short inputs are saved as draft with a short delay
                if (length != 0 && length <= 5) {
                    ConversationActivity activity = ConversationActivity.this;
                    if (ConversationActivity.getTextChangeTask(activity) == null) {
                        ConversationActivity.setTextSyncTask(activity, activity.new DraftSaveTask());
                    }
                    ConversationActivity.getTextChangeTask(ConversationActivity.this).setPendingText(editable);
                    // A single DraftSaveTask is reused. Removing the pending run before reposting
                    // means a burst of edits within 500 ms saves the draft only once, after the
                    // last edit.
                    ConversationActivity.getUiHandler(ConversationActivity.this).removeCallbacks(ConversationActivity.getTextChangeTask(ConversationActivity.this));
                    ConversationActivity.getUiHandler(ConversationActivity.this).postDelayed(ConversationActivity.getTextChangeTask(ConversationActivity.this), 500L);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // This runs on the text as it was before the edit, so it can show the state for
                // the old content. onTextChanged repeats the same check on the new content.
                if (!ConversationActivity.this.inputEditText.getText().toString().trim().equals("")
                        && ConversationActivity.this.inputEditText.getText().toString().trim() != "") {
                    ConversationActivity.this.inputEditText.requestFocus();
                    ConversationActivity.this.sendButton.setVisibility(View.VISIBLE);
                    ConversationActivity.this.attachButton.setVisibility(View.GONE);
                    ConversationActivity.this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                    ConversationActivity.getToolsLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEditorLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getVoiceRecordLayout(ConversationActivity.this).setVisibility(View.GONE);
                } else {
                    ConversationActivity.this.sendButton.setVisibility(View.GONE);
                    ConversationActivity.this.attachButton.setVisibility(!ConversationActivity.this.isReplyConversation() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The smile icon is blue while active. When inactive it is grey, or the disabled
                // grey variant for a prohibited user.
                if (!ConversationActivity.isSmileActive(ConversationActivity.this)) {
                    if (ConversationActivity.this.conversation.isMineProhibited()) {
                        ConversationActivity.getSmileIcon(ConversationActivity.this).setBackgroundResource(R.drawable.mx_input_smile_grey_disable);
                    } else {
                        ConversationActivity.getSmileIcon(ConversationActivity.this).setBackgroundResource(R.drawable.mx_input_smile_grey);
                    }
                } else {
                    ConversationActivity.getSmileIcon(ConversationActivity.this).setBackgroundResource(R.drawable.mx_input_smile_blue);
                }
                // Any text change resets input mode to 1, so the next smile tap opens the smile
                // panel again.
                ConversationActivity.setInputMode(ConversationActivity.this, 1);

                if (!ConversationActivity.this.inputEditText.getText().toString().trim().equals("")
                        && ConversationActivity.this.inputEditText.getText().toString().trim() != "") {
                    ConversationActivity.this.sendButton.setVisibility(View.VISIBLE);
                    ConversationActivity.this.attachButton.setVisibility(View.GONE);
                    ConversationActivity.this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                    ConversationActivity.getToolsLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEditorLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getVoiceRecordLayout(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.this.toTopButton.setVisibility(View.GONE);
                } else {
                    ConversationActivity.this.sendButton.setVisibility(View.GONE);
                    ConversationActivity.this.attachButton.setVisibility(ConversationActivity.this.isReplyConversation() ? View.GONE : View.VISIBLE);
                    // With empty input, the to-top button is visible only in reply conversations.
                    ConversationActivity.this.toTopButton.setVisibility(ConversationActivity.this.isReplyConversation() ? View.VISIBLE : View.GONE);
                }
                try {
                    Conversation conversation = ConversationActivity.this.conversation;
                    // Only typing (not deleting) in group chats opens the @ selector
                    if (conversation == null || !conversation.isMultiUser() || before > 0) {
                        return;
                    }
                    // Only single-character insertions can open the @ selector.
                    if (sequence.toString().trim().length() != 0 && count == 1) {
                        String string = sequence.toString().trim();
                        // The trimmed text is a lone "@": the selector opens unless this is a
                        // secret chat.
                        if (string.length() == 1) {
                            if ("@".equals(string) && !ConversationActivity.this.conversation.isSecretChat()) {
                                ConversationActivity.openAtSelector(ConversationActivity.this);
                            }
                        } else if (start < string.length()) {
                            char[] cc = new char[]{string.charAt(start)};
                            if ("@".equals(new String(cc))
                                    && StringUtils2.isMentionBoundary(start == 0 ? string.substring(0, 1) : string.substring(start - 1, start))) {
                                ConversationActivity.openAtSelector(ConversationActivity.this);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MXLog.log("mxdebug", "[mesage_send]textSendButton click");
                // The editing message and last timestamp are reset before validation, so they
                // change even when the input is rejected below.
                ConversationActivity.writeEditingMessage(ConversationActivity.this, null);
                ConversationActivity.writeLastTimestamp(ConversationActivity.this, System.currentTimeMillis());
                ConversationActivity.setExtraPanelOpen(ConversationActivity.this, false);

                // Whitespace-only input is rejected with a toast and nothing is sent.
                if (ConversationActivity.this.inputEditText.getText().toString().trim().length() == 0) {
                    WBSysUtils.toast(ConversationActivity.this, R.string.mx_send_empty_alert, Toast.LENGTH_SHORT);
                    return;
                }
                // This exact text, compared case-insensitively and untrimmed, opens the developer
                // tools instead of being sent.
                if (">>mxdebug<<".equalsIgnoreCase(ConversationActivity.this.inputEditText.getText().toString())) {
                    Intent intent = new Intent(ConversationActivity.this, MXDevToolsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConversationActivity.this.startActivity(intent);
                    return;
                }

                // Text containing link spans is split into separate text and link messages
                TextLinkSpan[] spans = SpanJsonUtils.getSpans(ConversationActivity.this.inputEditText.getText(), TextLinkSpan.class);
                if (spans.length > 0) {
                    List<ConversationMessage> linkSpanList = new ArrayList<ConversationMessage>();

                    // Text before the first link, if not blank, becomes its own text message.
                    // Example: "see LINK now" is sent as "see ", the link message, then " now".
                    int start = ConversationActivity.this.inputEditText.getText().getSpanStart(spans[0]);

                    if (start != 0) {
                        String text = ConversationActivity.this.inputEditText.getText().subSequence(0, start).toString();
                        if (!text.trim().isEmpty()) {
                            linkSpanList.add(ConversationActivity.createTextMessage(ConversationActivity.this, text));
                        }
                    }
                    for (int i = 0; i < spans.length; i++) {
                        TextLinkSpan span = spans[i];
                        linkSpanList.add(ConversationActivity.convertMessage(ConversationActivity.this, span));

                        int spanEnd = ConversationActivity.this.inputEditText.getText().getSpanEnd(span);
                        // Each link is followed by the text up to the next link's start, or up to
                        // the end of the input after the last link. Blank stretches are dropped.
                        int end = (i < spans.length - 1) ? ConversationActivity.this.inputEditText.getText().getSpanStart(spans[i + 1]) : ConversationActivity.this.inputEditText.getText().length();
                        String text = ConversationActivity.this.inputEditText.getText().subSequence(spanEnd, end).toString();
                        if (!text.trim().isEmpty()) {
                            linkSpanList.add(ConversationActivity.createTextMessage(ConversationActivity.this, text));
                        }
                    }
                    // Reply information is attached only to the first piece of a split message.
                    if ((ConversationActivity.isReplying(ConversationActivity.this) || ConversationActivity.this.isReplyConversation()) && ConversationActivity.this.getReplyToMessage() != null) {
                        linkSpanList.get(0).setReplyToMsgId(ConversationActivity.this.getReplyToMessage().getMessage_id());
                        linkSpanList.get(0).setReplyToMsgJson(JSON.toJSONString(ConversationActivity.this.getReplyToMessage()));
                    }
                    // refreshMessage is called with the first piece only, while every piece is
                    // sent in the loop below.
                    ConversationActivity.refreshMessage(ConversationActivity.this, linkSpanList.get(0));

                    for (ConversationMessage m : linkSpanList) {
                        // Card pieces go through sendCardMessage; every other piece goes through
                        // sendMessage.
                        if ("card_message".equals(m.getMessage_type())) {
                            ConversationActivity.sendCardMessage(ConversationActivity.this, m);
                            continue;
                        }
                        ConversationActivity.sendMessage(ConversationActivity.this, m);
                    }

                    ConversationActivity.this.inputEditText.setText(null);
                    return;
                }
                // The plain path sends the trimmed text together with the index map that the text
                // watcher clears when the input is emptied.
                ConversationMessage msg = ConversationActivity.buildMessageFromMap(ConversationActivity.this,
                        ConversationActivity.this.inputEditText.getText().toString().trim(), ConversationActivity.getIndexMap(ConversationActivity.this));
                if ((ConversationActivity.isReplying(ConversationActivity.this) || ConversationActivity.this.isReplyConversation()) && ConversationActivity.this.getReplyToMessage() != null) {
                    msg.setReplyToMsgId(ConversationActivity.this.getReplyToMessage().getMessage_id());
                    msg.setReplyToMsgJson(JSON.toJSONString(ConversationActivity.this.getReplyToMessage()));
                }
                ConversationActivity.refreshMessage(ConversationActivity.this, msg);
                ConversationActivity.sendMessage(ConversationActivity.this, msg);
            }
        });

        // The trailing separator lets file names be appended directly to the voice directory.
        voiceDirectory = StoragePaths.getVoiceDirectory() + File.separator;
        // The same handler drives the voice recorder and the delayed draft saves.
        uiHandler = new RecordHandler();
        voiceRecorder = new VoiceRecorder(this, new VoiceRecorder.Callback() {
            @Override
            public void onRecorded(String path) {
                ConversationMessage message = ConversationActivity.createVoiceMessage(ConversationActivity.this, path);
                // The local sort id is cleared before insertion, and the row id returned by
                // insertMessage becomes the message id.
                message.setLocalSortId(null);
                ChatDatabase database = ChatDatabase.getInstance(ConversationActivity.this);
                message.setId(database.insertMessage(message));
                database.saveToConversation(message, ConversationActivity.this.conversation.getConversation_id(), ConversationActivity.this.currentUserId);
                ConversationActivity.setChatDatabase(ConversationActivity.this, database);
                ChatSettings.getInstance().markChanged();
                // The cache is kept in the same order as messageList: front in reverse order, end
                // otherwise.
                if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                    MessageCache.getInstance().addFirst(message);
                } else {
                    MessageCache.getInstance().addLast(message);
                }
                // messageList is only changed while holding the activity lock.
                synchronized (ConversationActivity.getLock(ConversationActivity.this)) {
                    if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                        ConversationActivity.this.messageList.add(0, message);
                    } else if (ConversationActivity.this.messageList.size() == 0) {
                        ConversationActivity.this.messageList.add(message);
                        ConversationActivity.this.messageList.add(ConversationActivity.this.createFooterMessage());
                    } else if (ConversationActivity.this.messageList.size() == 2) {
                        ConversationActivity.this.messageList.remove(1);
                        ConversationActivity.this.messageList.add(ConversationActivity.this.createFooterMessage());
                    } else {
                        // Inserts before the footer. Example: [a, b, footer] becomes [a, b,
                        // message, footer].
                        List<ConversationMessage> messages = ConversationActivity.this.messageList;
                        messages.add(messages.size() - 1, message);
                    }
                    // Adapter notification and scrolling are posted with runOnUiThread, while
                    // sending below still happens inside the lock.
                    ConversationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConversationActivity.this.notifyMessagesChanged();
                            if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                                ConversationActivity.scrollListToTop(ConversationActivity.this, 0L);
                                ConversationActivity.this.messageListView.setSelection(0);
                            } else {
                                ConversationActivity.scrollListToBottom(ConversationActivity.this, 0L);
                                // In normal order the selection moves to the size of messageList2,
                                // the last row.
                                ConversationActivity.this.messageListView.setSelection(ConversationActivity.this.messageList2.size());
                            }
                        }
                    });
                    ConversationMessageSender.getInstance().send(ConversationActivity.this, ConversationActivity.this.conversation, message);
                }
            }
        }, uiHandler);

        this.voiceRecordButton = (Button) findViewById(R.id.voice_record_bt);
        this.voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            private Rect touchArea;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // When the send rules forbid voice files, the touch is not consumed and nothing is
                // recorded.
                if (!SendRuleUtils.checkSendRule(ConversationActivity.this, "voice_file")) {
                    return false;
                }
                // An open content frame is closed before recording, restoring the bottom layout
                // and hiding the emoji panel.
                View contentFrame = ConversationActivity.getContentFrame(ConversationActivity.this);
                if (contentFrame != null && contentFrame.getVisibility() == View.VISIBLE) {
                    ConversationActivity.getContentFrame(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.this.attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                    ConversationActivity.getBottomLayout(ConversationActivity.this).setVisibility(View.VISIBLE);
                    ConversationActivity.getEmojiPanel(ConversationActivity.this).setVisibility(View.GONE);
                    ConversationActivity.setExtraPanelOpen(ConversationActivity.this, false);
                }
                // Without a record view the touch is not consumed.
                if (ConversationActivity.getVoiceRecordView(ConversationActivity.this) == null) {
                    return false;
                }
                // Background audio focus is stopped with true on every touch event and released
                // with false only after an UP.
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, true);
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_MOVE) {
                            if (action == MotionEvent.ACTION_CANCEL) {
                                // On devices whose Build.MANUFACTURER matches this value, a CANCEL
                                // that arrives while the cancel hint is hidden is handled like a
                                // release inside the button: stop, check duration, then dismiss,
                                // with no finish(FALSE). Every other CANCEL stops the recording
                                // and calls finish(FALSE), as a release outside does.
                                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                                        && ConversationActivity.getCancelTipView(ConversationActivity.this).getVisibility() != View.VISIBLE) {
                                    cancelHandled:
                                    {
                                        if (ConversationActivity.isRecording(ConversationActivity.this)) {
                                            ConversationActivity.getVoiceRecorder(ConversationActivity.this).stop();
                                            boolean tooShort = !ConversationActivity.getVoiceRecorder(ConversationActivity.this).hasEnoughDuration();
                                            ConversationActivity.setRecording(ConversationActivity.this, false);
                                            if (tooShort) {
                                                showTooShortTip();
                                                break cancelHandled;
                                            }
                                        }
                                        dismissRecordDialog();
                                    }
                                    WindowUtils.setScreenOrientation(ConversationActivity.this);
                                } else {
                                    if (ConversationActivity.isRecording(ConversationActivity.this)) {
                                        ConversationActivity.getVoiceRecorder(ConversationActivity.this).stop();
                                        ConversationActivity.getVoiceRecorder(ConversationActivity.this).finish(Boolean.FALSE);
                                        ConversationActivity.setRecording(ConversationActivity.this, false);
                                    }
                                    dismissRecordDialog();
                                }
                            }
                        } else if (!touchArea.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            // Finger moved out of the button: show the cancel hint
                            View recordingTip = ConversationActivity.getRecordingTipView(ConversationActivity.this);
                            if (recordingTip != null) {
                                recordingTip.setVisibility(View.GONE);
                            }
                            View cancelTip = ConversationActivity.getCancelTipView(ConversationActivity.this);
                            if (cancelTip != null) {
                                cancelTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            View recordingTip = ConversationActivity.getRecordingTipView(ConversationActivity.this);
                            if (recordingTip != null) {
                                recordingTip.setVisibility(View.VISIBLE);
                            }
                            View cancelTip = ConversationActivity.getCancelTipView(ConversationActivity.this);
                            if (cancelTip != null) {
                                cancelTip.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        releaseHandled:
                        {
                            if (!touchArea.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                                // Released outside the button: discard the recording
                                if (ConversationActivity.isRecording(ConversationActivity.this)) {
                                    ConversationActivity.getVoiceRecorder(ConversationActivity.this).stop();
                                    ConversationActivity.getVoiceRecorder(ConversationActivity.this).finish(Boolean.FALSE);
                                    ConversationActivity.setRecording(ConversationActivity.this, false);
                                }
                                dismissRecordDialog();
                            } else {
                                if (ConversationActivity.isRecording(ConversationActivity.this)) {
                                    ConversationActivity.getVoiceRecorder(ConversationActivity.this).stop();
                                    boolean tooShort = !ConversationActivity.getVoiceRecorder(ConversationActivity.this).hasEnoughDuration();
                                    ConversationActivity.setRecording(ConversationActivity.this, false);
                                    // A recording that is too short skips the immediate dismiss.
                                    // showTooShortTip closes the dialog one second later instead.
                                    if (tooShort) {
                                        showTooShortTip();
                                        break releaseHandled;
                                    }
                                }
                                dismissRecordDialog();
                            }
                        }
                        AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, false);
                        WindowUtils.setScreenOrientation(ConversationActivity.this);
                    }
                } else {
                    dismissRecordDialog();
                    ConversationActivity.getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                        }

                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }
                    });
                    // The button bounds are captured on DOWN in parent coordinates. MOVE and UP
                    // add view.getLeft()/getTop() to the event's view-relative x/y so both sides
                    // are compared in the same frame.
                    touchArea = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    // When the microphone is busy, only a toast is shown and no recording starts.
                    if (!VoiceRecorder.isMicAvailable()) {
                        Context context = ConversationActivity.this;
                        WBSysUtils.toast(context, context.getString(R.string.mx_mic_occupy), 0);
                    } else {
                        // Orientation stays locked while recording.
                        // WindowUtils.setScreenOrientation restores it after the release.
                        ConversationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        ConversationActivity.startRecording(ConversationActivity.this);
                        if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                            ConversationActivity.scrollListToTop(ConversationActivity.this, 300L);
                        } else {
                            ConversationActivity.scrollListToBottom(ConversationActivity.this, 300L);
                        }
                    }
                }
                // Returning true on DOWN is what makes the framework deliver the later MOVE, UP
                // and CANCEL events for this gesture to the listener.
                return true;
            }

            private void dismissRecordDialog() {
                Dialog dialog = ConversationActivity.getRecordDialog(ConversationActivity.this);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            // Shows the "too short" hint and closes the record dialog a second later
            private void showTooShortTip() {
                View cancelTip = ConversationActivity.getCancelTipView(ConversationActivity.this);
                if (cancelTip != null) {
                    cancelTip.setVisibility(View.GONE);
                }
                View recordingTip = ConversationActivity.getRecordingTipView(ConversationActivity.this);
                if (recordingTip != null) {
                    recordingTip.setVisibility(View.GONE);
                }
                View tooShortTip = ConversationActivity.getTooShortTipView(ConversationActivity.this);
                if (tooShortTip != null) {
                    tooShortTip.setVisibility(View.VISIBLE);
                }
                // Posted on the main looper so the dialog is dismissed on the UI thread after 1000
                // ms.
                new Handler(ConversationActivity.this.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = ConversationActivity.getRecordDialog(ConversationActivity.this);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, 1000L);
            }
        });

        List<ConversationMenuInfo> piglist = new ArrayList<ConversationMenuInfo>();
        Map<String, MXChatPlugin> plugins = new HashMap<String, MXChatPlugin>();
        // Read-only and secret conversations get no footer plugins.
        if (!this.isReadOnlyConversation() && !this.conversation.isSecretChat()) {
            plugins = MXUIEngine.getInstance().getChatManager().getChatPlugins();
        }
        if (plugins != null && !plugins.isEmpty()) {
            for (Map.Entry<String, MXChatPlugin> entry : plugins.entrySet()) {
                MXChatPlugin plugin = entry.getValue();
                if (plugin.isShowInIMFooter()) {
                    // The topic plugin is offered only in multi-user conversations.
                    if ("create_a_topic".equals(plugin.getKey()) && !this.conversation.isMultiUser()) {
                        continue;
                    }
                    ConversationMenuInfo info = new ConversationMenuInfo();
                    String name = plugin.getName();
                    // A null or empty plugin name falls back to the name string resource, but only
                    // when that resource id is non-zero.
                    if ((name == null || "".equals(name)) && plugin.getNameResStringID() != 0) {
                        name = this.getString(plugin.getNameResStringID());
                    }
                    info.setName(name);
                    info.setResId(plugin.getDrawableResID());
                    info.setType(plugin.getKey());
                    // Plugins marked single-chat-only are skipped for group and OCU conversations.
                    if (plugin.isShowOnlySingleChat()
                            && (this.conversation.isMultiUser() || this.conversation.isOCUConversation())) {
                        continue;
                    }
                    piglist.add(info);
                }
            }
        }
        // At this point the list holds only the footer plugins. Flipper menu items are appended
        // afterwards, before setupAppPanel.
        this.loadMenuItems(piglist);

        List<ConversationMenuInfo> menuInfoList;
        // Read-only and secret conversations get an empty menu list.
        if (!this.isReadOnlyConversation() && !this.conversation.isSecretChat()) {
            menuInfoList = MXUIEngine.getInstance().getChatManager().getConversationMenuInfoList(this);
        } else {
            menuInfoList = new ArrayList<ConversationMenuInfo>();
        }

        // conversationType is static, so every instance shares the value set by the most recently
        // bound conversation: 4 for OCU, 1 for group, 2 for single chat.
        if (this.conversation.isOCUConversation()) {
            conversationType = 4;
        } else if (this.conversation.isMultiUser()) {
            conversationType = 1;
        } else {
            conversationType = 2;
        }
        // Add the flipper menu items that match the conversation type
        if (menuInfoList != null) {
            for (ConversationMenuInfo info : menuInfoList) {
                // Each menu item's flipper mask is tested against the type chosen above.
                int show_in_flipper = info.getAppInfo().getShow_in_flipper();
                int target = conversationType;
                // show_in_flipper is a bit mask over the conversation types 1, 2 and 4. Example:
                // show_in_flipper 5 (binary 101) lists the item for group chats (5 & 1 = 1) and
                // OCU chats (5 & 4 = 4), but not single chats (5 & 2 = 0).
                if (target == (show_in_flipper & target) && !conversation.isSecretChat()) {
                    piglist.add(info);
                }
            }
        }

        // The app panel is built from the plugins plus the menu items that matched the
        // conversation type.
        this.setupAppPanel(piglist);

        this.initEmojiPanel();

        this.initSpeechInput();
    }
}
