package com.welbefen.kit.internal.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.emoji.EmojiAutoPopupWindow;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.im.longclickoptions.MessageLongClickOptionsDialog;
import com.welbefen.kit.internal.im.view.MXChatQuickOperationView;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatCallBack;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXChatAllScreenView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatUpComingDialog;
import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageMenu;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.CreateUpComingDialog;
import unnamed.DownloadManager;
import unnamed.GroupAgentManager;
import unnamed.LoadingDialog;
import unnamed.ScreenShotListenManager;
import unnamed.SpeechRecognizeHandler;
import unnamed.StoragePaths;
import unnamed.VoiceRecorder;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

  public static final String                          EXTRA_CONVERSATION_OBJECT               = "conversation_object";
  public static final String                          EXTRA_CONVERSATION_BACK                 = "conversation_back";
  public static final String                          UNREAD_CONVERSATION_KEY                 = "conversation_unread";

  public static final String                          OPENED_WITHOUT_LOCAL_ROW_KEY            = "opened_without_local_conversation_row";

  public static final String                          UPDATED_CONVERSATION_KEY                = "updatedConversation";
  public static final String                          SEND_MESSAGE_KEY                        = "key_send_message";

  /** Conversation expire time is 30 days */
  public static final int                             CONVERSATION_EXPIRE_SECONDS             = 2592000;

  private static final int                            DEFAULT_PAGE_SIZE                       = 100;

  /**
   * Request codes 9991 to 9998 are all distinct, so results can be told apart. A new code must not
   * reuse one of them.
   */
  private static final int                            MESSAGE_REQUEST_CODE                    = 9991;
  private static final int                            REQUEST_CODE_SETTING                    = 9992;
  private static final int                            REQUEST_CODE_ALBUM                      = 9993;
  private static final int                            SCENARIO_ID                             = 9994;
  private static final int                            REQUEST_CODE_IMAGE_PREVIEW              = 9995;

  /**
   * This code is public, unlike its neighbours, so code outside this class can use the same value.
   */
  public static final int                             PICK_IMAGE_REQUEST_CODE                 = 9996;
  private static final int                            REQUEST_CODE_FILE                       = 9997;
  private static final int                            REQUEST_CODE_CAMERA                     = 9998;
  /**
   * Static, so one value is shared by every instance of this activity in the process and outlives
   * any single instance. It starts at -1.
   */
  private static int                                  conversationType                        = -1;
  private static final int                            MAX_HISTORY_PAGES                       = 10;
  private static final String                         DOWNLOAD_FILE_PREFIX                    = "downloadFile://";
  public static final String                          ACTION_MESSAGE_REFRESH_FORCE            = "com.welbefen.action.message.refresh.force";
  private static final int                            MAX_RETRY_COUNT                         = 2;
  /**
   * Seven drawables, so any index into this array must stay within 0 to 6.
   */
  private static final int                            AMPLITUDE_ICONS[]                       = { com.welbefen.kit.R.drawable.mx_amp1, com.welbefen.kit.R.drawable.mx_amp2, com.welbefen.kit.R.drawable.mx_amp3, com.welbefen.kit.R.drawable.mx_amp4, com.welbefen.kit.R.drawable.mx_amp5, com.welbefen.kit.R.drawable.mx_amp6, com.welbefen.kit.R.drawable.mx_amp7 };
  private Animation                                   fadeInAnimation;
  protected TextView                                  leftUnreadCountView;
  private ProgressDialog                              progressDialog;
  private Animation                                   inputAnimation;
  private TextView                                    rightUnreadCountView;

  private int                                         lastVisibleIndex;
  private int                                         firstVisibleIndex;

  private boolean                                     hasPendingSync;

  private AlertDialog                                 confirmDialog;
  protected MXChatQuickOperationView                  quickOperationView;
  protected MessageLongClickOptionsDialog             longClickOptionsDialog;
  protected View                                      audioModeCloseView;

  private DraftSaveTask                               insertTextTask;
  private EmojiAutoPopupWindow                        emojiController;
  private ImageView                                   emojiButtonIcon;
  private CreateUpComingDialog                        chatBinder;
  private ChatUpComingDialog                          chatPanelState;
  private View                                        audioModeTipView;

  /**
   * Holds a reference to the Editable rather than a copy of its text. The text is read only when
   * run() executes, so edits made after setPendingText are included. If no text was set, run()
   * does nothing.
   */
  class DraftSaveTask implements Runnable {
    private Editable pendingText;

    void setPendingText(Editable text) {
      this.pendingText = text;
    }

    @Override
    public void run() {
      if (pendingText != null) {
        showHint(ConversationActivity.this, pendingText.toString());
      }
    }
  }

  private View                                        contentView;
  private TextView                                    flagTextView;
  private TextView                                    deptFlagTextView;
  private OcuMenuView                                 menuView;
  private PopupWindow                                 popupWindow;

  private Timer                                       refreshTimer2;
  private SpeechInputView                             speechInputView;
  private TextView                                    signatureView;
  private FrameLayout                                 contentFrame;
  protected View                                      ownnessView;
  protected ImageView                                 avatarView;
  private ImageView                                   actionButton;
  private TextView                                    draftTextView;
  private ImageView                                   graphImageView;
  private int                                         replyMessageId;
  private SpeechRecognizeHandler                      voicePlayer;
  private String                                      pendingSearchKey;
  /**
   * Volatile so that a write on one thread is seen by reads on other threads without locking.
   */
  private volatile boolean                            isLoadingMessages;
  private ConversationMessage                         pendingMessage;
  private RelativeLayout                              inputContainer;
  private PermissionRequest                           permissionRequest;
  protected ConversationMessageAdapter                messageAdapter;
  private String                                      draftText2;
  private WBPersonExtension                           personExtension;
  protected Conversation                              conversation;
  private ViewStub                                    emptyStub;
  protected View                                      sendContainer;
  private boolean                                     footerShown;
  private LinearLayout                                attachPanel;
  private ResizeFrameLayout                           resizeLayout;
  private int                                         currentPage;
  private TextView                                    titleView2;
  private long                                        lastActionTime;
  private ScreenShotListenManager                     chatHelper2;
  private View                                        contentView2;
  private boolean                                     filePicked;
  protected ImageButton                               callButton;
  private ChatController                              chatController;
  private boolean                                     fromDraft;
  private DownloadManager                             audioPlayer;
  private BroadcastReceiver                           broadcastReceiver;
  private AtomicInteger                               downloadCounter;
  private Dialog                                      progressDialog2;
  private FileConversationClickDialog                 fileClickDialog;
  private RelativeLayout                              audioHeadphoneTipLayout;
  private TextView                                    offlineLabel;
  private ConversationMessageMenu                     mediaHelper;
  private ImageView                                   iconImage;
  private AudioManager                                audioManager;
  private ImageView                                   audioHeadphoneIcon;
  private View                                        attachPanelAnchor;
  private TextView                                    hintText;
  private MXLoadingDialog                             loadingDialog;
  private SensorManager                               sensorManager;
  private ImageView                                   playVoiceTipIcon;
  protected MXCellingViewLayout                       ceilingLayout;
  private Sensor                                      proximitySensor;
  private PowerManager                                powerManager;
  private String                                      cameraFilePath;
  private PowerManager.WakeLock                       wakeLock;
  private View                                        bottomBar2;
  private LoadingDialog                               actionSheet;
  private View                                        chooseDownMoreView;
  private TextView                                    chooseUpMoreText;
  private TextView                                    chooseDownMoreText;
  private String                                      cachedKey;
  private Conversation                                cachedConversation;
  private boolean                                     graphVisible;
  /**
   * Hosting code drives the chat screen through this callback: closing it, replacing the header
   * view and opening settings.
   */
  private ChatCallBack                                chatCallBack                           = new ChatCallBack() {

                                                                                               @Override
                                                                                               public void finishChat() {
                                                                                                 exitConversation();
                                                                                               }

                                                                                               @Override
                                                                                               public void setHeaderView(View view) {
                                                                                                 // A null view is ignored. Any other view replaces
                                                                                                 // everything in the input bar, so it only ever holds
                                                                                                 // the last header set.
                                                                                                 if (view != null) {
                                                                                                   getInputBar(ConversationActivity.this).removeAllViews();
                                                                                                   ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                                                   getInputBar(ConversationActivity.this).addView(view, param);
                                                                                                 }
                                                                                               }

                                                                                               @Override
                                                                                               public void showSettingView() {
                                                                                                 // For OCU conversations this opens the public
                                                                                                 // contact page of the first interlocutor. It assumes
                                                                                                 // the interlocutor list is non-empty and holds
                                                                                                 // ContactPeople.
                                                                                                 if (conversation.isOCUConversation()) {
                                                                                                   Intent intent = new Intent(ConversationActivity.this, ContactDetailPublicActivity.class);
                                                                                                   intent.putExtra("person_id", ((ContactPeople) readInterlocutors(ConversationActivity.this).get(0)).getPerson_id());
                                                                                                   startActivity(intent);
                                                                                                 } else {
                                                                                                   Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                                                                                                   intent.putExtra("setting_vip_peoples", (Serializable) getContactList(ConversationActivity.this));
                                                                                                   intent.putExtra("setting_org_conversation", conversation);
                                                                                                   // Opened for a result so that changes made in
                                                                                                   // settings come back under REQUEST_CODE_SETTING.
                                                                                                   startActivityForResult(intent, REQUEST_CODE_SETTING);
                                                                                                 }
                                                                                               }
                                                                                             };

  private Map<String, Timer>                          timers                                 = new HashMap<String, Timer>();
  private final String                                conversationKey                        = "ConversationActivity";
  private Button                                      sendButton2                            = null;

  private ImageView                                   avatarView2                            = null;
  private String                                      conversationKey2                       = null;
  private Handler                                     uiHandler                              = null;
  private Handler                                     uiHandler2                             = null;
  private LinearLayout                                loadingContainer                       = null;

  protected ViewStub                                  emptyViewStub;

  private ViewStub                                    stubView                               = null;

  private RelativeLayout                              bottomBar3                             = null;

  private RelativeLayout                              customHeaderContainer                  = null;
  private ImageView                                   backgroundImage                        = null;
  private TextView                                    graphTitle                             = null;
  private TextView                                    countView                              = null;
  private ImageView                                   avatarImage                            = null;
  private View                                        toolbarView                            = null;
  private View                                        bottomBar                              = null;
  private View                                        footerView                             = null;
  private TextView                                    countText                              = null;
  private LinearLayout                                panelLayout                            = null;
  private ImageView                                   emojiIcon                              = null;
  private ImageView                                   emojiButton                            = null;
  private LinearLayout                                attachBar                              = null;
  private LinearLayout                                submenuContainer                       = null;
  private FrameLayout                                 emojiContainer                         = null;
  private RelativeLayout                              bottomLayout                           = null;
  private WrapContentHeightViewPager                  viewPager                              = null;
  private LinearLayout                                appPanelDots                           = null;
  private List<View>                                  appPanelViews                          = new ArrayList<View>();
  private List<ImageView>                             appPanelDotViews                       = null;
  private LinearLayout                                headerLayout                           = null;
  protected TextView                                  titleView;
  protected TextView                                  conversationCountView;

  protected TextView                                  secretTitleView;
  private ImageButton                                 voiceButton2                           = null;

  private MXThemeTitleBarButton                       cancelButton                           = null;
  private MXThemeTitleBarButton                       saveButton                             = null;
  protected ImageButton                               voiceButton                            = null;
  protected ImageButton                               attachButton                           = null;
  private boolean                                     attachPanelShown                       = false;
  private String                                      draftText                              = null;
  private String                                      draftInput                             = null;
  private ImageButton                                 emojiButton2                           = null;
  private boolean                                     emojiMode                              = false;
  private int                                         panelState                             = 1;
  protected ImageButton                               emojiButton3;
  protected ImageButton                               emojiButton4;
  private ImageButton                                 plusButton                             = null;
  private LinearLayout                                bottomLayout2                          = null;
  protected ConversationEditText                      inputEditText;
  protected Button                                    sendButton;
  protected ConversationListView                      messageListView;
  private GestureDetector                             gestureDetector                        = null;
  private VoiceRecorder                               adapterHelper;
  private boolean                                     isFirstLoad                            = true;
  private boolean                                     atBottom                               = true;
  /**
   * Stays -999 until assigned. loadMessages passes this value to every database query, so it must
   * be set before messages load.
   */
  protected int                                       currentUserId                          = -999;
  private ConversationService                         chatHelper                             = null;
  /**
   * Shared with other classes through getLock, so everyone that synchronizes on this state uses
   * the same monitor.
   */
  private final Object                                lock                                   = new Object();

  protected List<ConversationMessage>                 messageList                            = new ArrayList<ConversationMessage>();
  protected List<ConversationMessage>                 messageList2                           = new ArrayList<ConversationMessage>();
  private List<ContactPeople>                         contactList                          = null;
  private List<ContactPeople>                         adminList                              = new ArrayList<ContactPeople>();
  private List<ContactPeople>                         contactList2                   = new ArrayList<ContactPeople>();
  private ConversationOCUOwner                        ocuOwner                               = null;
  private ConversationOcuInfo                         ocuInfo                                = null;
  private boolean                                     editing                                = false;
  private boolean                                     filesPicked                              = false;
  private EmojiPanel                                  emojiPanel                         = null;
  private boolean                                     dissolvePending                               = false;
  protected boolean                                   isAtBottom                             = true;
  private boolean                                     footerExpanded                             = true;
  private boolean                                     graphClicked                         = false;
  private float                                       touchY                                 = -1;
  private boolean                                     hasUnreadMarker                                = false;
  private ConversationMessageSender.FileProgressListener
                                                      sendCallback                           = null;
  private ChatManager.ChatStatesChangeListener        chatStateListener                      = null;
  private boolean                                     backFromSaved                          = false;
  private Timer                                       refreshTimer                           = null;
  private int                                         lastMessageId                          = -1;
  private ClearDraftTask                              refreshTask                            = null;
  private boolean                                     descendingOrder                        = false;

  private LinearLayout                                graphLayoutBar                   = null;
  private List<String>                                vipIds                             = new ArrayList<String>();
  private int                                         pageIndex                        = 0;
  private int                                         listPosition                           = 0;
  private boolean                                     finishing                        = false;
  protected boolean                                   canLoadMore                            = false;
  private boolean                                     isRefreshing                           = false;
  private boolean                                     fromCircle                             = false;
  private boolean                                     atSelecting                            = false;
  private boolean                                     screenListening                      = true;
  /**
   * Volatile for cross-thread visibility, like isLoadingMessages. It starts as true.
   */
  private volatile boolean                            isCancelled                            = true;
  private int                                         cursorPosition                             = -9999;
  private int                                         previousMessageCount                   = -1;
  private CloudFileDownloader                         chatPresenter                          = null;
  protected String                                    chatTitle                              = null;
  private boolean                                     isDraftSaving                        = false;
  private boolean                                     isScrollingToLocation              = false;
  private Map<Integer, Integer>                       atMentionIds                           = new HashMap<Integer, Integer>();
  private int                                         hasMoreMessages                       = 0;
  /**
   * Bound to the main looper, so anything posted here runs on the UI thread whichever thread posts
   * it.
   */
  protected final Handler                             mainHandler                            = new Handler(Looper.getMainLooper());
  private boolean                                     clearInputOnSend                             = false;
  private boolean                                     ceilingEnabled                      = true;
  private boolean                                     hasMore                                = false;
  private int                                         keyboardHeight                        = 787;

  protected RelativeLayout                            actionPanel                                    = null;
  private boolean                                     draftDirty                             = false;
  private boolean                                     isForwarding                           = false;
  private ConversationMessage                         pendingMessage2                            = null;
  private int                                         imageTotal                             = 0;
  private int                                         currentPage2                         = -1;
  /**
   * Restores the normal record label on the send button whenever the record dialog closes, however
   * it was dismissed.
   */
  private DialogInterface.OnDismissListener           recordDialogDismissListener            = new DialogInterface.OnDismissListener() {

                                                                                               @Override
                                                                                               public void onDismiss(DialogInterface dialog) {
                                                                                                 getSendButton(ConversationActivity.this).setText(com.welbefen.kit.R.string.mx_conversation_record_btn_normal);
                                                                                               }
                                                                                             };
  /**
   * Does nothing when the group agent feature is off or no conversation is open yet.
   */
  final GroupAgentManager.GroupAgentListener          groupAgentListener                     = new GroupAgentManager.GroupAgentListener() {

                                                                                               @Override
                                                                                               public void onGroupAgentChanged() {
                                                                                                 if (!MXFeatureEngine.getInstance(ConversationActivity.this).isGroupAgentEnable()) {
                                                                                                   return;
                                                                                                 }
                                                                                                 if (conversation == null) {
                                                                                                   return;
                                                                                                 }
                                                                                                 // The adapter and the quick operation view are each
                                                                                                 // checked for null, so only the parts that already
                                                                                                 // exist are refreshed.
                                                                                                 if (messageAdapter != null) {
                                                                                                   messageAdapter.notifyDataSetChanged();
                                                                                                 }
                                                                                                 if (quickOperationView != null) {
                                                                                                   // The divider is set again before refresh so the
                                                                                                   // quick operation view redraws with the current
                                                                                                   // divider view.
                                                                                                   quickOperationView.setViewDividerOperateDivider(getDividerView(ConversationActivity.this));
                                                                                                   quickOperationView.refresh(conversation.getConversation_id());
                                                                                                 }
                                                                                               }
                                                                                             };

  /**
   * Static package-level accessors like this one let other classes in this package read private
   * state or call private methods of a given instance.
   */
  static List getAppPanelDotViews(ConversationActivity activity) {
    return activity.appPanelDotViews;
  }

  static ConversationService getChatHelper(ConversationActivity activity) {
    return activity.chatHelper;
  }

  static void invokeProcessMessage(ConversationActivity activity, ConversationMessage message) {
    activity.processMessage(message);
  }

  static String invokeHandleSelectedDateStr(ConversationActivity activity, String text) {
    return activity.handleSelectedDateStr(text);
  }

  // For search results, loads the messages around the found one; otherwise the latest page.
  private List<ConversationMessage> loadMessages() {
    // A search result opens at the found message, so the view is not at the bottom and the list
    // starts from the match's sort id.
    if (conversation.isSearchResult()) {
      isAtBottom = false;
      List result = new ArrayList<ConversationMessage>();
      List<ConversationMessage> following = ChatDatabase.getInstance(this)
          .queryMessagesFrom(conversation.getConversation_id(), currentUserId, conversation.getLast_msg_row_local_sort_id());
      // Up to 5 earlier messages are prepended only when fewer than 5 follow the match. For
      // example, with 3 following messages the list can hold up to 8, and previousMessageCount
      // records how many were prepended. When 5 or more follow, previousMessageCount is left
      // unchanged.
      if (following != null && following.size() < 5) {
        List previous = ChatDatabase.getInstance(this)
            .queryMessagesBefore(conversation.getConversation_id(), currentUserId, conversation.getLast_msg_row_local_sort_id(), 5);
        if (previous != null) {
          // The earlier messages are sorted by their natural order before being added ahead of the
          // following ones, so the list reads in order.
          Collections.sort(previous);
          result.addAll(previous);
          previousMessageCount = previous.size();
        }
      }
      if (following != null && following.size() > 0) {
        result.addAll(following);
      }
      return result;
    }
    // Without a search, only the latest 10 messages are loaded.
    List<ConversationMessage> messages = ChatDatabase.getInstance(this).queryLatestMessages(conversation.getConversation_id(), currentUserId, 10);
    if (messages != null) {
      int position = listPosition;
      // A positive listPosition is reduced by the number of messages loaded. For example, 25 with
      // 10 loaded gives 15, and 5 with 10 loaded gives -5. Zero or negative values are left as
      // they are.
      if (position > 0) {
        listPosition = position - messages.size();
      }
    }
    return messages;
  }

  // Pins the message directly, or asks first when the pinned limit is reached.
  private void handleTopMessage(ConversationMessage message, boolean top, boolean overLimit, TopMessageInfo info) {
    if (!overLimit) {
      TopMessageManager.getInstance().setTopMessage(false, top, info);
      return;
    }
    MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)
        .setMessage(getString(com.welbefen.kit.R.string.mx_message_top_over_limit))
        .setNegativeButton(getString(com.welbefen.kit.R.string.mx_dialog_cancel), (di, which) -> dismissDialog2(di, which))
        .setPositiveButton(getString(com.welbefen.kit.R.string.mx_message_top_force),
            (di, which) -> forceTopMessage(message, top, di, which));
    builder.create();
    // Made non-cancelable so back or an outside tap cannot close it. The user has to choose cancel
    // or force.
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Only plugin messages with the rich_message key get a full-screen view built and cached, keyed
   * by the message id as a string. Null and all other messages are ignored.
   */
  private void cacheRichMessageView(ConversationMessage message, int index) {
    if (message == null) {
      return;
    }
    if ("plugin_message".equals(message.getMessage_type())
        && TextUtils.equals(message.getPluginKey(), "rich_message")) {
      int messageId = message.getMessage_id();
      String pluginData = message.getPluginData();
      MXChatAllScreenView view = new MXChatAllScreenView(this, pluginData, messageId, message, index);
      ChatCacheManager.getInstance().put(String.valueOf(messageId), view);
    }
  }

  private void sendVideoFile(String filePath) {
    Uri uri = Uri.fromFile(new File(filePath));
    if (uri != null) {
      // This flag is set as soon as the URI exists, before the path is resolved, so it stays true
      // even if sending then fails.
      filesPicked = true;
      String path;
      // The file path is resolved by URI kind: document URIs by their authority, then content
      // URIs, then file URIs. Every branch that cannot resolve a path leaves it null, which ends
      // in the read-failure toast.
      if (DocumentsContract.isDocumentUri(this, uri)) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
          // Document ids here have the form "volume:relative/path". Only the primary volume is
          // mapped. For example, "primary:DCIM/a.mp4" becomes the SD card folder plus
          // "/DCIM/a.mp4".
          String[] parts = DocumentsContract.getDocumentId(uri).split(":");
          if ("primary".equalsIgnoreCase(parts[0])) {
            path = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + parts[1];
          } else {
            path = null;
          }
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
          String documentId = DocumentsContract.getDocumentId(uri);
          // The document id is parsed as a long and appended to the public downloads URI. A
          // non-numeric id throws NumberFormatException here.
          path = getFilePathFromUri(this,
              ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)),
              null, null);
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
          // The part after the colon is used as the video row's _id in a query on external video
          // media.
          String[] selectionArgs = new String[1];
          String[] parts = DocumentsContract.getDocumentId(uri).split(":");
          Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          selectionArgs[0] = parts[1];
          path = getFilePathFromUri(this, contentUri, "_id=?", selectionArgs);
        } else {
          path = null;
        }
      } else if ("content".equalsIgnoreCase(uri.getScheme())) {
        path = getFilePathFromUri(this, uri, null, null);
      } else if ("file".equalsIgnoreCase(uri.getScheme())) {
        path = uri.getPath();
      } else {
        path = null;
      }
      // The size check comes before any message is built. Any non-zero result from
      // checkAttachementSize is treated as oversize, and the toast shows the upload limit.
      if (path != null && !"".equals(path) && WBSysUtils.checkAttachementSize(this, path) != 0) {
        Object[] formatArgs = new Object[1];
        int uploadFileMaxSize = WBSysUtils.uploadFileMaxSize();
        String oversizeText = getResources().getString(com.welbefen.kit.R.string.mx_attachement_oversize);
        formatArgs[0] = uploadFileMaxSize;
        WBSysUtils.toast(this, String.format(oversizeText, formatArgs), 0, true);
        return;
      }
      // A null or empty path produces the read-failure toast instead of a message.
      if (path != null && !"".equals(path)) {
        ConversationMessage message = createMediaMessage(path, null);
        // If no message could be created, the method returns without a toast.
        if (message == null) {
          return;
        }
        // The message is prepared first and then handed off for asynchronous processing with the
        // same path.
        prepareMessage(message, false);
        processMessageAsync(message, path, null);
      } else {
        WBSysUtils.toast(this, getString(com.welbefen.kit.R.string.mx_toast_video_read_fail_can_not_send), 0);
      }
    }
  }

  /**
   * Recognition needs the voice file on disk. The expected local name is <voice
   * dir>/<file_id>.amr.
   */
  private void convertVoiceToText(ConversationMessage message) {
    File file = new File(StoragePaths.getVoiceDir() + File.separator + message.getFile_id() + ".amr");
    // If the file is missing and the send state is not 2, only the download starts. Recognition
    // does not run in this call.
    if (!file.exists() && message.getMessageSendState() != 2) {
      downloadAudio(message);
    } else {
      // Prefers the local .amr file. When it is missing, the first upload file is used, so the
      // message must then have at least one upload file.
      File voiceFile = !file.exists() ? ((UploadFile) message.getUploadFiles().get(0)).getFile() : file;
      // Each call replaces voicePlayer with a new recognizer, and only the latest one stays
      // referenced.
      voicePlayer = new SpeechRecognizeHandler(voiceFile.getAbsolutePath(), this) {
        @Override
        public void onRecognized(String words, boolean finished) {
          // Any non-empty text marks the conversion done (state 2). Empty text with finished set
          // marks failure (state -1), shows a toast and stores the failure text as the words.
          // Empty text before finishing is ignored.
          if (!TextUtils.isEmpty(words)) {
            message.setVoiceConvertWords(words);
            message.setVoiceConvertState(2);
            messageAdapter.notifyDataSetChanged();
          } else if (finished) {
            Context context = ConversationActivity.this;
            int failedText = com.welbefen.kit.R.string.mx_voice_convert_words_failed;
            WBSysUtils.toast(context, context.getString(failedText), 0);
            message.setVoiceConvertWords(getResources().getString(failedText));
            message.setVoiceConvertState(-1);
            messageAdapter.notifyDataSetChanged();
          }
        }
      };
    }
  }

  static boolean isEditing(ConversationActivity activity) {
    return activity.editing;
  }

  static Object getLock(ConversationActivity activity) {
    return activity.lock;
  }

  static void invokeSendMessage(ConversationActivity activity, ConversationMessage message) {
    activity.sendMessage(message);
  }

  static void invokeResetPendingSend(ConversationActivity activity) {
    activity.resetPendingSend();
  }

}
