package com.welbefen.kit.internal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.longclickoptions.MessageLongClickOptionsDialog;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;
import unnamed.LoadingDialog;
import unnamed.SpeechRecognizeHandler;

/**
 * Screen for one conversation: message list, input box, emoji and app panels and the unread and
 * history jump buttons. It implements SensorEventListener; onCreate sets up a proximity sensor and
 * a PROXIMITY_SCREEN_OFF wake lock, which turns the screen off while the sensor is covered.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    public static final String EXTRA_CONVERSATION_OBJECT = "conversation_object";

    public static final String SEND_MESSAGE_KEY = "key_send_message";

    private static final int DEFAULT_PAGE_SIZE = 100;

    private static final int MESSAGE_REQUEST_CODE = 9991;

    private static final int LOAD_MESSAGE_MAX_COUNT = 10;

    protected MXChatQuickOperationView quickOperationView;
    protected MessageLongClickOptionsDialog longClickOptionsDialog;

    protected ViewStub emptyViewStub;
    private ViewStub panelViewStub;

    private ConversationService chatHelper;
    /**
     * 会话标题
     */
    protected TextView titleView1;
    private TextView titleView2;
    private TextView conversationCountView;

    private int mListPosition;

    private LinearLayout bottomBarLayout;
    /**
     * 最新消息
     */
    private View chooseDownMoreView;
    /**
     * 历史消息
     */
    private View chooseUpMoreView;
    private TextView chooseDownMoreText;
    private TextView chooseUpMoreText;

    private FrameLayout contentFrameLayout;
    private ResizeFrameLayout resizeFrameLayout;

    private boolean isChoosingEnd;

    /**
     * 沟通正文详情
     */
    protected ConversationListView messageListView;

    private ImageButton emojiButton2;
    protected ImageButton emojiButton3;
    protected ImageButton emojiButton4;

    protected RelativeLayout actionPanel;
    private RelativeLayout inputContainer;
    private RelativeLayout panelContainer;
    private RelativeLayout appPanelLayout;
    private int keyboardHeight;

    private LinearLayout panelLayout;
    private List<View> appPanelViews;
    private LinearLayout appPanelDots;
    private LinearLayout toolbarLayout;
    private boolean attachPanelShown;

    private View maskView;
    private View footerView;
    private Button sendButton;
    private ImageView moreImageView;

    private Handler uiHandler2;
    private ChatController chatController;
    private DownloadManager audioPlayer;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private SpeechRecognizeHandler voicePlayer;
    private RelativeLayout audioHeadphoneTipLayout;
    private TextView hintText;
    private ImageView audioHeadphoneIcon;
    private boolean atBottom;

    protected ConversationMessageAdapter messageAdapter;
    protected Conversation conversation;

    /**
     * 用于存储管理员信息，方便消息Item判断是否需要设置管理员标签
     */
    private List<ContactPeople> adminList;

    private List<ContactPeople> contactList2;

    /**
     * 发送信息输入框
     */
    protected ConversationEditText inputEditText;
    protected boolean isAtBottom;

    private BroadcastReceiver broadcastReceiver;

    private String sendCameraPictureConversationKey;

    protected boolean canLoadMore;

    private ConversationMessageSender.FileProgressListener sendCallback;

    private CloudFileDownloader chatPresenter;

    protected List<ConversationMessage> messageList2;

    private LoadingDialog actionSheet;
    private boolean filesPicked;
    private int panelState;

    /**
     * volatile so a change made on one thread is seen by reads on another without locking.
     */
    private volatile boolean isDraftSaving;
    private ClearDraftTask refreshTask;

    protected String chatTitle;
    private boolean isRefreshing;

    private final String logTag;
    private String conversationKey2;
    private Conversation cachedConversation;
    private Map<String, Timer> timers = new HashMap<String, Timer>();

    private PermissionRequest permissionRequest;

    // 限制输入框最大字数
    public class WordLimitFilter implements InputFilter {

        private final int maxLenth;

        public WordLimitFilter(int maxLenth) {
            this.maxLenth = maxLenth;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 得到当前输入框中剩余文字的长度
            int residualLen = maxLenth - (dest.length() - (dend - dstart));

            // Number of chars the edit tries to insert. A pure deletion gives 0.
            int len = end - start; // 计算要添加的字符长度

            // The toast fires whenever the insertion does not fit, including when nothing fits at
            // all.
            if (residualLen < len) {
                WBSysUtils.toast(ConversationActivity.this,
                                 String.format(getResources().getString(R.string.mx_conversation_input_words_limit), maxLenth), 0);
            }

            // Per the InputFilter contract, "" drops the whole insertion, null keeps source as
            // typed, and any other CharSequence replaces it.
            if (residualLen <= 0) {
                return "";
            } else if (residualLen >= len) {
                return null;
            } else {
                // Text holding an emoji is accepted whole rather than cut at residualLen, so the
                // field can end up longer than maxLenth.
                if (EmojiUtils.containsEmoji(source)) {
                    return null;
                }
                // Keeps only the first residualLen chars. Pasting 5 chars with 4 left inserts the
                // first 4.
                return source.subSequence(start, residualLen + start);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_message_list);
        // The keyboard starts hidden. ADJUST_RESIZE makes the window shrink when it opens, and
        // this layout change is what resizeFrameLayout measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                     | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        MXStatusBarUtils.setStatusBarViewColorInt(this, getResources().getColor(R.color.mx_bg_grey_light));
        MXStatusBarUtils.setStatusBarMode(this, true);
        WindowUtils.setNavigationBarColor(ConversationActivity.this, R.color.mx_conversation_bottom_bg);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ConversationActivity");
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // 界面初始化
        bottomBarLayout = (LinearLayout)findViewById(R.id.unread_message_btn);
        contentFrameLayout = (FrameLayout)findViewById(R.id.chatting_content);
        resizeFrameLayout = (ResizeFrameLayout)findViewById(R.id.mx_conversation_parent_layout);
        titleView2 = (TextView)findViewById(R.id.title_department);
        // 历史消息、最新消息按钮
        chooseUpMoreView = findViewById(R.id.viewChooseUpMore);
        chooseDownMoreView = findViewById(R.id.viewChooseDownMore);
        chooseUpMoreText = (TextView)findViewById(R.id.tvChooseUpMore);
        chooseDownMoreText = (TextView)findViewById(R.id.tvChooseDownMore);
        chooseUpMoreView.setVisibility(View.GONE);
        chooseDownMoreView.setVisibility(View.GONE);
        chooseUpMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToLatest(v);
            }
        });
        chooseDownMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToLatestPlace(v);
            }
        });
        MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(this);
        // 787 is used until a real keyboard height has been measured once. After that the stored
        // value wins across launches.
        keyboardHeight = preferenceUtils.getInteger("key_board_height", 787);

        // 监听软键盘弹出
        resizeFrameLayout.setKeyboardListener(new ResizeFrameLayout.OnKeyboardListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {

                if (!conversation.isOCUConversation()) {
                    getInputContainer(ConversationActivity.this).setVisibility(isReplyConversation() ? View.GONE : View.VISIBLE);
                }

                setKeyboardShown(ConversationActivity.this, true);
                if (getKeyboardHeight(ConversationActivity.this) != keyboardHeight) {
                    new MXSharePreferenceUtils(ConversationActivity.this).saveInteger("key_board_height", keyboardHeight);
                }
                setKeyboardHeight(ConversationActivity.this, keyboardHeight);

                if (quickOperationView != null) {
                    // setSoftInputShow runs before the delayed update so that updateVisibility,
                    // 150 ms later on the main thread, reads the new keyboard state.
                    quickOperationView.setSoftInputShow(true);
                    ThreadHelper.runOnMain(() -> {
                        quickOperationView.updateVisibility();
                    }, 150);
                }

                Log.e("Tagg", "soft key board is show");

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (getInputContainer(ConversationActivity.this) != null) {
                    View panel = getActionPanel(ConversationActivity.this);
                    // After the keyboard hides, the input container stays visible only when the
                    // action panel is showing and the chat is not OCU. Reply conversations always
                    // keep it gone.
                    if (panel != null && panel.getVisibility() == View.VISIBLE && !conversation.isOCUConversation()) {
                        getInputContainer(ConversationActivity.this).setVisibility(isReplyConversation() ? View.GONE : View.VISIBLE);
                    } else {
                        getInputContainer(ConversationActivity.this).setVisibility(View.GONE);
                    }
                }

                setKeyboardShown(ConversationActivity.this, false);
                if (getKeyboardHeight(ConversationActivity.this) != keyboardHeight) {
                    new MXSharePreferenceUtils(ConversationActivity.this).saveInteger("key_board_height", keyboardHeight);
                }
                setKeyboardHeight(ConversationActivity.this, keyboardHeight);

                if (quickOperationView != null) {
                    quickOperationView.setSoftInputShow(false);

                    ThreadHelper.runOnMain(() -> {
                        quickOperationView.updateVisibility();
                    }, 150);
                }

                Log.e("Tagg", "soft key board is hide");

            }
        });

        // 初始化handler
        uiHandler2 = new ChatMessageHandler();
        chatHelper = new ConversationService();
        chatPresenter = new CloudFileDownloader();
        // 获取要显示界面的数据
        handleIntentData();

        if (savedInstanceState != null) {
            MXLog.log("mxdebug", "[ConversationActivity][onCreate]savedInstanceState is not null !!");
            restoreState(savedInstanceState);
        }

        MXUIEngine.getInstance().getChatManager().setCurrentOpenConversation(conversation);
        int lastReadId = conversation.getLast_read_message_id();
        int conversationId = conversation.getConversation_id();
        MXUIEngine.getInstance().getChatManager().saveConversationLastMessageId(String.valueOf(conversationId), lastReadId);

        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            // FLAG_SECURE blocks screenshots and screen recording and blanks the window in the
            // recent-apps view.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // 初始化adapter
        messageAdapter = new ConversationMessageAdapter(this, messageList2);
        messageAdapter.setReplyToConversation(isReplyConversation());
        messageAdapter.setTopDetailConversation(isInteractionDisabled());
        messageAdapter.setEventHandler(uiHandler2);
        if (conversation == null) {
            MXLog.log("mxdebug", "[ConversationActivity][onCreate]mConversation is null!!");
            return;
        }
        if (!conversation.isSecretChat()) {
            messageAdapter.setNeedSenderName(conversation.isMultiUser());
        }
        messageAdapter.setOcuConversation(conversation.getOcu_id() > 0);
        messageAdapter.setLargeConversation(conversation.isLarge_conv());
        // Excludes the current user, so a 5-member conversation gives 4. This value is replaced
        // again further down, once admins are known.
        messageAdapter.setPersonCountExcludeSent(conversation.getUser_ids().length - 1);
        messageAdapter.setGroupCreator(ConversationMessageHelper.getInstance().isCreator(conversation,
                                                                                         conversation.getCurrent_user_id()));
        messageAdapter.setHasUpComingAuthority(conversation.hasAdminAuthority());

        if (!conversation.isMultiUser()) {// 单聊
            try {
                // The interlocutor id arrives as a string. If it is not a single integer, the
                // exception is logged and no direct user id is set on the adapter.
                messageAdapter.setDirectToUserId(Integer.parseInt(conversation.getInterlocutor_user_ids()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        permissionRequest = new PermissionRequest(this);

        // 注册会话界面加号面板中各功能的回调
        MXUIEngine.getInstance().getChatManager().setOnChatPluginFunctionListener(new ChatManager.OnChatPluginFunctionListener() {

            @Override
            public void onSolitaire() {
                // Each plugin callback posts a fixed message code to the UI handler. The codes
                // must match the cases handled there, and nothing is posted when no handler is
                // available.
                Handler handler = getUiHandler(ConversationActivity.this);
                if (handler != null) {
                    handler.sendEmptyMessage(301);
                }

            }

            @Override
            public void onAlbum() {
                Handler handler = getUiHandler(ConversationActivity.this);
                if (handler != null) {
                    handler.sendEmptyMessage(12);
                }

            }

            @Override
            public void onCamera() {
                Handler handler = getUiHandler(ConversationActivity.this);
                if (handler != null) {
                    handler.sendEmptyMessage(122);
                }
            }

            @Override
            public void onVideo() {
                Handler handler = getUiHandler(ConversationActivity.this);
                if (handler != null) {
                    handler.sendEmptyMessage(133);
                }
            }
        });

        initData();
        loadMemberListAsync();
        // Recomputed after initData and loadMemberListAsync, so adminList must already be non-null
        // here or this throws. With 10 user ids and 2 admins the count is 10 - 2 - 1 = 7.
        messageAdapter.setPersonCountExcludeSent(conversation.getUser_ids().length - adminList.size() - 1);
        initView();
        startGroupAgentSync();
        chatController = ChatController.getInstance();
        audioPlayer = DownloadManager.getInstance(this);
        initMessageInterceptor();

        messageListView.setAdapter(messageAdapter);

        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(this, listener);
        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                refreshConversationView(ConversationActivity.this);

                if (conversation != null) {
                    gestureDetector.onTouchEvent(event);
                }
                setLoadingShown(ConversationActivity.this, false);

                // DOWN records the touch Y and UP resets it to -1. MOVE compares against that
                // value, so a drag only acts after a DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        setTouchY(ConversationActivity.this, -1.0F);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        setTouchY(ConversationActivity.this, event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (readHasMore(ConversationActivity.this)) {
                            float dis = event.getY() - getTouchY(ConversationActivity.this);
                            // Moves of 20 px or less are ignored. A downward drag hides a running
                            // history load, and an upward drag refreshes the footer when no load
                            // is running.
                            if (Math.abs(dis) > 20.0F) {
                                if (dis > 0) {
                                    if (readHistoryLoading(ConversationActivity.this)) {
                                        hideLoading(ConversationActivity.this);
                                    }
                                } else {
                                    if (!readHistoryLoading(ConversationActivity.this)) {
                                        refreshFooterStatus(ConversationActivity.this);
                                    }
                                }
                            }
                        }
                        break;
                }
                onResumeCallback(ConversationActivity.this);

                GestureDetector gesture = getGestureDetector(ConversationActivity.this);
                if (gesture != null) {
                    // Returning false when there is no detector lets the ListView go on scrolling
                    // normally.
                    return gesture.onTouchEvent(event);
                }

                return false;
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!canLoadMore) {
                    return;
                }

                int currentTopIndex = firstVisibleItem;
                int currentBottomIndex = firstVisibleItem + visibleItemCount - 1;

                int topForwardIndex = messageAdapter.findFirstForwardedIndex();
                int bottomForwardIndex = messageAdapter.findLastForwardedIndex();

                if (topForwardIndex != bottomForwardIndex) {

                    // A range of forwarded items exists and the visible window lies wholly inside
                    // it. For example, forwarded items 20..40 and visible rows 25..35 give (false,
                    // false).
                    if (firstVisibleItem >= topForwardIndex && currentBottomIndex <= bottomForwardIndex) {
                        updateViewState(ConversationActivity.this, false, false);
                        return;
                    }
                }

                // Single forwarded index. With it at 30, visible rows 10..30 give (true, false)
                // and rows 30..45 give (false, true). A window covering 30 from both sides matches
                // neither case and falls through.
                if (topForwardIndex == bottomForwardIndex) {
                    if (currentBottomIndex <= topForwardIndex) {
                        updateViewState(ConversationActivity.this, true, false);
                        return;
                    } else if (currentTopIndex >= topForwardIndex) {
                        updateViewState(ConversationActivity.this, false, true);
                        return;
                    }
                }

                // The window overlaps the forwarded range without sitting inside it. Every path in
                // this block returns, so setCurrentPage is not called for such windows.
                if (topForwardIndex != bottomForwardIndex
                    && (currentTopIndex > topForwardIndex || currentBottomIndex < bottomForwardIndex)) {
                    if (currentTopIndex < topForwardIndex) {
                        updateViewState(ConversationActivity.this, true, false);
                        return;
                    } else if (currentBottomIndex > bottomForwardIndex) {
                        // Scans from the newest message for the last one that is not visible. If
                        // every message is visible, the visible bottom index is used instead.
                        int latestMessagePosition = currentBottomIndex;
                        for (int i = messageList2.size() - 1; i >= 0; i--) {
                            ConversationMessage message = messageList2.get(i);
                            if (!isMessageVisible(ConversationActivity.this, message)) {
                                latestMessagePosition = i;
                                break;
                            }
                        }

                        if (bottomForwardIndex < latestMessagePosition) {
                            updateViewState(ConversationActivity.this, false, true);
                        } else {
                            updateViewState(ConversationActivity.this, false, false);
                        }
                        return;
                    }
                    return;
                }

                // -1 means no count has been stored, and the comparison is skipped. Only
                // non-forwarded items at the first or last visible row change the state.
                int current = readMessageCount(ConversationActivity.this);
                if (current != -1) {
                    if (currentTopIndex < current) {
                        int position = messageListView.getFirstVisiblePosition();
                        try {
                            ConversationMessage item = (ConversationMessage)messageAdapter.getItem(position);
                            if (!item.isForward()) {
                                updateViewState(ConversationActivity.this, true, false);
                            }
                        } catch (Exception e) {
                            // 列表位置与数据不一致时忽略
                        }
                    } else if (currentTopIndex > current) {
                        int position = messageListView.getLastVisiblePosition();
                        try {
                            ConversationMessage item = (ConversationMessage)messageAdapter.getItem(position);
                            if (!item.isForward()) {
                                updateViewState(ConversationActivity.this, false, true);
                            }
                        } catch (Exception e) {
                            // 列表位置与数据不一致时忽略
                        }
                    }
                }
                // Reached only when no branch above returned, i.e. outside the forwarded-range
                // handling.
                setCurrentPage(ConversationActivity.this, firstVisibleItem);

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                refreshConversationView(ConversationActivity.this);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    setCancelled(ConversationActivity.this, true);
                    // On idle, the flag records whether the last row is on screen. Any other
                    // scroll state clears the cancel flag.
                    if (messageListView.getLastVisiblePosition() == messageListView.getCount() - 1) {
                        setLoadingMore2(ConversationActivity.this, true);
                    } else {
                        setLoadingMore2(ConversationActivity.this, false);
                    }
                } else {
                    setCancelled(ConversationActivity.this, false);
                }

                // Any scroll state change, idle included, clears isAtBottom.
                if (isAtBottom) {
                    isAtBottom = false;
                }

                // Loading downward pulls more when the list rests with its last row visible.
                // Otherwise it pulls when the first row is visible. Either way it runs only if the
                // active flag is set or the chat is secret.
                if (isLoadDirectionDown(ConversationActivity.this)) {
                    // The bottom bar hides once the first visible position plus the stored list
                    // offset reaches 0 or below.
                    if (messageListView.getFirstVisiblePosition() + getListPosition(ConversationActivity.this) <= 0) {
                        getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);
                        getBottomBarLayout(ConversationActivity.this).invalidate();
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (messageListView.getLastVisiblePosition() == messageListView.getCount() - 1) {
                            if (readActiveFlag(ConversationActivity.this) || conversation.isSecretChat()) {
                                triggerAppend(ConversationActivity.this);
                            }
                        }
                    }
                } else {
                    if (messageListView.getFirstVisiblePosition() + getListPosition(ConversationActivity.this) <= 0) {
                        getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);
                        getBottomBarLayout(ConversationActivity.this).invalidate();
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (messageListView.getFirstVisiblePosition() == 0) {
                            if (readActiveFlag(ConversationActivity.this) || conversation.isSecretChat()) {
                                triggerAppend(ConversationActivity.this);
                            }
                        }
                    }

                    setPendingRefresh(ConversationActivity.this, false);

                    // 滚动列表时隐藏软键盘
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (!isInputLocked(ConversationActivity.this)) {
                            WBSysUtils.hideSoftInput(arg0.getContext(), inputEditText);
                        }
                    }
                }
            }
        });
        // 注册BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.message.refresh");
        intentFilter.addAction("com.welbefen.action.notice.message.refresh");
        intentFilter.addAction("call_ring_off");
        intentFilter.addAction("com.welbefen.action.conversation.update");
        intentFilter.addAction("com.welbefen.action.conversation.finish");
        intentFilter.addAction("com.welbefen.action.message.plugin.app");
        intentFilter.addAction("com.welbefen.action.message.tpl.config");
        intentFilter.addAction("com.welbefen.action.message.graph_refresh");
        intentFilter.addAction("com.welbefen.action.create.conversation.message.refresh");
        intentFilter.addAction("com.welbefen.kit.message.location");
        intentFilter.addAction("com.welbefen.action.emoji.sync");
        intentFilter.addAction("com.welbefen.action.message.receipt");
        intentFilter.addAction("mxkit_conversation_at_user");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.message.refresh".equals(intent.getAction())) {
                    // The extra replaces the current conversation only when present. The force
                    // flag resets the choosing-end state before the list reloads.
                    Conversation updatedConversation = (Conversation)intent.getSerializableExtra("updatedConversation");

                    if (updatedConversation != null) {
                        conversation = updatedConversation;
                    }

                    boolean forceRefresh = intent.getBooleanExtra("com.welbefen.action.message.refresh.force", false);
                    if (forceRefresh) {
                        setChoosingEnd(ConversationActivity.this, false);
                    }

                    loadMessageList();
                    if (intent.hasExtra("revoke_msg_id")) {
                        // Integer.MIN_VALUE marks a missing id. Audio is stopped only if the
                        // revoked message is the one playing now.
                        int revokeMsgId = intent.getIntExtra("revoke_msg_id", Integer.MIN_VALUE);
                        if (revokeMsgId != Integer.MIN_VALUE) {
                            int audioMsgId = AudioMediaManager.getInstance().getMessageId();
                            if (revokeMsgId == audioMsgId) {
                                AudioMediaManager.getInstance().stopAudio(true);
                            }
                        }
                    }

                    if (intent.hasExtra("change_self_avatar")) {
                        boolean allowReloadAvatar = intent.getBooleanExtra("change_self_avatar", false);
                        if (messageAdapter != null) {
                            messageAdapter.setReloadAvatarEnabled(allowReloadAvatar);
                        }
                    }
                } else if ("com.welbefen.action.create.conversation.message.refresh".equals(intent.getAction())) {

                    Conversation updatedConversation = (Conversation)intent.getSerializableExtra("updatedConversation");

                    if (updatedConversation != null) {
                        conversation = updatedConversation;
                    }

                    boolean forceRefresh = intent.getBooleanExtra("com.welbefen.action.message.refresh.force", false);
                    if (forceRefresh) {
                        setChoosingEnd(ConversationActivity.this, false);
                    }
                    // The page id is cleared and this conversation selected before reloading.
                    // conversation must be non-null here.
                    ChatSettings.getInstance().clearPageId();
                    ChatSettings.getInstance().setSelectedIndex(conversation.getConversation_id());
                    loadMessageList();

                } else if ("com.welbefen.action.conversation.update".equals(intent.getAction())) {
                    // This local shadows the field. Its data is applied only when the ids match,
                    // but the member check and quick bar refresh use it for any id.
                    Conversation conversation = (Conversation)intent.getSerializableExtra("updatedConversation");
                    boolean forceRefresh = intent.getBooleanExtra("com.welbefen.action.message.refresh.force", false);
                    if (forceRefresh) {
                        setChoosingEnd(ConversationActivity.this, false);
                    }
                    if (conversation != null) {
                        if (ConversationActivity.this.conversation != null
                            && conversation.getConversation_id() == ConversationActivity.this.conversation.getConversation_id()) {
                            applyConversation(ConversationActivity.this, conversation);
                        }
                        if (!ChatMessageUtils.isConversationMember(context, conversation)) {
                            if (quickOperationView != null) {
                                quickOperationView.setConversationInValid(true);
                                if (quickOperationView != null && MXFeatureEngine.getInstance(context).isGroupAgentEnable()) {
                                    quickOperationView.updateUpComingView(conversation.getConversation_id());
                                }

                            }

                        }
                        if (quickOperationView != null && MXFeatureEngine.getInstance(context).isSceneGroupEnable()) {
                            quickOperationView.refreshQuickBar(conversation);
                        }

                        if (quickOperationView != null && MXFeatureEngine.getInstance(context).isCloudDocEnable()) {
                            // This call reads the activity's own conversation, not the one from
                            // the broadcast.
                            quickOperationView.updateCloudGroupSpaceView(ConversationActivity.this.conversation);
                        }

                    }

                } else if ("com.welbefen.action.conversation.finish".equals(intent.getAction())) {
                    // 收到关闭沟通界面action，结束本Activity
                    exitConversation();
                } else if ("com.welbefen.action.emoji.sync".equals(intent.getAction())) {
                    EmojiPanel emojiPanel = getEmojiPanel(ConversationActivity.this);
                    if (emojiPanel != null) {
                        emojiPanel.reloadEmoji();
                    }
                } else if ("com.welbefen.action.message.receipt".equals(intent.getAction())) {
                    boolean forceRefresh = intent.getBooleanExtra("com.welbefen.action.message.refresh.force", false);
                    if (forceRefresh) {
                        setChoosingEnd(ConversationActivity.this, false);
                    }
                    // OCU settings reload on the global thread pool, off the main thread.
                    ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {

                        @Override
                        public void run() {
                            reloadOcuSettings(ConversationActivity.this);
                        }
                    });
                } else if ("com.welbefen.action.message.plugin.app".equals(intent.getAction())) {
                    if (quickOperationView != null && MXFeatureEngine.getInstance(context).isSceneGroupEnable()) {// 刷新应用的配置
                        quickOperationView.refreshQuickBar(conversation);
                    }

                } else if ("com.welbefen.action.message.tpl.config".equals(intent.getAction())) {
                    if (quickOperationView != null && MXFeatureEngine.getInstance(context).isSceneGroupEnable()) {// 刷新应用的配置
                        quickOperationView.refreshQuickBar(conversation);
                    }

                } else if ("com.welbefen.action.message.graph_refresh".equals(intent.getAction())) {
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if ("com.welbefen.action.notice.message.refresh".equals(intent.getAction())) {
                    // A missing is_new_notice counts as new. The read flag is only looked at when
                    // the notice is not new.
                    boolean isNew = intent.getBooleanExtra("is_new_notice", true);
                    boolean isReadMessage = intent.getBooleanExtra("is_notice_read_flag", false);
                    if (isNew) {
                        ConversationMessage noticeMessage = (ConversationMessage)intent.getSerializableExtra("notice_message");
                        if (noticeMessage != null) {
                            setLastReadNotified(ConversationActivity.this, false);
                            TopMessageManager.getInstance().refreshTopMessages(context,
                                                                               false,
                                                                               noticeMessage.getMessage_id(),
                                                                               ConversationActivity.this.conversation.getConversation_id());
                        }

                    } else if (isReadMessage) {
                        setLastReadNotified(ConversationActivity.this, true);
                    }
                } else if ("com.welbefen.kit.message.location".equals(intent.getAction())) {
                    // Reply conversations ignore location requests. A missing id arrives as -1.
                    if (isReplyConversation()) {
                        return;
                    }
                    int locationMessageId = intent.getIntExtra("locationMessageId", -1);
                    String locationMessagelocalSortId = intent.getStringExtra("locationMessageLocalSortId");
                    if (conversation != null && messageAdapter != null) {
                        markLocatedMessage(ConversationActivity.this, locationMessageId);
                        MXUIEngine.getInstance().getChatManager().setLocationMessageId(String.valueOf(locationMessageId));
                        conversation.setLast_msg_row_id(locationMessageId);
                        conversation.setLast_msg_row_local_sort_id(locationMessagelocalSortId);
                        // The target id is stored on the chat manager and on the conversation, and
                        // the conversation is flagged as a search result before the choosing-end
                        // state resets.
                        conversation.setSearchResult(true);
                        setChoosingEnd(ConversationActivity.this, false);
                    }
                } else if ("mxkit_conversation_at_user".equals(intent.getAction())) {// 如果是@联系人
                    // A missing contact_user_id is passed on as 0.
                    int userId = intent.getIntExtra("contact_user_id", 0);
                    insertAtUser(ConversationActivity.this, userId);
                }

            }

        };
        // Only broadcasters holding the app signature permission reach this receiver.
        // RECEIVER_EXPORTED lets such senders outside this app deliver too.
        registerReceiver(broadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
        clearCachedMessages();
        sendCallback = new MessageSendListener(ConversationActivity.this);
        // The listener is keyed by this activity's hashCode. Removing it needs the same key.
        MXUIEngine.getInstance().getChatManager().addOnChatFileDownLoadListener(String.valueOf(this.hashCode()),
                                                                                new ChatFileDownloadListener(ConversationActivity.this));

        setupScreenshotListener(this);

        checkDocViewIntent();

        applyTitleBarTheme();

        restoreDraftText();

        handleSendMessageIntent();

        onInitFinished();
    }

}
