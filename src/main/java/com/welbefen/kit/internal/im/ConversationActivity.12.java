package com.welbefen.kit.internal.im;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXCreateScheduleActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CreateUpComingDialog;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.DateFormatUtils;
import unnamed.DateRange;
import unnamed.KeyboardStateDetector;
import unnamed.LoadingDialog;
import unnamed.ScreenShotListenManager;
import unnamed.StoragePaths;
import unnamed.TextViewUtils;

/**
 * Chat screen for one conversation; it also receives sensor events through SensorEventListener.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    public static final String EXTRA_CONVERSATION_BACK = "conversation_back";
    public static final String ACTION_MESSAGE_REFRESH_FORCE = "com.welbefen.action.message.refresh.force";

    protected ConversationMessageAdapter messageAdapter;
    protected ImageButton emojiButton3;
    protected ImageButton emojiButton4;
    protected ConversationListView messageListView;
    private CreateUpComingDialog chatBinder;
    protected TextView titleView;
    private TextView titleView2;
    protected TextView secretTitleView;
    protected TextView conversationCountView;
    protected TextView leftUnreadCountView;
    private TextView offlineLabel;
    protected ImageButton callButton;
    protected ImageView avatarView;
    private TextView signatureView;
    private ImageView iconImage;
    protected ConversationEditText inputEditText;

    private MXThemeTitleBarButton saveButton;
    private MXThemeTitleBarButton cancelButton;
    private ImageButton plusButton;

    private PermissionRequest permissionRequest;

    private ScreenShotListenManager chatHelper2;
    private ResizeFrameLayout resizeLayout;

    private int lastMessageId;

    private int listPosition;

    private int pageIndex;

    private EmojiPanel emojiPanel;

    protected Conversation conversation;
    protected int currentUserId;
    protected String chatTitle;
    private String conversationKey2;
    private int panelState;
    private boolean descendingOrder;
    private boolean emojiMode;
    private String draftText;
    private List<ContactPeople> contactList;
    private List<ContactPeople> contactList2;
    private List<ContactPeople> memberContacts;
    private List<String> vipIds;

    private ConversationOCUOwner ocuOwner;
    private ConversationOcuInfo ocuInfo;

    private ConversationMessage pendingMessage2;
    private ConversationMessageSender.FileProgressListener sendCallback;
    private ChatManager.ChatStatesChangeListener chatStateListener;

    private boolean filePicked;
    private boolean backFromSaved;
    private boolean fromCircle;
    private int hintPosition;
    private long lastActionTime;
    protected MXCellingViewLayout ceilingLayout;
    protected View audioModeCloseView;
    private RelativeLayout audioHeadphoneTipLayout;
    private View audioModeTipView;
    private ImageView audioHeadphoneIcon;
    private TextView hintText;
    private ImageView playVoiceTipIcon;
    private View contentView2;
    private ImageButton voiceButton2;
    private boolean atSelecting;
    private Animation inputAnimation;
    private Animation fadeInAnimation;
    private Map<String, Timer> timers = new HashMap<String, Timer>();

    private PowerManager.WakeLock wakeLock;
    private Map<Integer, Integer> atMentionIds;

    private WrapContentHeightViewPager viewPager;

    private TextView flagTextView;
    private TextView deptFlagTextView;

    private GestureDetector gestureDetector;
    private LinearLayout headerLayout;

    private LoadingDialog actionSheet;

    private TextView rightUnreadCountView;

    protected View ownnessView;

    private final Object lock;

    private ImageView graphImageView;

    /**
     * Writes the bitmap as a JPEG into the thumbnail directory, named with the current
     * milliseconds, and returns its absolute path.
     */
    private String saveBitmapThumbnail(Bitmap bitmap) {
        File file = new File(StoragePaths.getThumbnailDir(), "thumbail_" + System.currentTimeMillis());
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Quality 30 of 100 keeps thumbnails small at the cost of detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled here; callers must not draw or reuse it after this call.
        bitmap.recycle();

        return file.getAbsolutePath();
    }

    private void showTitleHint(String conversationTitle) {
        // A null or empty title hides the hint view instead of showing blank text.
        if (TextUtils.isEmpty(conversationTitle)) {
            titleView2.setVisibility(View.GONE);
            return;
        }
        titleView2.setVisibility(View.VISIBLE);
        // Usable width is the screen width less 180 dp; e.g. a 1080 px screen where 180 dp is 540
        // px leaves 540 px for the path.
        int width = WindowUtils.getScreenWidth(this) - WindowUtils.dip2px(this, 180.0f);
        TextViewUtils.ellipsizePath(titleView2, conversationTitle, width);
        applyTitleTextColor(titleView2);

    }

    /**
     * Start is one hour from now and end is 180 days from now, each read from its own clock call;
     * at 09:15 the range runs from 10:15 today to 09:15 one hundred and eighty days later.
     */
    private DateRange getTimeRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DAY_OF_YEAR, 180);

        DateRange dateRange = new DateRange();
        dateRange.setStartTime(calendar.getTime());
        dateRange.setEndTime(calendar1.getTime());

        return dateRange;
    }

    static int getListPosition(ConversationActivity conversationActivity) {
        return conversationActivity.listPosition;
    }

    /**
     * Despite its name this writes panelState.
     */
    static void setScrollOffset(ConversationActivity conversationActivity, int offset) {
        conversationActivity.panelState = offset;
    }

    static void scrollListToTopFromActivity(ConversationActivity conversationActivity, long delayTime) {
        conversationActivity.scrollListToTop(delayTime);
    }

    /**
     * Only acts while audio is playing; a non-null wakeLock makes it return and leave playback
     * running.
     */
    private void stopAudioPlayback() {
        if (AudioMediaManager.getInstance().isPlaying()) {

            if (wakeLock != null) {
                return;
            }

            AudioMediaManager.getInstance().stopAudio();
            messageAdapter.setVoicePlaying(false);
        }
    }

    /**
     * Nothing is restored unless a conversation was saved; otherwise backFromSaved and pageIndex
     * keep their current values. Keys are the package name plus a suffix, such as
     * <package>.conversation_object.
     */
    private void restoreState(Bundle bundle) {
        Conversation savedConversation = (Conversation) bundle.getSerializable(getPackageName() + ".conversation_object");
        if (savedConversation == null) {
            return;
        }

        conversation = savedConversation;
        // This key is package-prefixed, unlike the bare EXTRA_CONVERSATION_BACK value.
        backFromSaved = bundle.getBoolean(getPackageName() + ".conversation_back");
        // A missing unread entry gives 0.
        pageIndex = bundle.getInt(getPackageName() + ".conversation_unread", 0);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, normally the main thread.
     */
    private void scrollListToTop(long delayTime) {
        Handler scrollHandler = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                messageListView.setSelection(0);
            }
        };
        scrollHandler.postDelayed(r, delayTime);
    }

    private boolean isSenderCurrentUser(ConversationMessage message) {
        // One-to-one chats that are not OCU count every message as the current user's, whatever
        // its sender id.
        if (!conversation.isMultiUser() && !conversation.isOCUConversation()) {
            return true;
        }

        return message.getSender_id() == currentUserId;
    }

    /**
     * 处理文章中的链接
     *
     * @param messageArticle
     */
    private void handleArticle(ConversationMessageArticle messageArticle) {

        LinkOpenDevicesParams linkOpenDevicesParams = messageArticle.getOpenDevicesParams();

        ChatManager.OnArticleMessageClickLstener articleMessageClickLstener = MXUIEngine.getInstance().getChatManager()
                .getOnArticleMessageClickLstener();

        // A registered listener that returns true has handled the click, and none of the default
        // opening below runs.
        if (articleMessageClickLstener != null
                && articleMessageClickLstener.onClick(messageArticle.getUrl(), messageArticle.getApp_url(),
                String.valueOf(conversation.getConversation_id()))) {
            return;
        }

        // Per-device params take precedence over the article's own app_url and url.
        if (linkOpenDevicesParams != null) {
            LinkOpenDeviceType linkOpenDeviceType = linkOpenDevicesParams.getMobile();

            // With no mobile entry nothing opens; there is no fall back to the article's own url.
            if (linkOpenDeviceType == null)
                return;

            String deviceScheme = linkOpenDeviceType.getApp_url();
            String deviceUrl = linkOpenDeviceType.getUrl();

            // A non-empty scheme wins over the web url; when both are empty the click does
            // nothing.
            if (!TextUtils.isEmpty(deviceScheme)) {
                NativeOperation nativeOperation = new NativeOperation();

                // Draft conversations pass no conversation_id parameter.
                if (!conversation.isDraft()) {
                    nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                }

                nativeOperation.construct(deviceScheme);
                nativeOperation.setScenarioId(1102);

                boolean isMatch = UrlAppLaunchHelper.getInstance().launch(this, nativeOperation, null);
                // 加载文章中的链接的二层操作
                if (!isMatch) {
                    handleArticleLink(messageArticle, nativeOperation);
                } else {
                    handleFileDownload(messageArticle);
                }
            } else if (!TextUtils.isEmpty(deviceUrl)) {
                // extInfo reads like conversation_id=123 for conversation 123.
                String extInfo = "conversation_id=" + conversation.getConversation_id();
                ChatController.getInstance().handleWEBUrl(this, conversation.getConversation_id(), currentUserId, deviceUrl, extInfo, messageArticle.isSecret());
            }

        } else {
            // A null or empty app_url falls back to opening the article's plain url.
            if (messageArticle.getApp_url() != null && !"".equals(messageArticle.getApp_url())) {
                NativeOperation nativeOperation = new NativeOperation();
                if (!conversation.isDraft()) {
                    nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                }
                nativeOperation.setScenarioId(1102);
                nativeOperation.construct(messageArticle.getApp_url());
                boolean isMatch = UrlAppLaunchHelper.getInstance().launch(this, nativeOperation, null);

                // 加载文章中的链接的二层操作
                if (!isMatch) {
                    handleArticleLink(messageArticle, nativeOperation);
                } else {
                    handleFileDownload(messageArticle);
                }
            } else {
                String extInfo = "conversation_id=" + conversation.getConversation_id();
                ChatController.getInstance().handleWEBUrl(this, conversation.getConversation_id(), currentUserId, messageArticle.getUrl(), extInfo, messageArticle.isSecret());
            }
        }
    }

    private boolean handleFileDownload(final ConversationMessageArticle messageArticle) {
        String scheme = messageArticle.getApp_url();
        if (TextUtils.isEmpty(scheme))
            return false;

        if (!scheme.startsWith("downloadFile://"))
            return false;

        scheme.replace("downloadFile://", "");


        return false;
    }

    /**
     * Swaps the localized word for today with today's formatted date; strings without it come back
     * unchanged. dateStr must be non-null.
     */
    private String handleSelectedDateStr(String dateStr) {
        if (dateStr.contains(getString(R.string.mx_time_today))) {
            Calendar calendar = Calendar.getInstance();
            String dateStr2 = DateFormatUtils.format(calendar.getTime());
            dateStr = dateStr.replace(getString(R.string.mx_time_today), dateStr2);
        }

        return dateStr;
    }

    static View getAudioModeTipView(ConversationActivity conversationActivity) {
        return conversationActivity.audioModeTipView;
    }

    static void setChatBinder(ConversationActivity conversationActivity, CreateUpComingDialog createUpComingDialog) {
        conversationActivity.chatBinder = createUpComingDialog;
    }

    static void updateMessageItem(ConversationActivity conversationActivity, ConversationMessage message) {
        conversationActivity.mergeMessageList(message);
    }

    /**
     * Picked files are handled only when the intent has from_docview set; the parcel is stored
     * under the canonical class name of FilePickerParcelObject.
     */
    private void checkDocViewIntent() {
        Intent intent = getIntent();
        filePicked = intent.getBooleanExtra("from_docview", false);

        if (filePicked) {
            FilePickerParcelObject obj = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
            handlePickedFiles(obj);
        }
    }

    private static void dismissDialog(DialogInterface d, int whichButton) {
        d.dismiss();
    }

    /**
     * Acts on a message passed under key_send_message; each action is posted 500 ms later on the
     * calling thread's Looper.
     */
    private void handleSendMessageIntent() {
        Intent intent = getIntent();
        ConversationMessage message = (ConversationMessage) intent.getSerializableExtra("key_send_message");

        if (message != null) {
            String messageType = message.getMessage_type();

            // Switching on a String throws NullPointerException when the type is null; types other
            // than the four listed are ignored.
            switch (messageType) {
                case "text_message":

                    // Fill-only text goes into the input box and is not sent; the keyboard is
                    // shown after 500 ms.
                    if (message.isOnlyFillInput()) {

                        String body = message.getBody_text();
                        inputEditText.setText(body);
                        // Puts the caret after the last character; body must be non-null here.
                        inputEditText.setSelection(body.length());
                        inputEditText.requestFocus();
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                WBSysUtils.showSoftInput(getApplication(), inputEditText);
                            }
                        };
                        handler.postDelayed(r, 500);
                        return;
                    }
                    // a text message that is not only filled into the input is handled like a plugin message
                case "plugin_message":

                    Handler handler = new Handler();
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            ConversationActivity.onMessageEdit(ConversationActivity.this, message);
                        }
                    };
                    handler.postDelayed(r, 500);

                    break;
                case "card_message":

                    // handler and r were declared under plugin_message, and all cases share one
                    // switch scope, so later cases assign them instead of declaring new ones.
                    handler = new Handler();
                    r = new Runnable() {

                        @Override
                        public void run() {
                            ConversationActivity.sendMessageDirect(ConversationActivity.this, message);
                        }
                    };

                    handler.postDelayed(r, 500);

                    break;
                case "image":
                    handler = new Handler();
                    r = new Runnable() {

                        @Override
                        public void run() {
                            ConversationActivity.sendImageMessage(ConversationActivity.this, message);
                        }
                    };
                    handler.postDelayed(r, 500);
                    break;
            }
        }
    }

    /**
     * Sliding the header up hides it once the animation ends; the slide-down listener does
     * nothing.
     */
    private void initAnimations() {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ConversationActivity.getHeaderLayout(ConversationActivity.this).setVisibility(View.GONE);
            }
        };

        Animation.AnimationListener animationListener2 = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        };

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_top_up);
        fadeInAnimation.setAnimationListener(animationListener);
        inputAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_top_down);
        inputAnimation.setAnimationListener(animationListener2);
    }

    /**
     * Does nothing without a conversation.
     */
    private void initData() {
        if (conversation == null)
            return;

        loadMembers();

        // Drafts set the page id from the interlocutor ids and leave lastMessageId untouched;
        // other conversations record their id and last message id.
        if (conversation.isDraft()) {
            ChatSettings.getInstance().setPageId(conversation.getInterlocutor_user_ids());
        } else {
            ChatSettings.getInstance().setSelectedIndex(conversation.getConversation_id());
            lastMessageId = conversation.getLast_msg_id();
        }

        if (conversation.isOCUConversation()) {
            // An OCU conversation with no contacts returns here, so the message order, chat state
            // listener and VIP list below are left unset.
            if (contactList == null || contactList.isEmpty()) {
                return;
            }

            if (contactList != null && !contactList.isEmpty()) {
                // The OCU owner is looked up from the first contact only.
                ContactPeople person = contactList.get(0);
                if (person != null) {
                    ocuOwner = ChatDatabase.getInstance(this).queryOcuOwner(person.getPerson_id(), currentUserId);
                }
            }

            if (ocuOwner != null) {
                ocuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(currentUserId), ocuOwner.getOcuID());
                ocuInfo.getOcu_id();
            }
        }

        // Matches DESC in any letter case; any other value leaves descendingOrder as it was, since
        // it is never set back to false here.
        if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
            descendingOrder = true;
        }

        chatStateListener = MXUIEngine.getInstance().getChatManager().getChatStatesChangeListener();

        // Database VIP ids go in first, then conversation VIP ids are added only if absent,
        // keeping insertion order. vipIds must already be non-null.
        if (conversation.isMultiUser()) {
            vipIds.clear();
            List<String> memberIds = ChatDatabase.getInstance(this).getVipPersonIds(currentUserId);
            List<String> vipList = conversation.getVipIDList();

            if (memberIds != null && !memberIds.isEmpty()) {
                vipIds.addAll(memberIds);
            }

            if (vipList != null && !vipList.isEmpty()) {

                for (String vipId : vipList) {
                    if (vipIds.contains(vipId)) {
                        continue;
                    }
                    vipIds.add(vipId);
                }
            }
        }
    }

    /**
     * conversation must be non-null here, unlike in initData.
     */
    private void initView() {
        messageListView = findViewById(R.id.listview);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The watermark is drawn for every conversation except secret chats outside a secrecy
        // scene.
        if (conversation.isSecretChat() && !ChatMessageUtils.isSecrecyScene(conversation)) {
            // do nothing
        } else {
            float density = WindowUtils.getDisplayMetrics(this).density;
            WBSysUtils.showWatermarkBackground(messageListView, density);
        }


        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1 == null || e2 == null) {
                            return false;
                        }

                        // 判断触摸点是否有竖直方向的滑动，若有，则不会关闭聊天框
                        if (!((e1.getX() - e2.getX() > 100) && (Math.abs(velocityX) > 200))) {
                            // Exits only on a left-to-right fling of more than 100 px at over 200
                            // px/s; for example a drag from x=20 to x=150 at 600 px/s qualifies.
                            if (((e2.getX() - e1.getX() > 100) && (Math.abs(velocityX) > 200))) {
                                // Together these accept vertical travel strictly between -50 and
                                // 50 px, so a 30 px drift still exits and an 80 px drift does not.
                                boolean hasVerticalFling1 = e1.getY() - e2.getY() < 50 && e1.getY() - e2.getY() > -50;
                                boolean hasVerticalFling2 = e2.getY() - e1.getY() < 50 && e2.getY() - e1.getY() > -50;
                                if (hasVerticalFling2 || hasVerticalFling1) {
                                    exitConversation();
                                }
                            }
                        }

                        // Returning false leaves the fling unconsumed, even after exiting.
                        return false;
                    }
                }
        );

        contentView2 = findViewById(R.id.title_view_take_place_left);
        callButton = findViewById(R.id.right_btn_call);
        flagTextView = findViewById(R.id.conversation_flag_text);
        deptFlagTextView = findViewById(R.id.conversation_dept_flag_text);
        headerLayout = findViewById(R.id.view_header);
        leftUnreadCountView = findViewById(R.id.title_left_unread_count);
        rightUnreadCountView = findViewById(R.id.title_right_unread_count);
        leftUnreadCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitConversation();
            }
        });
        voiceButton2 = findViewById(R.id.title_left_button);

        saveButton = findViewById(R.id.title_right_save_button);
        cancelButton = findViewById(R.id.btn_mx_system_title_cancel);

        voiceButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConversation();
            }
        });

        titleView = findViewById(R.id.title_name);
        ownnessView = findViewById(R.id.rvOwnness);
        avatarView = findViewById(R.id.ivOwnness);
        ownnessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOwnnessDetail(ConversationActivity.this);
            }
        });

        findViewById(R.id.iv_conversation_audio_mode_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAudioModeCloseClick(v);

            }
        });
        signatureView = findViewById(R.id.titleSignature);

        conversationCountView = findViewById(R.id.title_conversation_count);
        secretTitleView = findViewById(R.id.title_secret);
        emojiButton3 = findViewById(R.id.right_btn_check_person_detail);
        emojiButton4 = findViewById(R.id.right_btn_check_person_multi_detail);
        plusButton = findViewById(R.id.right_btn_check_person_ocu_detail);
        audioHeadphoneTipLayout = findViewById(R.id.rl_conversation_audio_mode_heaphone_tip);
        audioHeadphoneIcon = findViewById(R.id.iv_mx_conversation_header_audio_mode_heaphone);
        hintText = findViewById(R.id.tv_conversation_tip_detail);
        playVoiceTipIcon = findViewById(R.id.iv_play_voice_tip_icon);
        offlineLabel = findViewById(R.id.offLine);
        iconImage = findViewById(R.id.status_icon);
        ceilingLayout = findViewById(R.id.rl_conv_messages_top_container);

        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        // Without a current user chatTitle keeps its previous value, which the speaker lookup
        // below uses as its key.
        if (currentUser != null) {
            chatTitle = currentUser.getLoginName();
        }

        boolean isSpeakerClosed = ChatController.getInstance().isSpeakerClosed(this, chatTitle);

        // The headphone icon shows exactly when the speaker is closed for this login.
        audioHeadphoneIcon.setVisibility(isSpeakerClosed ? View.VISIBLE : View.GONE);


        updateSceneLabel();
        initSecretViews();
        initPresenceViews();
        initChatHeader();
        setupGraphLayout();
        setupCustomHeader();
        initFooterViews();
        applyMultiUserInputState();
        bindCeilingListener();

        actionSheet = new LoadingDialog.KeyboardPopupBuilder(this).withDefaults().setKeyboardListener(new KeyboardStateDetector.KeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardVisibilityChanged(boolean visible) {
                        setScrollingToLocation(ConversationActivity.this, visible);

                        // Runs only when the keyboard hides and hasMoreFlag is set; a non-empty
                        // draft then opens schedule creation with that text before the pending key
                        // is cleared.
                        if (!visible && hasMoreFlag(ConversationActivity.this)) {
                            setDraftSaving(ConversationActivity.this, false);
                            getMessageMenuHelper(ConversationActivity.this).dismiss();

                            if (!TextUtils.isEmpty(readDraftText(ConversationActivity.this))) {
                                MXCreateScheduleActivity.start(ConversationActivity.this, readDraftText(ConversationActivity.this));
                                setPendingAvatarKey(ConversationActivity.this, null);
                            }
                        }
                    }
                }
        ).build();

        registerChatNotifier();
    }

    static String getLoginKey(ConversationActivity conversationActivity) {
        return conversationActivity.conversationKey2;
    }

    /**
     * Writes pageIndex, the same field restoreState fills from the saved unread count.
     */
    static void setUnreadCount(ConversationActivity conversationActivity, int unreadCount) {
        conversationActivity.pageIndex = unreadCount;
    }

    static void updateMessageAtIndex(ConversationActivity conversationActivity, ConversationMessage message, int position) {
        conversationActivity.moveSecretMessageToTop(message, position);
    }

    /**
     * Holding lock means two calls never build and send their file messages at the same time.
     */
    private void sendFilesMessage(ConversationMessage message) {
        synchronized (lock) {
            String bodyText = message.getBody_text();

            JSONObject object = JSON.parseObject(bodyText);
            JSONObject optionObject = new JSONObject();

            JSONArray files = new JSONArray();
            // The body JSON becomes the only element of files; e.g. body {"name":"a.pdf"} to user
            // 42 gives files [{"name":"a.pdf"}] plus userId 42.
            files.add(object);

            optionObject.put("files", files);

            if (conversation.isMultiUser()) {
                optionObject.put("conversationId", conversation.getConversation_id());
            } else {
                String userId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), currentUserId);
                // The other participant's id must be numeric; parseInt throws
                // NumberFormatException otherwise.
                optionObject.put("userId", Integer.parseInt(userId));
            }

            ConversationMessageSender.getInstance().sendByIdentifier(this, conversation, optionObject.toJSONString(), sendCallback);
        }
    }
}
