package com.welbefen.kit.internal.im;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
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
import unnamed.ViewUpdateManager;
import unnamed.VoiceRecorder;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CardMessageParser;
import unnamed.CloudDocHelper;
import unnamed.FileTransferTask;
import unnamed.FileUtils2;
import unnamed.ImageThumbUtils;
import unnamed.VideoFfmpegUtils;
import android.content.SharedPreferences;
import android.text.Html;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.mdocs.CloudDocLinkHelper;
import unnamed.ActionSheetDialog;
import unnamed.MessageCollectionApi;
import unnamed.MessageContentFactory;
import unnamed.EmojiService;
import unnamed.DateUtils2;
import unnamed.MessageCache;
import unnamed.HttpLogger;
import unnamed.GroupAvatarRefreshCoordinator;
import unnamed.PreferenceHelper;
import unnamed.EmojiUtils;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.stream.Collectors;
import unnamed.XToast;
import unnamed.TextLinkSpan;
import unnamed.MXUrlUtils;
import android.database.Cursor;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import java.util.Calendar;
import unnamed.ConversationUtils;
import unnamed.DownloadProxy;
import unnamed.DateRange;
import unnamed.ConfigManager;
import unnamed.DateFormatUtils;
import unnamed.BacklogApi;
import unnamed.ConversationMessageHelper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import androidx.viewpager.widget.ViewPager;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.contact.GraphGroupConversationActivity;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.plugin.web.MXWebActivity;
import unnamed.AppPanelAdapter;
import io.reactivex.schedulers.Schedulers;
import unnamed.CacheEngine;
import unnamed.ContactService;
import unnamed.MessageJsonConverter;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import java.util.Comparator;
import unnamed.WorkingStateManager;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.plugin.android.dev.MXDevToolsActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import unnamed.ChatMessageUtils;
import unnamed.SpanJsonUtils;
import unnamed.StringUtils2;
import android.os.Environment;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import unnamed.FileDownloader3;
import unnamed.MessageGraphCache;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.agenda.MXCreateScheduleActivity;
import com.welbefen.kit.api.bean.MXCurrentUser;
import java.io.FileNotFoundException;
import unnamed.KeyboardStateDetector;
import unnamed.TextViewUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.dialog.MXConversationForwardBottomDialog;
import com.welbefen.kit.plugin.web.model.MXPerson;
import com.welbefen.kit.utils.ThemeUtils;
import com.mx.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import unnamed.MessageStateCache;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import android.graphics.drawable.GradientDrawable;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import unnamed.DownloadTask;
import unnamed.FileDownloader;
import unnamed.DownloadListener;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import android.content.res.TypedArray;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import unnamed.MessageReadStore;
import unnamed.RevokeSyncHelper;
import unnamed.SecretMessageTimer;
import android.content.res.Configuration;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.AbsListView;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.ui.MXStatusBarUtils;
import android.Manifest;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import unnamed.ConversationEventBus;
import unnamed.MessageDispatcher3;
import unnamed.TopMessageCallback;
import org.greenrobot.eventbus.EventBus;
import android.text.InputType;
import android.text.Selection;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import unnamed.ConversationSynchronizer;
import unnamed.TakeResult;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.emoji.MXEmojiDetailActivity;
import com.welbefen.kit.internal.im.util.ConversationMessageHandlerType;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import android.widget.AdapterView;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import unnamed.UploadChunker;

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
        ConversationActivity.accessSaveInputDraft(ConversationActivity.this, pendingText.toString());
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
                                                                                                   intent.putExtra("person_id", ((ContactPeople) getContactList(ConversationActivity.this).get(0)).getPerson_id());
                                                                                                   startActivity(intent);
                                                                                                 } else {
                                                                                                   Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                                                                                                   intent.putExtra("setting_vip_peoples", (Serializable) contactList2);
                                                                                                   intent.putExtra("setting_org_conversation", conversation);
                                                                                                   // Opened for a result so that changes made in
                                                                                                   // settings come back under REQUEST_CODE_SETTING.
                                                                                                   startActivityForResult(intent, REQUEST_CODE_SETTING);
                                                                                                 }
                                                                                               }
                                                                                             };

  private Map<String, Timer>                          timers                                 = new HashMap<String, Timer>();
  private final String                                conversationKey                        = "ConversationActivity";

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
  private boolean                                     emojiMode                              = false;
  private int                                         panelState                             = 1;
  protected ImageButton                               emojiButton3;
  protected ImageButton                               emojiButton4;
  private ImageButton                                 plusButton                             = null;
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
                                                                                                   quickOperationView.setViewDividerOperateDivider(getAttachPanelAnchor(ConversationActivity.this));
                                                                                                   quickOperationView.updateUpComingView(conversation.getConversation_id());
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
    activity.insertAndSendMessageNow(message);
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
          .queryMessagesFromSortId(conversation.getConversation_id(), currentUserId, conversation.getLast_msg_row_local_sort_id());
      // Up to 5 earlier messages are prepended only when fewer than 5 follow the match. For
      // example, with 3 following messages the list can hold up to 8, and previousMessageCount
      // records how many were prepended. When 5 or more follow, previousMessageCount is left
      // unchanged.
      if (following != null && following.size() < 5) {
        List previous = ChatDatabase.getInstance(this)
            .queryOlderMessages(conversation.getConversation_id(), currentUserId, conversation.getLast_msg_row_local_sort_id(), 5);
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
    List<ConversationMessage> messages = ChatDatabase.getInstance(this).queryConversationMessages(conversation.getConversation_id(), currentUserId, 10);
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
      TopMessageManager.getInstance().notifyView(false, top, info);
      return;
    }
    MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)
        .setMessage(getString(com.welbefen.kit.R.string.mx_message_top_over_limit))
        .setNegativeButton(getString(com.welbefen.kit.R.string.mx_dialog_cancel), (di, which) -> ignoreDialogClick(di, which))
        .setPositiveButton(getString(com.welbefen.kit.R.string.mx_message_top_force),
            (di, which) -> confirmSetTop(message, top, di, which));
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
      MessageCache.getInstance().put(String.valueOf(messageId), view);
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
          path = getDataColumn(this,
              ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)),
              null, null);
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
          // The part after the colon is used as the video row's _id in a query on external video
          // media.
          String[] selectionArgs = new String[1];
          String[] parts = DocumentsContract.getDocumentId(uri).split(":");
          Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          selectionArgs[0] = parts[1];
          path = getDataColumn(this, contentUri, "_id=?", selectionArgs);
        } else {
          path = null;
        }
      } else if ("content".equalsIgnoreCase(uri.getScheme())) {
        path = getDataColumn(this, uri, null, null);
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
        WBSysUtils.toast(this, String.format(oversizeText, formatArgs), Toast.LENGTH_SHORT, true);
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
        persistMessage(message, false);
        processMessageAsync(message, path, null);
      } else {
        WBSysUtils.toast(this, getString(com.welbefen.kit.R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);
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
      File voiceFile = !file.exists() ? message.getUploadFiles().get(0).getFile() : file;
      // Each call replaces voicePlayer with a new recognizer, and only the latest one stays
      // referenced.
      voicePlayer = new SpeechRecognizeHandler(voiceFile.getAbsolutePath(), this) {
        @Override
        public void onTextResult(String words, boolean finished) {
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
            WBSysUtils.toast(context, context.getString(failedText), Toast.LENGTH_SHORT);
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

    private Dialog recordHintDialog;
    private VoiceRecorder voiceRecorder;
    private ImageView recordHintAnimView;
    private View recordHintAnimArea;
    private View recordHintCancelArea;
    private View recordHintShortArea;
    private boolean isRecordHintShown;
    private TextView recordHintText;
    protected ConversationEditText messageEditText;

    private void showVoiceRecordHint() {
        // The flag stops a second hint dialog from being created while one is already showing.
        if (isRecordHintShown) {
            return;
        }
        isRecordHintShown = true;

        recordHintDialog = new Dialog(this, R.style.mx_like_toast_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.mx_voice_rcd_hint_window, null);
        recordHintAnimView = (ImageView) layout.findViewById(R.id.voice_rcd_hint_anim);
        recordHintAnimArea = layout.findViewById(R.id.voice_rcd_hint_anim_area);
        recordHintCancelArea = layout.findViewById(R.id.voice_rcd_hint_cancel_area);
        recordHintShortArea = layout.findViewById(R.id.voice_rcd_hint_short_area);
        recordHintText = (TextView) layout.findViewById(R.id.voice_rcd_hint_text);
        recordHintDialog.setContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        recordHintDialog.setOnDismissListener(dismissListener);

        Window window = recordHintDialog.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;

        this.sendButton.setText(R.string.mx_conversation_record_btn_pressed);

        Vibrator vibrator = (Vibrator)  getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is no delay, then 80 ms of vibration; -1 means the pattern is not repeated.
        vibrator.vibrate(new  long[]{0,80}, -1);

        // Recording starts before the dialog is shown, so no audio is lost while the window
        // appears.
        voiceRecorder.startRecording("", this.conversationKey2);
        recordHintDialog.show();
    }

    // 添加消息并触发发送
    private void addMessageAndSend(ConversationMessage message, boolean isDraft, final boolean isForward, final boolean shouldScroll) {
        // Every change to messageList happens under this lock, so concurrent inserts can't
        // interleave with the placeholder swap.
        synchronized (lock) {
            // In descending order the newest message goes to the head and no placeholder is kept.
            if (descendingOrder) {
                messageList.add(0, message);
            } else {
                // In ascending order the list always ends with a placeholder from
                // createRemoteMessage, and new messages go in just before it. An empty list
                // becomes [message, placeholder].
                if (messageList.size() == 0) {
                    messageList.add(message);
                    messageList.add(this.createRemoteMessage());
                } else if (messageList.size() == 2) {
                    messageList.remove(1);
                    messageList.add(message);
                    messageList.add(this.createRemoteMessage());
                } else {
                    messageList.add(messageList.size() - 1, message);
                }
            }

            // The refresh is posted rather than run here, so it runs after the lock is released
            // and may see later inserts too.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (messageAdapter != null) {
                        refreshMessageList();
                        if (isDescendingOrder(ConversationActivity.this)) {
                            scrollListToTopFromActivity(ConversationActivity.this, 0L);
                            messageListView.setSelection(0);
                        } else {
                            if (shouldScroll) {
                                ConversationActivity.scrollListToBottom(ConversationActivity.this, 0L);
                                messageListView.setSelection(messageList2.size());
                            }
                        }
                    }
                }
            });

            // Only forwarded messages and draft-backed messages are queued here. A message with
            // both flags false is added to the list but not sent by this method.
            if (isForward) {
                ConversationMessageSender.getInstance().queueForwardSend((Context) ConversationActivity.this,
                        ConversationActivity.this.conversation, message, this.sendCallback);
            } else {
                // The input box is cleared before queueing so the draft text isn't sent twice.
                if (isDraft) {
                    inputEditText.setText("");
                    ConversationMessageSender.getInstance().queueDraftSend((Context) ConversationActivity.this,
                            ConversationActivity.this.conversation, message, this.sendCallback);
                }
            }
        }
    }

    private void downloadLinkFile(final ConversationMessage conversationMessage, final FileTransferTask uploadFileInfo, final int position, final AtomicInteger count) {

        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(this, conversationMessage);
        final int messageId = cardMessageBody.getId();

        String realType = cardMessageBody.getRealContentType();
        if (!TextUtils.equals(realType, "plugin")) {
            return;
        }
        String pluginContent = cardMessageBody.getPluginContent().getPluginContent();

        JSONObject pluginJson = JSON.parseObject(pluginContent);
        if (pluginJson == null) {
            return;
        }
        // Only plugin cards whose key is "link_file" trigger a fetch of the real download URL.
        String key = pluginJson.getString("key");
        JSONObject contents = pluginJson.getJSONObject("contents");
        String downloadUrl = contents.getString("download_url");
        if (!TextUtils.equals("link_file", key)) {
            return;
        }
        new ConversationService().fetchByUrl(this, downloadUrl, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if (data == null) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) data;
                final String linkDownloadUrl = jsonObject.getString("url");
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                int userId = conversationMessage.getCurrent_user_id();
                String searchId = String.valueOf(messageId);
                ChatFileWrap chatFileWrap = ChatDatabase.getInstance(getContext()).getChatFileRecord(userId, messageId);
                // The URL is registered under "<userId>_<messageId>" (user 12, message 345 gives
                // "12_345"), even when no local file record exists.
                MXChatFileOperationHelper.getInstance().addChatFileLinkDownloadUrl(userId + "_" + searchId, linkDownloadUrl);
                // The upload continues only when a local file record exists and its latest message
                // is present and not revoked.
                if (chatFileWrap != null) {
                    chatFileWrap.setDownload_url(linkDownloadUrl);
                    int messageLocalId = chatFileWrap.getMessage_id();
                    chatFileWrap.getCard_id();
                    ConversationMessage message = ChatDatabase.getInstance(getContext()).getLatestMessage(String.valueOf(messageLocalId), userId);
                    if (message == null) {
                        return;
                    }
                    if (TextUtils.equals(message.getMessage_type(), "revoked_message")) {
                        return;
                    }
                    chatFileWrap.setMessage(message);
                    CardMessageBody card = CardMessageParser.getInstance().parse(getContext(), message);
                    chatFileWrap.setCardBody(card);
                    callDownloadConversationFile(ConversationActivity.this, chatFileWrap, uploadFileInfo, position, count);
                }
            }
        });

    }

    private void showDocumentPicker() {
        CharSequence[] items = {
                getString(R.string.mx_conversation_select_local_doc),
                getString(R.string.mx_conversation_select_cloud_doc)
        };
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 picks local files, item 1 opens the cloud document app; other values do
                // nothing.
                switch (which) {
                    case 0:
                        if (FileUtils2.canPickFiles(ConversationActivity.this)) {
                            FilePickerActivity.startPicker(ConversationActivity.this, true, 15);
                        }
                        break;
                    case 1:
                        String appId = CloudDocHelper.getInstance().getFilePickAppId();
                        AppcenterUtils.getAPPVsrsionCode(ConversationActivity.this, appId);
                        String selectPath = CloudDocHelper.getInstance().getFileSelectPath();
                        String url = "launchApp://" + appId + selectPath;
                        NativeOperation nativeOperation = new NativeOperation();
                        if (!conversation.isDraft()) {
                            nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                            if (conversation.isMultiUser()) {
                                nativeOperation.getExtParamMap().put("is_multi", "true");
                            } else if (!conversation.isOCUConversation()) {
                                int userId = -1;
                                // Only the first id of a comma list is examined. With "12,34" and
                                // current user 12, no user_id is sent.
                                String ids = conversation.getInterlocutor_user_ids();
                                if (ids.contains(",")) {
                                    String[] idArray = ids.split(",");
                                    if (idArray.length > 0) {
                                        if (!TextUtils.equals(idArray[0], String.valueOf(conversation.getCurrent_user_id()))) {
                                            userId = Integer.parseInt(idArray[0]);
                                        }

                                    }

                                } else {
                                    userId = Integer.parseInt(ids);
                                }
                                // If userId stays -1, user_id is left out but is_multi is still
                                // "false".
                                if (userId > 0) {
                                    nativeOperation.getExtParamMap().put("user_id", String.valueOf(userId));
                                }
                                nativeOperation.getExtParamMap().put("is_multi", "false");
                            }
                        } else {
                            // Draft conversations expect a single numeric id here. A comma list
                            // would make parseInt throw.
                            int userId = Integer.parseInt(conversation.getInterlocutor_user_ids());
                            nativeOperation.getExtParamMap().put("user_id", String.valueOf(userId));
                            nativeOperation.getExtParamMap().put("is_multi", "false");
                        }
                        // 以页面样式  打开
                        nativeOperation.getExtParamMap().put("mxLayout", "0");
                        nativeOperation.getExtParamMap().put("OpenMode", "page");
                        nativeOperation.construct(url);
                        nativeOperation.setScenarioId(ConversationActivity.accessGetConversationType(ConversationActivity.this));
                        nativeOperation.getExtParamMap().put("open_action", "cloud_file_send_to_chat");
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, nativeOperation, url, null, false);
                        break;
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * These static helpers give other classes in the package access to private members of a given
     * activity.
     */
    static MXLoadingDialog getLoadingDialog(ConversationActivity activity) {
        return activity.loadingDialog;
    }

    static View getRecordHintAnimArea(ConversationActivity activity) {
        return activity.recordHintAnimArea;
    }

    static void stopAudioPlaybackOf(ConversationActivity activity) {
        activity.stopAudioPlayback();
    }

    static void insertAtMentionOf(ConversationActivity activity, int userId) {
        activity.insertAtMention(userId);
    }

    private void runOcuMenuAction(ConversationOcuMenu conversationOcuMenu) {
        loadingContainer.setVisibility(View.VISIBLE);
        getChatHelper().getConversationEvents(conversation.getConversation_id(), conversationOcuMenu.getId(), new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                // The container is hidden on both outcomes before the base callback runs, so it
                // never stays visible after the request ends.
                getMessageContainer(ConversationActivity.this).setVisibility(View.GONE);
                super.failure(error);
            }

            @Override
            public void success(Object o) {
                getMessageContainer(ConversationActivity.this).setVisibility(View.GONE);
                super.success(o);
            }
        });
    }

    // 插入消息并立刻触发发送
    private void insertMessageAndSend(ConversationMessage message, final boolean isImage) {
        synchronized (lock) {
            // Same placement rules as addMessageAndSend: head in descending order, otherwise just
            // before the trailing placeholder.
            if (descendingOrder) {
                messageList.add(0, message);
            } else {
                if (messageList.size() == 0) {
                    messageList.add(message);
                    messageList.add(this.createRemoteMessage());
                } else if (messageList.size() == 2) {
                    messageList.remove(1);
                    messageList.add(message);
                    messageList.add(this.createRemoteMessage());
                } else {
                    messageList.add(messageList.size() - 1, message);
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Unlike addMessageAndSend, this always marks the list as at bottom and always
                    // scrolls, with no adapter null check.
                    ConversationActivity.this.isAtBottom = true;
                    refreshMessageList();
                    if (isDescendingOrder(ConversationActivity.this)) {
                        scrollListToTopFromActivity(ConversationActivity.this, 0L);
                        messageListView.setSelection(0);
                    } else {
                        ConversationActivity.scrollListToBottom(ConversationActivity.this, 0L);
                        messageListView.setSelection(messageList2.size());
                    }
                }
            });

            // Images are sent at once. Videos only get their uploads prepared. Other message types
            // are only inserted.
            if (isImage) {
                ConversationMessageSender.getInstance().sendImageMessage((Context) ConversationActivity.this,
                        ConversationActivity.this.conversation, message);
            } else {
                if ("video".equals(message.getMessage_type())) {
                    ConversationMessageSender.getInstance().prepareUploads(message);
                }
            }

        }
    }

    private void clearDraft() {
        this.actionPanel.setVisibility(View.GONE);
        this.draftTextView.setText("");
        // Clearing the reply id and pending message stops a later send from treating the message
        // as a reply.
        this.replyMessageId = 0;
        this.pendingMessage = null;
        this.isReply = false;
        this.draftDirty = false;
        this.conversation.setDraftText("");
        // The update time is stamped in milliseconds before the conversation is written back, and
        // the settings are then marked dirty.
        this.conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
        ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);
        ChatSettings.getInstance().markDirty();
    }

    private void setupCustomHeader() {
        MXConversation mxConversation = ChatService.getInstance().convertMXConversation(this, this.conversation);
        customHeaderContainer = (RelativeLayout) findViewById(R.id.mx_custom_chat_header_container);
        ChatManager.OnHeaderDisplayListener onHeaderDisplayListener = MXUIEngine.getInstance().getChatManager().getOnHeaderDisplayListener();
        // With no listener, or a listener that returns null, the container stays hidden.
        if (onHeaderDisplayListener != null) {
            View customHeaderView = onHeaderDisplayListener.getView(mxConversation);
            if (customHeaderView == null) {
                return;
            }
            customHeaderContainer.addView(customHeaderView);
            customHeaderContainer.setVisibility(View.VISIBLE);
        }
    }

    static LinearLayout getHeaderLayout(ConversationActivity activity) {
        return activity.headerLayout;
    }

    static boolean isMessagesLoading(ConversationActivity activity) {
        return activity.isLoadingMessages;
    }

    static void sendFilesMessageOf(ConversationActivity activity, ConversationMessage message) {
        activity.sendFilesMessage(message);
    }

    static void checkDownloadAllowedOf(ConversationActivity activity, ConversationMessage message) {
        activity.checkDownloadAllowed(message);
    }

    /**
     * Each selected index falls into exactly one branch: checkedStates means image, expandedStates
     * means video, anything else is a plain file. Both state arrays are indexed by the position in
     * selectedPaths.
     */
    private void handlePickedFiles(FilePickerParcelObject selectedFileObject) {
        if (selectedFileObject == null || selectedFileObject.selectedCount <= 0) {
            return;
        }
        boolean[] checkedStates = selectedFileObject.checkedStates;
        boolean[] selectedStates = selectedFileObject.expandedStates;
        List<String> selectedPaths = selectedFileObject.selectedPaths;
        List<String> displayNames = selectedFileObject.displayNames;
        List<String> fileSizes = selectedFileObject.fileExtensions;
        List<String> fileTypes = selectedFileObject.excludedPaths;

        for (int i = 0; i < selectedPaths.size(); i++) {
            if (checkedStates[i]) {
                filesPicked = true;
                if (ChatMessageUtils.checkSendRule(ConversationActivity.this, "image")) {
                    String path = selectedPaths.get(i);
                    if (path != null) {
                        // Any nonzero size result rejects an image. The file branch below accepts
                        // negative results too.
                        if (WBSysUtils.checkAttachementSize(ConversationActivity.this, path) != 0) {
                            WBSysUtils.toast(ConversationActivity.this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                        } else {
                            String thumb = WBSysUtils.createImThumbnail(path);
                            GifInfo gifInfo = FileUtils2.getGifInfo(path);
                            // The upload name is the current time in milliseconds plus ".gif" or
                            // ".jpg", so two images picked in the same millisecond get the same
                            // name.
                            ConversationMessage messageItem = ChatMessageUtils.createImageMessage(ConversationActivity.this, ConversationActivity.this.conversation, path, System.currentTimeMillis() + (gifInfo.isGif ? ".gif" : ".jpg"));
                            messageItem.setOriginal_image(true);// 标记为原图
                            messageItem.setThumbnail_url("file://" + thumb);
                            messageItem.setOpen_preview_url("file://" + thumb);
                            messageItem.setDownload_url("file://" + path); // 放入发送地址

                            messageItem.setLocalThumbnail(thumb);
                            messageItem.setLocalOriginal(path);

                            // 以下代码用于解析图片的尺寸
                            List<UploadFile> imageFileList = messageItem.getUploadFiles();
                            if (imageFileList != null && !imageFileList.isEmpty()) {
                                UploadFile imageFile = imageFileList.get(0);
                                imageFile.setImageUris("file://" + path);
                                if (!gifInfo.isGif) {
                                    ImageThumbUtils.ThumbnailResult thumbResult =
                                            ImageThumbUtils.generateThumbnails(
                                                    this, path);
                                    if (thumbResult != null
                                            && !TextUtils.isEmpty(thumbResult.thumb200Path)
                                            && !TextUtils.isEmpty(thumbResult.thumb1280Path)) {
                                        imageFile.setImageThumbnailUris(
                                                "file://" + thumbResult.thumb200Path
                                                        + ","
                                                        + "file://" + thumbResult.thumb1280Path);
                                    }
                                }
                                ParseUtil.getImageSize(this, "file://" + path, imageFile);
                            }
                            // A GIF goes out as an emoji_message whose body is the Emoji JSON
                            // holding the local path, width and height.
                            if (gifInfo.isGif) {
                                messageItem.setMessage_type("emoji_message");
                                Emoji emoji = new Emoji();
                                emoji.setPath(messageItem.getLocalOriginal());
                                emoji.setWidth(gifInfo.width);
                                emoji.setHeight(gifInfo.height);
                                messageItem.setBody_text(JSON.toJSONString(emoji));
                            }
                            checkDownloadAllowed(messageItem);
                        }
                    }
                }
                // Image entries stop here, so an entry flagged as both image and video is treated
                // only as an image.
                continue;
            }
            // is a video
            if (selectedStates[i]) {
                filesPicked = true;
                if (ChatMessageUtils.checkSendRule(ConversationActivity.this, "video")) {
                    String path = selectedPaths.get(i);
                    String coverPath = null;
                    Bitmap coverBitmap = null;
                    if (path != null && !"".equals(path)) {
                        if (WBSysUtils.checkAttachementSize(ConversationActivity.this, path) != 0) {
                            WBSysUtils.toast(ConversationActivity.this,
                                    String.format(getResources().getString(R.string.mx_attachement_oversize),
                                            WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                            // An oversized video skips to the next entry instead of stopping the
                            // loop.
                            continue;
                        }
                        try {
                            // 用原生获取视频缩略图
                            coverBitmap = ThumbnailUtils.createVideoThumbnail(
                                    path, MediaStore.Video.Thumbnails.MINI_KIND);
                        } catch (Throwable e) {// 可能包含 RuntimeException
                            MXLog.log("tus", "ConversationActivity#handlePickerFiles" +
                                    " ThumbnailUtils failed path={} e={}", path, e.getMessage());
                        }
                        // 尝试另一种方式抽帧：
                        if (coverBitmap == null) {
                            coverBitmap = VideoFfmpegUtils.extractCoverFrame(path);
                        }
                    }
                    // This also covers a null or empty path, because no cover is attempted for it.
                    if (coverBitmap == null) {
                        WBSysUtils.toast(ConversationActivity.this,
                                getString(R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);
                    } else {
                        coverPath = saveBitmapThumbnail(coverBitmap);
                        ConversationMessage messageItem = createMediaMessage(path, coverPath);
                        if (messageItem == null) {
                            // Returning here ends the whole loop, so any entries after this video
                            // are not handled.
                            return;
                        }
                        // The message is shown and sent first. Processing with the saved cover
                        // then runs asynchronously.
                        persistMessage(messageItem, false);
                        processMessageAsync(messageItem, path, coverPath);
                    }
                }
            } else {
                filesPicked = true;
                String path = selectedPaths.get(i);
                // These two reads give null when the lists are missing or shorter than the path
                // list.
                String fileName = displayNames != null && displayNames.size() > i ? displayNames.get(i) : null;
                String fileExtension = fileSizes != null && fileSizes.size() > i ? fileSizes.get(i) : null;
                String fileSourceType = ChatMessageUtils.getAudioOrFileType(fileName, fileExtension);
                if (ChatMessageUtils.checkSendRule(ConversationActivity.this, fileSourceType)) {
                    // Only a positive size result rejects the file; zero and negative results both
                    // go on to be sent.
                    if (WBSysUtils.checkAttachementSize(ConversationActivity.this, path) <= 0) {
                        if (WBSysUtils.checkAttachementSize(ConversationActivity.this, path) < 0) {
                            String fileExtensions = fileSizes.get(i);
                            String excludedPath = fileTypes.get(i);
                        }
                        if (ChatMessageUtils.isSecrecyScene(conversation)) {
                            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                                // A missing identity ends the loop here as well, dropping the
                                // remaining entries.
                                return;
                            }
                            String userName = userAccount.getCurrentIdentity().getName();
                            String fileNameNew = displayNames.get(i);

                            // The body has the form
                            // {"key":"cloud_doc","data":{"file_name":…,"creator_name":…,"is_secrecy":true}}.
                            JSONObject jsonText = new JSONObject();
                            JSONObject jsonContent = new JSONObject();
                            jsonContent.put("file_name", fileNameNew);
                            jsonContent.put("creator_name", userName);
                            jsonContent.put("is_secrecy", true);
                            jsonText.put("key", "cloud_doc");
                            jsonText.put("data", jsonContent);
                            ConversationMessage message = createTextMessage(jsonText.toJSONString(), "");
                            if (!TextUtils.isEmpty(path)) {
                                List<UploadFile> files = new ArrayList<UploadFile>();
                                File file = new File(path);
                                // 生成UploadFile
                                UploadFile uf = new UploadFile(file.getName(), file);
                                if (!TextUtils.isEmpty(fileNameNew)) {
                                    // The display name replaces the on-disk file name, and it also
                                    // drives the content type set below.
                                    uf.setFileName(fileNameNew);
                                }
                                files.add(uf);
                                message.setName(fileNameNew);
                                message.setSize(file.length());
                                message.setUploadFiles(files);
                                // The upload list must be set before it is converted to JSON.
                                message.convertUploadFilesJson();
                                message.setDownload_url("file://" + path);
                                message.setContent_type(FileUtils2.getContentType(fileNameNew));
                            }
                            checkDownloadAllowed(message);
                        } else {
                            ConversationMessage messageItem = createMessage(path, displayNames.get(i));
                            checkDownloadAllowed(messageItem);
                        }
                    } else {
                        WBSysUtils.toast(ConversationActivity.this,
                                String.format(getResources().getString(R.string.mx_attachement_oversize),
                                        WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                    }
                }
            }
        }
    }
    private boolean isVoiceTouchActive;
    private DialogInterface.OnDismissListener dismissListener;
    private ClearDraftTask clearDraftTask;
    private TextView noticeText;
    private List<ImageView> indicatorImages;
    private MXThemeTitleBarButton titleBarButton;
    protected ImageButton menuButton;
    private boolean isReply;
    private DraftSaveTask draftSaveTask;
    private boolean backfromListActivity;
    // Upcoming items changed in the cache: the message list redraws their marks.
    final ChatCacheManager.CacheListener dataCallback = () -> runOnUiThread(() -> messageAdapter.notifyDataSetChanged());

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
                        activity.refreshMessages();
                    }
                }

                @Override
                public void success(Object o) {
                    ConversationActivity activity = ConversationActivity.this;
                    if (activity.canLoadMore) {
                        activity.refreshMessages();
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
            smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
            emojiMode = false;
            panelState = 1;
            // Input that is not blank after trimming shows the send button in place of the attach
            // button. Blank input hides send, and shows attach unless input is limited.
            if (!inputEditText.getText().toString().trim().equals("") && inputEditText.getText().toString().trim() != "") {
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                textPanel.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                voiceRecordButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                attachButton.setVisibility(isReplyConversation() ? View.GONE : View.VISIBLE);
            }
            // Only a zero delay runs the keyboard, panel and scroll steps. Any other value only
            // resets the buttons and emoji state set above.
            if (delay == 0) {
                if (!conversation.isOCUConversation()) {
                    audioModeTipView.setVisibility(isReplyConversation() ? View.GONE : View.VISIBLE);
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
                        if (isDescendingOrder(ConversationActivity.this)) {
                            scrollListToTopFromActivity(ConversationActivity.this, 0L);
                            messageListView.setSelection(0);
                        } else {
                            ConversationActivity.scrollListToBottom(ConversationActivity.this, 0L);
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
                        MXKit.getInstance().callBackCountDurationEvent(mContext, "mx_im_send", args, DateUtils2.secondsDiffBoxed(currentTime, getLastActionTime(ConversationActivity.this)));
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
                                getChatHelper(ConversationActivity.this).updateMessageSendState(mContext, finalNewMsg);
                                ConversationMessageSender.FileProgressListener emojiListener = getSendCallback(ConversationActivity.this);
                                emojiListener.onMessageSendFail(error);
                            }

                            @Override
                            public void success(Object o) {
                                // Only a WrappedEmoji result carries a uuid. Any other result
                                // leaves the message unsent and its state unchanged.
                                if (o instanceof WrappedEmoji) {
                                    finalNewMsg.setEmojiUuid(((WrappedEmoji) o).mEmoji.getUuid());
                                    ConversationMessageSender.getInstance().sendInBackground(mContext, conversation, finalNewMsg, getSendCallback(ConversationActivity.this));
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
                                getChatHelper(ConversationActivity.this).updateMessageSendState(mContext, finalNewMsg);
                                ConversationMessageSender.FileProgressListener emojiListener = getSendCallback(ConversationActivity.this);
                                emojiListener.onMessageSendFail(error);
                            }

                            @Override
                            public void success(Object o) {
                                if (o instanceof WrappedEmoji) {
                                    finalNewMsg.setEmojiUuid(((WrappedEmoji) o).mEmoji.getUuid());
                                    ConversationMessageSender.getInstance().sendInBackground(mContext, conversation, finalNewMsg, getSendCallback(ConversationActivity.this));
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
        activity.showTranslateDialog(message);
    }

    static void callClearDraft(ConversationActivity activity) {
        activity.clearDraft();
    }

    private boolean isReadOnlyConversation() {
        return ChatMessageUtils.isBaseConversation(conversation);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    private void saveSendState(Boolean success) {
        SharedPreferences spRef = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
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

            getChatHelper().createSecretConversation(this, conversation.getInterlocutor_user_ids(), new WBViewCallBack(this) {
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
        activity.deleteMessage(message, activity.currentUserId);
    }

    static void callRefreshInputBar(ConversationActivity activity, int delay) {
        activity.refreshInputBar(delay);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void openMdoc(String preformattedUrl) {
        CloudDocLinkHelper.resolveCloudDocLinks(this,
                preformattedUrl,
                new InputTextCallback(this),
                new ChatLoadingListener(this));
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
                persistMessage(message, false);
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
        activity.hidePanels();
    }

    static void callRefreshTitleBar(ConversationActivity activity) {
        activity.initTitleBar();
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
                attachButton.setVisibility(isReplyConversation() ? View.GONE : View.VISIBLE);
            }
        }
        // Prompt text naming the author and content of the replied message
        String plainText = EmojiUtils.toDisplayText(MessageContentFactory.getInstance().getPlainText(this, message));
        String plainAuthor = chatPerson.getName();
        String text = String.format(getString(R.string.mx_message_footer_ask_reply), plainAuthor, plainText);
        draftTextView.setText(Html.fromHtml(text));
        // The task runs on the Timer's own background thread after 300 ms, not on the UI thread.
        new Timer().schedule(new ShowKeyboardTask(this), 300L);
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
        activity.restoreInputState();
    }

    static void callInsertInputText(ConversationActivity activity, String text) {
        activity.showEmojiPopup(text);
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
        persistMessage(message, true);
    }

    static boolean isBackFromListActivity(ConversationActivity activity) {
        return activity.backfromListActivity;
    }

    static LinearLayout getAttachPanel(ConversationActivity activity) {
        return activity.attachPanel;
    }

    static List callGetDisplayedMessages(ConversationActivity activity) {
        return activity.messageList2;
    }

    private final String tag = "ConversationActivity";

    private boolean active;

    private ImageView iconView;

    // Static accessors used by inner and anonymous classes.
    static void accessRefreshChatView(ConversationActivity activity) {
        activity.refreshMessageListOnUi();
    }

    /**
     * Runs at most once for each time footerShown is set, and only for group conversations.
     */
    private void loadMemberListAsync() {
        if (footerShown && conversation != null && conversation.isMultiUser()) {
            // The flag is cleared before the avatar check, so a group whose avatar is not missing
            // still uses up the flag.
            footerShown = false;
            boolean contactListAvatarMissing = GroupAvatarRefreshCoordinator.isAvatarMissing(conversation);
            if (!contactListAvatarMissing) {
                return;
            }
            ThreadPoolManager.getGlobalThreadPool().execute(() -> clearUnreadStatus());
        }
    }

    /**
     * gifInfo must be non-null because it is dereferenced without a check; only a null filePath
     * returns early.
     */
    private void sendPickedImage(String filePath, String previewPath, String streamUrl, boolean firstFrame, GifInfo gifInfo) {
        if (filePath == null) {
            return;
        }
        List<UploadFile> uploadFiles;
        // Any nonzero result from the size check rejects the file, and the toast shows the
        // configured maximum size.
        if (WBSysUtils.checkAttachementSize(ConversationActivity.this, filePath) != 0) {
            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
            return;
        }
        // The media name is the current time in milliseconds plus ".gif" or ".jpg", taken from
        // gifInfo.isGif.
        String mediaUrl = System.currentTimeMillis() + (gifInfo.isGif ? ".gif" : ".jpg");
        ConversationMessage uploadingMessage = ChatMessageUtils.createImageMessage(ConversationActivity.this, conversation, filePath, mediaUrl);
        uploadingMessage.setThumbnail_url("file://" + filePath);
        uploadingMessage.setOpen_preview_url("file://" + filePath);
        // Only first-frame or GIF images point the download URL at the local file; other images
        // get no download URL here.
        if (firstFrame || gifInfo.isGif) {
            uploadingMessage.setDownload_url("file://" + filePath);
        }
        uploadingMessage.setLocalThumbnail(previewPath);
        uploadingMessage.setLocalOriginal(streamUrl);
        // Evaluates to true exactly when firstFrame or isGif is true, the same condition as the
        // download URL above.
        uploadingMessage.setOriginal_image(!firstFrame && !gifInfo.isGif ? false : true);
        uploadFiles = uploadingMessage.getUploadFiles();
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            UploadFile uoloadFile = uploadFiles.get(0);
            uoloadFile.setImageUris("file://" + streamUrl);
            if (!gifInfo.isGif) {
                ImageThumbUtils.ThumbnailResult thumbResult = ImageThumbUtils.generateThumbnails(ConversationActivity.this, streamUrl);
                if (thumbResult != null && !TextUtils.isEmpty(thumbResult.thumb200Path) && !TextUtils.isEmpty(thumbResult.thumb1280Path)) {
                    uoloadFile.setImageThumbnailUris("file://" + thumbResult.thumb200Path + "," + "file://" + thumbResult.thumb1280Path);
                }
            }
            ParseUtil.getImageSize(ConversationActivity.this, "file://" + streamUrl, uoloadFile);
        }
        // A GIF becomes an emoji_message only when the sticker feature is on. Its body is the
        // Emoji JSON with width, height and local original path.
        if (MXFeatureEngine.getInstance(this).checkFeatureEnable("sticker") && gifInfo.isGif) {
            uploadingMessage.setMessage_type("emoji_message");
            Emoji emoji = new Emoji();
            emoji.setWidth(gifInfo.width);
            emoji.setHeight(gifInfo.height);
            emoji.setPath(uploadingMessage.getLocalOriginal());
            uploadingMessage.setBody_text(JSON.toJSONString(emoji));
        }
        checkDownloadAllowed(uploadingMessage);
    }

    /**
     * Both the success and failure callbacks increment uploadCount and complete the task, so each
     * load counts once whatever the outcome.
     */
    private void loadNormalImage(ConversationMessage emojiMessage, final FileTransferTask transferTask, int previewThumb, final AtomicInteger uploadCount) {
        final String url = MXUrlUtils.resolveUrl(emojiMessage.getOpen_preview_url());
        Glide.with(ConversationActivity.this).asDrawable().listener(new LoggerRequestListener<>("NormalImage")).apply(ImageLoader.downloadOptions).load(ImageLoader.checkModel(url)).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable draw, @Nullable Transition<? super Drawable> transition) {
                // The URLs fall back in a chain: an empty preview URL uses the thumbnail URL, an
                // invalid local thumbnail uses that URL, and an invalid local original uses the
                // thumbnail choice.
                String imgUrl = url == null || url.isEmpty() ? emojiMessage.getThumbnail_url() : url;
                String thumbUrl;
                if (FileUtils2.isPathValid(emojiMessage.getLocalThumbnail())) {
                    thumbUrl = emojiMessage.getLocalThumbnail();
                } else {
                    thumbUrl = imgUrl;
                }
                String downloadUrl;
                if (FileUtils2.isPathValid(emojiMessage.getLocalOriginal())) {
                    downloadUrl = emojiMessage.getLocalOriginal();
                } else {
                    downloadUrl = thumbUrl;
                }
                FileUtils2.cacheImageFile(ConversationActivity.this, url, downloadUrl);
                uploadCount.incrementAndGet();
                transferTask.complete();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable draw) {
                uploadCount.incrementAndGet();
                transferTask.complete();
            }
        });
    }

    /**
     * The reply draft text holds a message id. It must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void restoreReplyDraft(String replyDraftId){
        if(!TextUtils.isEmpty(conversation.getReplyDraftText())){
            replyMessageId=Integer.parseInt(conversation.getReplyDraftText());
            // replyMessageId is set before this lookup, so it stays set even when the message or
            // its sender is not found and no footer is shown.
            ConversationMessage conversationMessage=ChatDatabase.getInstance(this).getLatestMessage(conversation.getReplyDraftText(),currentUserId);
            if(conversationMessage==null){
                return;
            }
            pendingMessage=conversationMessage;
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, conversationMessage.getSender_id());
            if (person == null) { return; }
            // The footer is posted to the UI thread, so this method may be called from a worker
            // thread.
            runOnUiThread(() -> showReplyFooter(replyDraftId,conversationMessage,person));
        }
    }

    static boolean isDescendingOrder(ConversationActivity activity) {
        return activity.descendingOrder;
    }

    static List getContactList(ConversationActivity activity) {
        return activity.contactList;
    }

    static void accessResetInputState(ConversationActivity activity) {
        activity.dismissPopupWindow();
    }

    static boolean accessIsSpecialMessage(ConversationActivity activity, ConversationMessage message) {
        return activity.isSpecialMessage(message);
    }

    /**
     * panelState 1 means the smile icon is already shown; the guard skips reloading the drawable.
     */
    private void showSmileIcon() {
        if(panelState==1){
            return;
        }
        panelState=1;
        Drawable smileDrawable  = getResources().getDrawable(R.drawable.mx_input_smile_grey);
        smileButton.setBackground(smileDrawable);
    }
    private void showCloudSaveToast(String message, boolean isGroup, String fileId) {
        XToast.makeWithMessageType(this,message, 1).setFlagIconRes(R.drawable.mx_toast_success_flag_icon).setButtonText(getString(R.string.mx_conversation_save_cloud_move)).setButtonColor(MXThemeSkinPreferenceUtil.getThemeColor(this)).setOnClickListener(new XToast.OnClickListener() {

            @Override
            public void onClick2(XToast toast) {
                String url = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/main/directory_list";
                NativeOperation operation = new NativeOperation();
                operation.getExtParamMap().put("fileId", fileId);
                operation.construct(url);
                operation.setScenarioId(ConversationActivity.accessGetConversationType(ConversationActivity.this));
                UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, operation, url, null, false);
            }
        }).show();
    }
    /**
     * A user who is prohibited from posting only gets a toast; no reply state is changed.
     */
    private void replyToMessage(ConversationMessage conversationData, boolean mentionSender) {
        if(conversation.isMineProhibited()){
            WBSysUtils.toast(this,getString(R.string.mx_conversation_prohibited_post_message_hint),Toast.LENGTH_SHORT);
            return;
        }
        showActionPanel();

        replyMessageId = conversationData.getMessage_id();
        pendingMessage=conversationData;
        isReply = true;
        //把要回复的人员added @列表
        if(conversationData.getSender_id()!=0) {
            atMentionIds.put(conversationData.getSender_id(), conversationData.getSender_id());
        }

       CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, conversationData.getSender_id());
        // The reply id, pending message and mention are already recorded at this point, even if
        // the sender is not cached and the method returns.
        if (person == null) { return; }

        String messageText = EmojiUtils.normalizeText(MessageContentFactory.getInstance().getPlainText(this,conversationData));
        String title = String.format(getString(R.string.mx_message_footer_ask_reply), person.getName(), messageText);
        draftTextView.setText(Html.fromHtml(title));

        //"***回复您:大家好"
        //对方@ 我时
        if(mentionSender) {
            // The name stays empty unless this is a group and the sender is someone other than the
            // current user. Message 7 is sent either way.
            String name = "";
            if (conversation.isMultiUser() && person.getPersonID() != currentUserId) {
                name ="@"+person.getName()+getString(R.string.mx_conversation_person_at_me);

            }
            Message message = uiHandler2.obtainMessage(7, name);
            uiHandler2.sendMessage(message);

        }
        // Showing the keyboard waits 300 ms. The task runs on the Timer's own thread, not the UI
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, 0);
            }
        }, 300);

    }


    private void hidePanels(){
        if (emojiContainer != null && emojiContainer.getVisibility() ==View.VISIBLE) {
            emojiContainer.setVisibility(View.GONE);
            if(!conversation.isMineProhibited()){
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
            }
            panelState=1;
            bottomLayout.setVisibility(View.VISIBLE);
            emojiPanel.setVisibility(View.GONE);
            showSmileIcon();
        }
        if(emojiController!=null){
            emojiController.dismiss();
        }

        // The keyboard is left alone while isRefreshing is true.
        if (this.inputEditText != null && !this.isRefreshing) {
            WBSysUtils.hideSoftInput(this.inputEditText.getContext(), this.inputEditText);
        }
        if(quickOperationView!=null){
            quickOperationView.setAttachShow(false);
            quickOperationView.setSmileShow(false);
            quickOperationView.setViewDividerOperateDivider(attachPanelAnchor);
            quickOperationView.updateVisibility();
        }
    }

    static String getCachedKey(ConversationActivity activity) {
        return activity.cachedKey;
    }

    static int getPageIndex(ConversationActivity activity) {
        return activity.pageIndex;
    }

    static ConversationMessage accessGetMessageForSpan(ConversationActivity activity, TextLinkSpan span) {
        return activity.buildCloudFileMessage(span);
    }

    static void accessHandleText(ConversationActivity activity, String text) {
        activity.openMdoc(text);
    }

    /**
     * With more than one image, each call counts one finished download. When the count reaches
     * imageTotal, dissolvePending is cleared and imageTotal resets to 0. For example, with
     * imageTotal 3, the third call clears them.
     */
    private void reloadWhenReady(WeakReference<ConversationActivity> activityRef){
        if (imageTotal > 1) {
            downloadCounter.incrementAndGet();
            if (downloadCounter.get() == imageTotal) {
                activityRef.get().dissolvePending = false;
                imageTotal = 0;
            }
            // The list reloads on every call, not only after the last image finishes.
            activityRef.get().loadMessageList();
        } else {
            activityRef.get().loadMessageList();
        }
    }

    static int getCurrentPage(ConversationActivity activity) {
        return activity.currentPage;
    }

    static void setLastActionTime(ConversationActivity activity, long time) {
        activity.lastActionTime = time;
    }

    static ConversationMessage accessCreateMessageFromPath(ConversationActivity activity, String path, Map map) {
        return activity.createMessageFromPath(path, map);
    }

    static void accessSelectImageFromAlbum(ConversationActivity activity) {
        activity.selectImageFromAlbum();
    }

    /**
     * With switchSetting true, the speaker setting is switched and the tip is shown. Otherwise the
     * stored setting is applied and the tip is shown only when the speaker is off.
     */
    private void toggleSpeaker(boolean switchSetting){
        boolean isTurnOnSpeaker = ChatController.getInstance().isSpeakerClosed(this, chatTitle);
        if (switchSetting) {
            audioHeadphoneTipLayout.setVisibility(View.VISIBLE);
            if (isTurnOnSpeaker) {
                ChatController.getInstance().turnOffSpeaker(this, chatTitle, false);
                MXUIEngine.getInstance().getChatManager().getOnSystemSettingAudioInCallModeListener().playVoiceMode(false);
                audioHeadphoneIcon.setVisibility(View.GONE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_on));
                playVoiceTipIcon.setImageResource(R.drawable.mx_icon_conversation_header_audio_mode_speaker);
            } else {
                ChatController.getInstance().turnOffSpeaker(this, chatTitle, true);
                MXUIEngine.getInstance().getChatManager().getOnSystemSettingAudioInCallModeListener().playVoiceMode(true);
                audioHeadphoneIcon.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_off));
                playVoiceTipIcon.setImageResource(R.drawable.mx_icon_heaphone_header);
            }
        } else {
            AudioMediaManager.getInstance().setPlayVoiceMode(this, isTurnOnSpeaker);
            if (isTurnOnSpeaker) {
                audioHeadphoneTipLayout.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.mx_conversation_message_speaker_off));
            } else {
                audioHeadphoneTipLayout.setVisibility(View.GONE);
            }
        }
        // The tip layout is hidden after 3 seconds (3 * 1000 ms). The 1000 ms tick does nothing.
        CountDownTimer timer = new CountDownTimer(3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                ConversationActivity.getAudioHeadphoneTipLayout(ConversationActivity.this).setVisibility(View.GONE);
            }
        };
        timer.start();
    }

    private void sendTextMessage(final String text){
        // A null map is passed, so the text becomes a message with no extra attributes.
        sendMessageLocked(createMessageFromPath(text, null));
    }

    static boolean isGraphVisible(ConversationActivity activity) {
        return activity.graphVisible;
    }

    static void setPendingMessage2(ConversationActivity activity, ConversationMessage message) {
        activity.pendingMessage2 = message;
    }

    static void accessUpdatePosition(ConversationActivity activity, int position, boolean flag) {
        activity.setForwardMode(flag, position);
    }

    static int accessGetConversationType(ConversationActivity activity) {
        return activity.getConversationType();
    }

    /**
     * Counts special messages between the two positions, both ends included, in either order. For
     * example, (7, 3) skips 3 and takes 5 entries, covering positions 3 to 7.
     */
    private int countVisibleMessages(int first, int second){
        int max = Math.max(first, second);
        int min = Math.min(first, second);
        // Positions past the end of messageList2 are simply not counted, because skip and limit
        // stop at the list's size.
        List<ConversationMessage> filterList = messageList2.stream().skip(min).limit(max - min + 1).filter(message -> isSpecialMessage(message)).collect(Collectors.toList());
        return filterList == null ? 0 : filterList.size();
    }

    /**
     * Emits the messages that canForwardMessage rejects. Null entries are ignored.
     */
    private void emitFilteredMessages(List messages, ObservableEmitter emitter) throws Exception {
        MXMail.setMailAppUnable(this, true);
        List<ConversationMessage> forwardList = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            ConversationMessage message = (ConversationMessage) messages.get(i);
            if (message != null && !canForwardMessage(message)) {
                forwardList.add(message);
            }
        }
        // Exactly one onNext, an empty list when nothing matches, is always followed by
        // onComplete.
        if (!forwardList.isEmpty()) {
            emitter.onNext(forwardList);
        } else {
            emitter.onNext(new ArrayList<ConversationMessage>());
        }
        emitter.onComplete();
    }

    /**
     * Rebuilds contactList from the comma-separated interlocutor ids. Ids with no cached person
     * are skipped. With no ids, contactList stays null.
     */
    private void loadMembers() {
        hasUnreadMarker = false;
        if (contactList != null) {
            contactList.clear();
            contactList = null;
        }
        String ids = conversation.getInterlocutor_user_ids();
        if (ids != null && !"".equals(ids)) {
            contactList = new ArrayList<ContactPeople>();
            String[] personIdArray = ids.split(",");
            for (int i = 0; i < personIdArray.length; i++) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, personIdArray[i]);
                if (cachePerson != null) {
                    ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                    int personId = cachePerson.getPersonID();
                    // hasUnreadMarker becomes true only in a group that lists the current user
                    // among its members.
                    if (conversation.isMultiUser()) {
                        if (personId == currentUserId) {
                            hasUnreadMarker = true;
                        }
                    }
                    contactPeople.setPerson_id(personId);
                    contactPeople.setPerson_name(cachePerson.getName());
                    contactPeople.setLogin_name(cachePerson.getLogin_name());
                    contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    contactPeople.setPinyin(cachePerson.getPinyin());
                    contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                    contactPeople.setRole_code(cachePerson.getRole_code());
                    contactList.add(contactPeople);
                    // Members with role code 5 are also added to adminList. adminList is not
                    // cleared in this method.
                    if (contactPeople.getRole_code() == 5) {
                        adminList.add(contactPeople);
                    }
                }
            }
        }
        // contactList2 is cleared and refilled from vip_ids, and it is assumed to be non-null when
        // vip ids exist.
        if (contactList2 != null) {
            contactList2.clear();
        }
        String vipIds = conversation.getVip_ids();
        if (vipIds != null && !"".equals(vipIds)) {
            String[] vids = vipIds.split(",");
            for (int i = 0; i < vids.length; i++) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, vids[i]);
                if (cachePerson != null) {
                    ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                    contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    contactPeople.setPerson_id(cachePerson.getPersonID());
                    contactPeople.setPerson_name(cachePerson.getName());
                    contactPeople.setPinyin(cachePerson.getPinyin());
                    contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
                    contactPeople.setLogin_name(cachePerson.getLogin_name());
                    contactList2.add(contactPeople);
                }
            }
        }
    }

    private boolean canShareMessage(ConversationMessage message){
        return ChatMessageUtils.canForwardMessage(this, message);
    }

    static boolean isActive(ConversationActivity activity) {
        return activity.active;
    }

    static void setChatHelper2(ConversationActivity activity, ScreenShotListenManager helper) {
        activity.chatHelper2 = helper;
    }

    static void accessHandleTimestamp(ConversationActivity activity, long time) {
        activity.scrollToBottomDelayed(time);
    }

    static void accessProcessMessage(ConversationActivity activity, ConversationMessage message) {
        activity.appendSingleMessage(message);
    }

    /**
     * Sorts in descending order of index. For example, option 2 and item 5 gives 3, so the higher
     * index comes first.
     */
    private static int compareByIndex(OptionsItemBean option, OptionsItemBean item) {
        return item.index - option.index;
    }
    private Button noticeButton;
    private int pageSize;

    /**
     * Collects selected messages for saving or downloading. When the title equals the "save to
     * local" string, only file messages count and images are skipped. Otherwise image messages are
     * always queued, and file messages are queued only when canDownloadFile returns false. Each
     * early exit first calls resetPendingSend if canLoadMore is set.
     */
    void downloadSelectedMessages(List<ConversationMessage> list, String title) {
        boolean shouldSaveImage = getString(R.string.mx_multi_choice_more_save_to_local).equals(title);
        List<ConversationMessage> downloadList = new ArrayList<>();
        List<ConversationMessage> fileList = new ArrayList<>();
        List<ConversationMessage> imageList = new ArrayList<>();
        for (ConversationMessage message : list) {
            if (ChatMessageUtils.isFileMessage(this, message, true, false)) {
                fileList.add(message);
                if (!ChatMessageUtils.canDownloadFile(this, message)) {
                    downloadList.add(message);
                }
            }
            if (!shouldSaveImage && ChatMessageUtils.isImageMessage(this, message)) {
                imageList.add(message);
                downloadList.add(message);
            }
        }
        if (shouldSaveImage) {
            if (fileList.size() == 0) {
                if (canLoadMore) {
                    resetPendingSend();
                }
                showWarningDialog(getString(R.string.mx_multi_choice_download_only_file));
                return;
            }
            if (downloadList.size() == 0) {
                if (canLoadMore) {
                    resetPendingSend();
                }
                WBSysUtils.toast(this, getString(R.string.mx_multi_choice_file_download_completed), Toast.LENGTH_LONG);
                return;
            }
        } else if (imageList.size() == 0) {
            if (canLoadMore) {
                resetPendingSend();
            }
            showWarningDialog(getString(R.string.mx_multi_choice_save_only_photo));
            return;
        }
        // Passing Runnable::run as the executor runs each submitted job synchronously on the
        // thread that hands it over. No extra thread is created here.
        FileTransferTask task = new FileTransferTask(Runnable::run, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object obj) {
                if (canLoadMore) {
                    refreshMessages();
                }
            }

            @Override
            public void mxError(Object obj) {
            }
        });
        // One counter is shared by every queued job and starts at 1, not 0. Each saveMessageFiles
        // call gets the same instance, so jobs see each other's updates.
        AtomicInteger count = new AtomicInteger(1);
        for (ConversationMessage message : downloadList) {
            task.add(() -> saveMessageFiles(message, task, downloadList, count));
        }
        task.start();
    }




    /**
     * The wake lock is created once and reused. PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen
     * off while the proximity sensor is covered. Wake locks are reference counted by default, so
     * every acquire() here needs a matching release().
     */
    private void acquireWakeLock() {

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ConversationActivity");
        }

        wakeLock.acquire();
    }

    /**
     * 强制刷新置顶消息的状态
     */
    private void updateCeilingMessages() {
        if (ceilingLayout == null || conversation == null)
            return;
        // Force-hide is cleared before the account check. The ceiling view is therefore unhidden
        // even when no current user is cached.
        ceilingLayout.setForceHide(false);
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        TopMessageInfo event = MXCacheManager.getInstance().getTopMessages(account.getAccount_id(), conversation.getConversation_id());
        TopMessageManager.getInstance().notifyView(false, false, event);
    }

    private void showEmojiPopup(String keyword) {
        List<Emoji> emojis = EmojiUtils.searchEmojis(getApplication(), keyword);
        // No popup is built when the search yields null or nothing.
        if (emojis == null || emojis.size() == 0) {
            return;
        }
        emojiController = new EmojiAutoPopupWindow(ConversationActivity.this);
        int height = getResources().getDimensionPixelOffset(R.dimen.mx_dp_80);
        emojiController.setHeight(height);
        int emojiWDefault = getResources().getDimensionPixelOffset(R.dimen.mx_dp_64);
        int padding = getResources().getDimensionPixelOffset(R.dimen.mx_dp_4);
        // Width depends on the match count. One or two emojis get exact tiles, with one padding
        // between two. Three or more get two and a half tiles plus two paddings. A fixed 20-unit
        // margin is added in every case. If the dimens resolve to 64, 4 and 20dp, that gives 84dp,
        // 152dp and 188dp.
        int width = 0;
        int size = emojis.size();
        if (size > 2) {
            width = (int) (emojiWDefault * 2.5 + padding * 2);
        } else {
            width = emojiWDefault * size;
            if (size > 1) {
                width += padding;
            }
        }
        width += getResources().getDimensionPixelOffset(R.dimen.mx_dp_20);
        emojiController.setWidth(width);
        EmojiAutoPopupWindow.AnchorParams params = new EmojiAutoPopupWindow.AnchorParams();
        params.emojis = emojis;
        params.anchor = sendButton;
        params.clickListener = view -> onEmojiSelected(view);
        emojiController.show(params);
    }

    @NonNull
    private View createTimeWheelView(String uri, ActionSheetDialog dialog) {
        View currentDateHourView = LayoutInflater.from(this).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView left = (WheelView) currentDateHourView.findViewById(R.id.mx_wv_left);
        final WheelView right = (WheelView) currentDateHourView.findViewById(R.id.mx_wv_right);
        final DateRange dateRange = getTimeRange();
        left.setItems(DateFormatUtils.getDayItems(this, dateRange), 0);
        right.setItems(DateFormatUtils.getHourItems(dateRange), 0);
        // Changing the day rebuilds the hour wheel for that day and tries to keep the same hour.
        // indexOf gives -1 when that hour is absent from the new list.
        left.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                List<String> minutes = DateFormatUtils.getHourItemsForDay(left, dateRange);
                int newIndex = minutes.indexOf(right.getSelectedItem());
                right.setItems(minutes, newIndex);
            }
        });
        TextView mTvOk = (TextView) currentDateHourView.findViewById(R.id.tv_ok);
        TextView mTvCancel = (TextView) currentDateHourView.findViewById(R.id.tv_cancel);
        TextView mTvNoRemind = (TextView) currentDateHourView.findViewById(R.id.tv_no_remind);
        mTvNoRemind.setVisibility(View.VISIBLE);

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts. WBViewCallBack is built with the
                // progress title and text.
                dialog.dismiss();
                String date = left.getSelectedItem();
                String hour = right.getSelectedItem();

                // The remind time comes from the selected day and hour. The stored timestamp below
                // is always the next whole hour from now.
                String remindTimeStr = String.valueOf(DateFormatUtils.toTimestamp(
                        ConversationActivity.invokeHandleSelectedDateStr(ConversationActivity.this, date + " " + hour)));

                // The current time plus one hour is taken, with minutes set to 0. Seconds and
                // milliseconds keep their current values, and the result is divided down to
                // seconds. For example, 14:37:12 gives 15:00:12.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCalendar = Calendar.getInstance();
                remindCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);
                long remindTime = remindCalendar.getTimeInMillis() / 1000;
                String timeStamp = String.valueOf(remindTime);

                BacklogApi backlogApi = new BacklogApi();
                WBViewCallBack callBack = new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress));
                backlogApi.addBacklog(uri, timeStamp, null, remindTimeStr, null, null, null, callBack);

            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mTvNoRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCalendar = Calendar.getInstance();
                remindCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);
                long remindTime = remindCalendar.getTimeInMillis() / 1000;
                String timeStamp = String.valueOf(remindTime);

                BacklogApi backlogApi = new BacklogApi();
                WBViewCallBack callBack = new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress));
                // Same next-hour timestamp as the OK button, but the remind time is null.
                backlogApi.addBacklog(uri, timeStamp, null, null, null, null, null, callBack);
            }
        });
        return currentDateHourView;
    }

    /**
     * With no file messages, the list is mailed straight away. Otherwise a dialog warns first, and
     * its wording depends on the forward-without-download config flag.
     */
    private void forwardFilesToMail(List messages, String tag, List files) throws Exception {
        if (!files.isEmpty()) {
            String content;
            boolean ignoreDownload = ConfigManager.getInstance().getBoolean("product_cfg_mail_file_forward_without_download");
            if (ignoreDownload) {
                content = getString(R.string.mx_conversation_file_to_mail_ignore_download);
            } else {
                content = getString(R.string.mx_conversation_file_to_mail_warning_content);
            }
            WBSysUtils.showSystemDialog(ConversationActivity.this, getString(R.string.mx_warning_dialog_title), content,
                    (dialog, which) -> removeAndForward(files, messages, tag, dialog, which), (dialog, which) -> ignoreDialogClick(dialog, which), false);
        } else {
            ConversationMessageHelper.getInstance().shareMessagesByMail(ConversationActivity.this, messages, tag);
        }
    }

    private void onEmojiSelected(View emojiView) {
        Object tag = emojiView.getTag();
        // Views whose tag is not an Emoji are ignored. After sending, the input is cleared and the
        // popup closed.
        if (tag instanceof Emoji) {
            sendEmojiMessage((Emoji) tag);
            inputEditText.setText(null);
            emojiController.dismiss();
        }
    }

    private ConversationMessage buildCloudFileMessage(TextLinkSpan textLinkSpan) {
        JSONObject jsonObject = new JSONObject();
        // Span fields map in a fixed way: prefix to fileId, suffix to driveId, link to fileName.
        jsonObject.put("fileId", textLinkSpan.getPrefix());
        jsonObject.put("driveId", textLinkSpan.getSuffix());
        jsonObject.put("fileName", textLinkSpan.getLink());
        return ChatMessageUtils.createCardMessage(this, conversation, jsonObject.toJSONString());
    }

    private void removeAndForward(List files, List messages, String tag, DialogInterface dialog, int which) {
        // Nothing is sent when every message is a file. Otherwise the files are removed from the
        // caller's messages list itself before mailing the rest.
        if (files.size() != messages.size()) {
            messages.removeAll(files);
            ConversationMessageHelper.getInstance().shareMessagesByMail(ConversationActivity.this, messages, tag);
        }
    }

    private void saveAndSendMessage(ConversationMessage message) {
        // The sort id is cleared before the row is inserted. The id returned by insertMessage then
        // becomes the message id.
        message.setLocalSortId(null);
        ChatDatabase database = ChatDatabase.getInstance(this);
        message.setId(database.insertMessage(message));
        database.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserId);

        if (message.getCreated_at() != null) {
            MXLog.log("mxdebug", "[ConversationActivity][beforeMessageSend](update_at) c time {} ", DateUtils2.formateSmartDate(this, Long.parseLong(message.getCreated_at())));
        }
        updateConversationState(database);
        ChatSettings.getInstance().markDirty();
        // The shared MessageCache and the local list both follow descendingOrder. Newest goes
        // first when descending and last otherwise, so both stay in the same order.
        if (descendingOrder) {
            MessageCache.getInstance().addFirst(message);
        } else {
            MessageCache.getInstance().addLast(message);
        }

        if (descendingOrder) {
            messageList.add(0,message);
        } else {
            // In ascending order the list ends with an entry from createRemoteMessage. When the
            // list is empty, the new message and a fresh trailing entry are added.
            if (messageList.size() == 0) {
                messageList.add(message);
                messageList.add(createRemoteMessage());
            } else if (messageList.size() == 2) {
                messageList.remove(1);
                messageList.add(message);
                messageList.add(createRemoteMessage());
            } else {
                // Inserting at size - 1 keeps the existing trailing entry last. With one element,
                // that puts the message at index 0, ahead of it.
                messageList.add(messageList.size() - 1, message);
            }
        }
        // The scroll is posted through runOnUiThread, so it reaches the main thread whichever
        // thread called this.
        runOnUiThread(() -> scrollToLatest());

    }

    /**
     * Only state 2 is changed: it becomes 3 and is written back. Any other state is left as is and
     * not persisted.
     */
    private void updateConversationState(ChatDatabase database) {
        if (conversation.getState() == 2) {
            conversation.setState(3);
            database.updateConversation(conversation);
        }
    }

    /**
     * Returns null for an empty path. Thumbnail sources are tried in order: ThumbnailUtils (any
     * Throwable is swallowed), then an ffmpeg cover frame, then thumbUrl if that file exists.
     */
    private ConversationMessage createMediaMessage(String filePath, String thumbUrl) {
        if (TextUtils.isEmpty(filePath))
            return null;
        String thumbPath = null;
        try {
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bm != null) {
                thumbPath = saveVideoThumbnail(bm);
            }
        } catch (Throwable ignore) {
        }
        if (TextUtils.isEmpty(thumbPath)) {
            Bitmap bm = VideoFfmpegUtils.extractCoverFrame(filePath);
            if (bm != null) {
                thumbPath = saveVideoThumbnail(bm);
            }
        }
        if (TextUtils.isEmpty(thumbPath) && !TextUtils.isEmpty(thumbUrl)) {
            String fallbackPath = thumbUrl.startsWith("file://") ? thumbUrl.substring(7) : thumbUrl;
            if (new File(fallbackPath).exists()) {
                thumbPath = fallbackPath;
            }
        }
        ConversationMessage message = ChatMessageUtils.createVideoMessage(this, conversation, filePath);

        message.setPreview_url(filePath);
        if (!TextUtils.isEmpty(thumbPath)) {
            message.setThumbnail_url("file://" + thumbPath);
            message.setLocalThumbnail(thumbPath);
        } else {
            message.setThumbnail_url("file://" + filePath);
            message.setLocalThumbnail(filePath);
        }
        message.setLocalOriginal(filePath);
        List<UploadFile> uploadFiles = message.getUploadFiles();
        // Only the first upload file gets the thumbnail uri. convertUploadFilesJson runs after
        // that uri is set.
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            UploadFile uploadFile = uploadFiles.get(0);
            if (!TextUtils.isEmpty(thumbPath)) {
                uploadFile.setImageThumbnailUris("file://" + thumbPath);
            }
            message.convertUploadFilesJson();
        }
        return message;
    }

    private void postMessageUpdate(ConversationMessage message, boolean refresh) {
        // Does nothing unless draftDirty is set. The update then runs on the UI thread.
        if (!draftDirty) return;

        runOnUiThread(() -> updateReplyPreview(message, refresh));
    }

    /**
     * Checks run in order. The send state must be 0 and the message forwardable. The mail config
     * flag then allows it without any local-file check.
     */
    private boolean canForwardMessage(ConversationMessage message) {
        if (message.getMessageSendState() != 0) {
            return false;
        }
        if (!isForwardable(message)) {
            return false;
        }
        boolean ignoreDownload = ConfigManager.getInstance().getBoolean("product_cfg_mail_file_forward_without_download");
        if (ignoreDownload) {
            return true;
        }
        if ("video".equals(message.getMessage_type())) {
            if (message.getLocalOriginal() != null) {
                return true;
            }
            String url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getDownload_url();
            DownloadProxy proxy = MXKit.getInstance().getProxy(this);
            if (proxy == null) return false;
            String shouldDownload = proxy.getProxyUrl(url);
            if (!TextUtils.isEmpty(shouldDownload) && shouldDownload.startsWith("file://") && !ignoreDownload) {
                return true;
            }
            return false;
        }

        if ("image".equals(message.getMessage_type())) {
            return StoragePaths.hasLocalImage(this, message);
        }

        if (ConversationUtils.isFileMessage(message)) {
            boolean local = false;
            String fileId = String.valueOf(message.getFile_id());
            String uri = FileUtils2.getLocalFilePath(this, message.getCurrent_user_id(), fileId, message.getDownload_url());
            if (!TextUtils.isEmpty(uri)) {
                local = true;
            }
            return (!TextUtils.isEmpty(message.getDownload_url()) && message.getDownload_url().startsWith("file://")) || local;
        }

        // Message types not listed above are always allowed once the first two checks pass.
        return true;
    }

    private ConversationMessage createMessageFromPath(String path, Map<Integer, Integer> indexMap) {
        ConversationMessage message = ChatMessageUtils.createTextMessage(this, conversation, path);
        // The string becomes the text body, and at-mention user ids are synced into the message
        // through indexMap.
        ChatMessageUtils.syncAtUserIds(this, path, message, indexMap);
        return message;
    }

    /**
     * Reads the "_data" column of the first row the content uri yields, or null.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Static accessors give code outside this class access to private fields and methods of a
     * given instance.
     */
    static Map getAtMentionIds(ConversationActivity activity) {
        return activity.atMentionIds;
    }

    static void setHasMore(ConversationActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
    }

    static void callHandleOptionsItem(ConversationActivity activity, DialogInterface dialog, OptionsItemBean bean,
            ConversationMessage message, int index) {
        activity.handleOptionsItem(dialog, bean, message, index);
    }

    static ConversationService callGetChatHelper(ConversationActivity activity) {
        return activity.getChatHelper();
    }

    static TextView getRightUnreadCountView(ConversationActivity activity) {
        return activity.rightUnreadCountView;
    }

    static void setFinishing(ConversationActivity activity, boolean finishing) {
        activity.finishing = finishing;
    }

    static void callToggleAttachPanel(ConversationActivity activity, View view) {
        activity.toggleAttachPanel(view);
    }

    static void callOpenAtPersonSelector(ConversationActivity activity) {
        activity.openAtPersonSelector();
    }

    static float getTouchY(ConversationActivity activity) {
        return activity.touchY;
    }

    static void setPageSize(ConversationActivity activity, int pageSize) {
        activity.pageSize = pageSize;
    }

    static void callUpdateNoticeState(ConversationActivity activity, JSONObject object) {
        activity.updateNoticeState(object);
    }

    static void callSendQuickReply(ConversationActivity activity, ConversationMessage message) {
        activity.sendQuickReply(message);
    }

    static ConversationMessageSender.FileProgressListener getSendCallback(ConversationActivity activity) {
        return activity.sendCallback;
    }

    static void setClearInputOnSend(ConversationActivity activity, boolean clearInputOnSend) {
        activity.clearInputOnSend = clearInputOnSend;
    }

    static void callSendEmojiMessage(ConversationActivity activity, Emoji emoji) {
        activity.sendEmojiMessage(emoji);
    }

    static void callShowDocumentPicker(ConversationActivity activity) {
        activity.showDocumentPicker();
    }

    static PermissionRequest getPermissionRequest(ConversationActivity activity) {
        return activity.permissionRequest;
    }

    static void setLoadingDialog(ConversationActivity activity, MXLoadingDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
    }

    static void callDownloadConversationFile(ConversationActivity activity, ChatFileWrap wrap, FileTransferTask task,
            int index, AtomicInteger counter) {
        activity.downloadConversationFile(wrap, task, index, counter);
    }

    static void callResendMessage3(ConversationActivity activity, ConversationMessage message) {
        activity.resendMessage(message);
    }
    private int unreadCount;
    private boolean inputPanelShown;

    /**
     * Query the read status of messages in the current conversation from the server.
     */
    private void queryMessageReadStatus() {
        // One-to-one conversations have no group receipts; currentPage is reset and no request is
        // made.
        if (!conversation.isMultiUser()) {
            currentPage = 0;
            return;
        }
        // Large conversations return here without resetting currentPage, unlike the other early
        // exits.
        if (conversation.isLarge_conv()) {
            return;
        }
        if (!ChatController.getInstance().multiConversationMessageReceiptEnable()) {
            currentPage = 0;
            return;
        }

        int serverTime = (Integer) MXAPI.readObj("SYNC_SERVER_TIME");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            // A message is queried only if all of these hold: it is not yet read by everyone, it
            // has a server id (non-zero), it is not a system message, and it is not expired. It
            // must also either be one whose status this user may query or be the user's own
            // message. 2592000 is 30 × 24 × 3600, thirty days when counted in seconds.
            if (!messageList.get(i).isGroupMessageAllRead() && messageList.get(i).getMessage_id() != 0
                    && !"system_message".equals(messageList.get(i).getMessage_type())
                    && !DateUtils2.isExpired(messageList.get(i).getCreated_at(), serverTime, 2592000)
                    && (ConversationMessageHelper.getInstance().isCreatorOrAdmin(conversation, conversation.getCurrent_user_id()) || currentUserId == messageList.get(i).getSender_id())) {
                ids.add(messageList.get(i).getMessage_id());
            }
        }
        // No eligible ids means no server call, and currentPage is reset.
        if (ids.size() == 0) {
            currentPage = 0;
            return;
        }

        ChatController.getInstance().queryMessageReadStatusOnServer(this, currentUserId, ids, false, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure, each requested id is added to this user's existing list as an entry
                // still marked loading.
                List<ConversationMessageReadInfo> conversationMessageReadInfoList = MessageReadMarker.getInstance().getMessageReadInfoMap().get(currentUserId);
                if (conversationMessageReadInfoList == null) {
                    conversationMessageReadInfoList = new ArrayList<>();
                }
                for (Integer id : ids) {
                    ConversationMessageReadInfo messageReadInfo = new ConversationMessageReadInfo();
                    messageReadInfo.setMessage_id(id);
                    messageReadInfo.setLoadingStatus(true);
                    conversationMessageReadInfoList.add(messageReadInfo);
                }
                HashMap<Integer, List<ConversationMessageReadInfo>> readInfoList = new HashMap<>();
                readInfoList.put(currentUserId, conversationMessageReadInfoList);
                // The map passed here holds only the currentUserId key, so entries under any other
                // key are not included in it.
                MessageReadMarker.getInstance().setMessageReadInfoMap(readInfoList);
                // A pending positive index is handed to the chat manager as the location message
                // id, then reset to 0 so it is used only once.
                if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                    MXUIEngine.getInstance().getChatManager().setLocationMessageId(String.valueOf(ConversationActivity.readSelectedIndex(ConversationActivity.this)));
                    ConversationActivity.setPendingGraphIndex(ConversationActivity.this, 0);
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // Same one-shot handoff as in failure(), followed by a redraw.
                if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                    MXUIEngine.getInstance().getChatManager().setLocationMessageId(String.valueOf(ConversationActivity.readSelectedIndex(ConversationActivity.this)));
                    ConversationActivity.setPendingGraphIndex(ConversationActivity.this, 0);
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Static accessors like this one let other classes in the package read or change private state
     * through an instance passed in.
     */
    static int getUnreadCount(ConversationActivity activity) {
        return activity.unreadCount;
    }

    static void setDraftSaving(ConversationActivity activity, boolean saving) {
        activity.isDraftSaving = saving;
    }

    static void applyPersonExtension(ConversationActivity activity, WBPersonExtension extension) {
        activity.showPersonExtension(extension);
    }

    static void refreshFooterStatus(ConversationActivity activity) {
        activity.showHeaderBar();
    }

    /**
     * Returns the JPEG path, or null on any failure. Once the bitmap is non-null and not recycled,
     * it is recycled on every path, so callers must not use it after this call.
     */
    private String saveVideoThumbnail(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File dir = new File(StoragePaths.getCacheDirectory());
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            return null;
        }
        File output = new File(dir, "mx_video_thumb_quick_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(output);
            // JPEG quality 85. If compress returns false, the method falls through to return null.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {
                return output.getAbsolutePath();
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Update button state in attachment panel during multiple message selection.
     *
     * @param showUp   Whether to show upward select button.
     * @param showDown Whether to show downward select button.
     */
    private void updateMultiChoiceButtons(boolean showUp, boolean showDown) {
        // Nothing is changed unless canLoadMore is set.
        if (!canLoadMore) return;
        // With no selection, both buttons are hidden whatever showUp and showDown ask for.
        if (messageAdapter.getForwardedMessages().isEmpty()) {
            if (chooseUpMoreView != null) {
                chooseUpMoreView.setVisibility(View.GONE);
            }
            if (chooseDownMoreView != null) {
                chooseDownMoreView.setVisibility(View.GONE);
            }
            return;
        }
        if (chooseUpMoreView != null) {
            chooseUpMoreView.setVisibility(showUp ? View.VISIBLE : View.GONE);
        }
        if (chooseDownMoreView != null) {
            chooseDownMoreView.setVisibility(showDown ? View.VISIBLE : View.GONE);
        }
        // If the last selected message is already the newest non-placeholder message in
        // messageList2, there is nothing below to select, so the downward button stays hidden.
        if (showDown) {
            ConversationMessage lastForwarded = messageAdapter.findLastForwardedMessage();
            ConversationMessage lastListMessage = null;
            for (int i = messageList2.size() - 1; i >= 0; i--) {
                ConversationMessage m = messageList2.get(i);
                if (m.getMessageMode() != ConversationMessage.Mode.PLACE_HOLDER) {
                    lastListMessage = m;
                    break;
                }
            }
            if (lastListMessage != null && lastForwarded != null && lastListMessage.getMessage_id() == lastForwarded.getMessage_id()) {
                chooseDownMoreView.setVisibility(View.GONE);
                return;
            }
        }
        if (!showUp && !showDown) return;
        int totalSelected = messageAdapter.getForwardedMessages().size();
        int firstForwardedPos = messageAdapter.findFirstForwardedIndex();
        if (showUp && chooseUpMoreView != null && firstForwardedPos >= 0) {
            int visibleFirstPos = messageListView.getFirstVisiblePosition();
            int distance = Math.abs(visibleFirstPos - firstForwardedPos);
            // Selection is capped at 100 messages. For example, with 40 selected, the first
            // selected row at position 120 and the first visible row at 50, the distance is 70; if
            // countVisibleMessages returns 5, then 40 + 70 - 5 = 105, which is over 100, so the
            // button is greyed out and disabled.
            if (totalSelected >= 100 || totalSelected + distance - countVisibleMessages(firstForwardedPos, visibleFirstPos) > 100) {
                chooseUpMoreText.setTextColor(getResources().getColor(R.color.gray_90));
                int maxSelection = 100;
                chooseUpMoreText.setText(String.format(getString(R.string.mx_message_multi_choose_max), maxSelection));
                chooseUpMoreView.setEnabled(false);
                chooseUpMoreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_down_grey, 0, 0, 0);
            } else {
                String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
                chooseUpMoreText.setTextColor(Color.parseColor(color));
                chooseUpMoreView.setEnabled(true);
                chooseUpMoreText.setText(getString(R.string.mx_message_multi_choose));
                // mutate() gives this drawable its own state, so the theme tint does not spread to
                // other drawables loaded from the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_choose_down).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
                chooseUpMoreText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            // This branch also runs when showUp is true but chooseUpMoreView is null or no first
            // selected index exists, so the guard below checks showDown again before touching the
            // downward button.
            int lastForwardedPos = messageAdapter.findLastForwardedIndex();
            if (!showDown || chooseDownMoreView == null || lastForwardedPos < 0) return;
            int visibleLastPos = messageListView.getLastVisiblePosition();
            int distance = Math.abs(visibleLastPos - lastForwardedPos);
            // Same 100-message cap as the upward case, measured from the last selected row to the
            // last visible row.
            if (totalSelected >= 100 || totalSelected + distance - countVisibleMessages(lastForwardedPos, visibleLastPos) > 100) {
                chooseDownMoreText.setTextColor(getResources().getColor(R.color.gray_90));
                chooseDownMoreView.setEnabled(false);
                int maxSelection = 100;
                chooseDownMoreText.setText(String.format(getString(R.string.mx_message_multi_choose_max), maxSelection));
                chooseDownMoreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_up_grey, 0, 0, 0);
            } else {
                String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
                chooseDownMoreText.setTextColor(Color.parseColor(color));
                chooseDownMoreView.setEnabled(true);
                chooseDownMoreText.setText(getString(R.string.mx_message_multi_choose));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_choose_up).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
                chooseDownMoreText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    private ConversationMessage createDraftMessage(String txt) {
        return ChatMessageUtils.createTextMessage(this, conversation, txt);
    }

    private void prepareDraftConversation(String txt) {
        MXLog.log("mxdebug", "[ConversationActivity][prepareDraftConversation]");
        WBViewCallBack handler = new WBViewCallBack(this) {

            @Override
            public void success(Object result) {
                MXLog.log("mxdebug", "[ConversationActivity][createNewConversation]success");
                // A null or MXError result is ignored; any other result is treated as the new
                // Conversation. Failure is only logged.
                if (result == null) {
                    return;
                }
                if (result instanceof MXError) {
                    return;
                }

                // createConversation stores no conversation created without a message: stored
                // here, as where else the server's conversation replaces a draft, it is listed.
                ChatDatabase.getInstance(ConversationActivity.this).syncConversation((Conversation) result, true);
                ConversationActivity.dispatchConversation(ConversationActivity.this, (Conversation) result);
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "[ConversationActivity][createNewConversation]failure");
            }

        };

        getChatHelper().createConversation(txt, handler);
    }

    static DraftSaveTask getTextChangeTask(ConversationActivity activity) {
        return activity.insertTextTask;
    }

    static void setChoosingStart(ConversationActivity activity, boolean selecting) {
        activity.filesPicked = selecting;
    }

    static void dispatchConversation(ConversationActivity activity, Conversation conversation) {
        activity.applyConversation(conversation);
    }

    static int[] getMultiChoiceIndices() {
        // Returns the same array each time, so a change made by one caller is seen by all.
        return AMPLITUDE_ICONS;
    }

    private void updateTopMessage(boolean forceRefresh, boolean showBar, TopMessageInfo info) {
        TopMessageManager.getInstance().notifyView(false, false, info);
        onChatStart();
    }

    /**
     * The adapter always ends up with a non-null interceptor: the listener's if it returns one,
     * otherwise a default instance.
     */
    private void initMessageInterceptor() {
        if (chatStateListener != null) {
            MXChatMessageInterceptor interceptor = chatStateListener.onInitMessageAdapter(this, buildChatConversation());
            if (interceptor != null) {
                messageAdapter.setMessageInterceptor(interceptor);
            } else {
                messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
            }
        } else {
            messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
        }
    }

    /**
     * Check if it's a system message, retract, etc.
     */
    private boolean isSpecialMessage(ConversationMessage message) {
        return message.getMessageMode() == ConversationMessage.Mode.SYSTEM
                || message.getMessageMode() == ConversationMessage.Mode.REVOKED
                || message.getMessageMode() == ConversationMessage.Mode.PLACE_HOLDER;
    }

    static ImageButton getAttachButton(ConversationActivity activity) {
        return activity.smileButton;
    }

    static void setChoosingEnd(ConversationActivity activity, boolean selecting) {
        activity.dissolvePending = selecting;
    }

    static void refreshMessageItem(ConversationActivity activity, ConversationMessage message, boolean scrollTo, boolean refreshItself) {
        activity.addMessageAndSendDefault(message, scrollTo, refreshItself);
    }

    private void initFooterViews() {
        // A BASIC OCU conversation gets no input footer; only the multi-choice views below are
        // looked up.
        if ((ocuInfo == null || ocuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC)) {
            emptyViewStub = (ViewStub) findViewById(R.id.conversation_footer_normal);
            // The footer views exist only after inflate(), so bindInputViews must come after it. A
            // ViewStub can be inflated only once, so this path must not run twice.
            emptyViewStub.inflate();
            bindInputViews();

            // in an OCU conversation without an owner record for this user, the input footer is hidden
            ConversationOCUOwner r = ChatDatabase.getInstance(this)
                    .queryOcuOwner(conversation.getOcu_id(), currentUserId);
            if (conversation.isOCUConversation() && r == null) {
                // After inflate(), ViewStub.setVisibility is applied to the inflated layout.
                emptyViewStub.setVisibility(View.GONE);
            }

            // advanced OCU with configured menus gets the OCU footer
            if (ocuInfo != null && ocuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED && ocuInfo.getOcuMenus() != null
                    && ocuInfo.getOcuMenus().size() > 0) {
                // Only ADVANCED OCU with a non-empty menu list gets the OCU footer.
                stubView = (ViewStub) findViewById(R.id.conversation_footer_ocu);
                initFooter();
            }
        }

        //for multi choice
        emptyStub = (ViewStub) findViewById(R.id.conversation_pop_multichoice);
        attachPanelAnchor = findViewById(R.id.view_divider_operate_divider);
    }

    private Set<Integer> findMentionedPersonIds(String msgBody, Set<Integer> allIds) {
        Set<Integer> found = new HashSet<>();
        for (Integer id : allIds) {
            CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, id);
            if (cp != null && !TextUtils.isEmpty(cp.getName())) {
                String marker = "@" + cp.getName() + "\u2005";
                if (msgBody.contains(marker)) {
                    found.add(id);
                }
            }
        }
        return found;
    }

    private void showMessageOptionsDialog(int[] position, final ConversationMessage message,
                                          Set<OptionsItemBean> customOptions, final int listPosition) {
        // Sort the options before showing them
        List<OptionsItemBean> options = getMessageOptions(message, customOptions)
                .stream()
                .sorted((a, b) -> compareByIndex(a, b))
                .collect(Collectors.toList());

        MessageLongClickOptionsDialog dialog = new MessageLongClickOptionsDialog(
                this, options.toArray(new OptionsItemBean[0]));

        dialog.setListener(new MessageLongClickOptionsDialog.OptionsClickListener() {
            @Override
            public void onItemClick(MessageLongClickOptionsDialog optionsDialog, OptionsItemBean item) {
                callHandleOptionsItem(ConversationActivity.this, optionsDialog, item, message, listPosition);
            }
        });

        // The second argument is true when the message was sent by the current user.
        dialog.showAt(position, message.getSender_id() == message.getCurrent_user_id());

        // Save dialog reference for secret chat scenarios
        if (conversation != null && conversation.isSecretChat()) {
            // The dialog is stored only for secret chats; otherwise the field keeps whatever it
            // held before.
            longClickOptionsDialog = dialog;
        }
    }

    private void onFooterClick(View kit) {
        clearDraft();
    }

    /**
     * Subclasses showing another message set override this so the conversation's draft is left
     * alone.
     */
    protected void refreshConversation2() {
        saveDraft();
    }

    protected void refreshExtraViews() {
        updateVipMessageButton();
    }

    private void saveDraft() {
        MXLog.log("mxdebug", "[ConversationActivity][saveDraft]");
        // The draft is empty when there is no conversation or input view; otherwise it is the
        // input text trimmed.
        String draft = conversation != null && inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())
                ? inputEditText.getText().toString().trim()
                : "";
        // When the user is prohibited from sending and the input is empty, the earlier draftInput
        // is kept as the draft.
        if (conversation.isMineProhibited() && TextUtils.isEmpty(draft) && !TextUtils.isEmpty(draftInput)) {
            draft = draftInput;
        }

        MXLog.log("mxdebug", "[ConversationActivity][saveDraft]draftConversation is {} and draft txt is {}", cachedConversation, draft);
        // Only a non-empty draft is written; an empty one leaves the stored draft of
        // cachedConversation untouched. Draft text and update_at (epoch milliseconds as a string)
        // are set before the database sync.
        if (cachedConversation != null && !TextUtils.isEmpty(draft)) {
            ChatDatabase database = ChatDatabase.getInstance(this);
            cachedConversation.setDraftText(draft);
            MXLog.log("mxdebug", "[ConversationActivity][saveDraft](update_at) c time {} ",
                    DateUtils2.formateSmartDate(this, System.currentTimeMillis()));
            cachedConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            database.syncConversation(cachedConversation, true);
            database.updateConversationDraft(cachedConversation);
            ChatSettings.getInstance().markDirty();
            MXLog.log("mxdebug", "[ConversationActivity][saveDraft]finish");
        }

        // This path writes conversation rather than cachedConversation, and saveDraft2 runs first.
        // draftDirty is not cleared here.
        if (draftDirty) {
            saveDraftText();
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            ChatDatabase database = ChatDatabase.getInstance(this);
            database.updateConversationDraft(conversation);
            ChatSettings.getInstance().markDirty();
        }
    }

    static boolean isGraphClicked(ConversationActivity activity) {
        return activity.graphClicked;
    }

    static void setScrollingToLocation(ConversationActivity activity, boolean v) {
        activity.isScrollingToLocation = v;
    }

    static void bindMessageView(ConversationActivity activity, ConversationMessage msg, boolean scrollToBottom, boolean forceRefresh, boolean skipCache) {
        activity.addMessageAndSend(msg, scrollToBottom, forceRefresh, skipCache);
    }
    private static final int MESSAGE_LIST_START_INDEX = 10;
    private TextView sceneNameView;
    private ImageView titleIconView;
    private int selectedIndex;
    private CloudFileDownloader cloudFileDownloader;
    private String pendingText;
    private SpeechRecognizeHandler speechRecognizeHandler;
    private TextView subTitleView;
    private String lastInputText;
    private final String instanceTag = "ConversationActivity";
    private Handler refreshHandler;
    private Handler refreshHandler2;
    private boolean panelShowing;
    private boolean refreshPending;
    private LinearLayout bottomTipLayout;
    private boolean keyboardShown;
    private boolean historyLoaded;
    private boolean scrolledToBottom;
    private int scrollOffset;

    /**
     * 检查最后一条FAQ卡片消息，不存在或已过期时重新请求
     */
    private void checkLastCardFAQ(int conversationId, int userId, String text) {
        LastCardFAQMessageInfo info = ChatDatabase.getInstance(this).getLastCardFAQMessageInfo(conversationId, userId);
        // With no stored FAQ card record for this conversation and user, a new FAQ is requested at
        // once with -1 and the given text.
        if (info == null) {
            new ConversationService().requestFAQ(-1, text, new WBViewCallBack(this));
        } else {
            // Once the record is marked used, nothing is re-requested, whatever its expiry.
            if (info.isUsed()) {
                return;
            }
            int messageId = info.getMessageInfo().getMessageId();
            ConversationMessage message = ChatDatabase.getInstance(this).getMessageById(String.valueOf(messageId), conversationId);
            // If the referenced message is gone from the local database, the check stops and no
            // request is made.
            if (message == null) {
                return;
            }
            // 以服务器时间为准的当前时间
            long now = ((Integer) MXAPI.readObj("SYNC_SERVER_TIME")).intValue() * 1000L + System.currentTimeMillis();
            String message_type = message.getMessage_type();
            // expireAt stays 0 unless a FAQ paragraph card supplies it. A value of 0 counts as
            // never expiring and never triggers a new request.
            long expireAt;
            if (TextUtils.equals(message_type, "card_message")) {
                MXCardNode node = ChatMessageUtils.parseCardNode(this, message);
                if (node instanceof ParagraphNode) {
                    MXCardDataNode dataNode = ((ParagraphNode) node).getDataNode();
                    // A paragraph card without a data node ends the whole check, not just this
                    // branch.
                    if (dataNode == null) {
                        return;
                    }
                    if (TextUtils.equals(dataNode.getSubtype(), "FAQ")) {
                        expireAt = dataNode.getExpireAt();
                    } else {
                        expireAt = 0L;
                    }
                } else {
                    expireAt = 0L;
                }
            } else {
                expireAt = 0L;
            }
            // A composite message fails the card_message test above, so expireAt is still 0 here.
            // Only a FAQ sub-card found below can set it.
            if (TextUtils.equals(message_type, "composite_message")) {
                JSONObject object;
                try {
                    object = MessageJsonConverter.getInstance().convertMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    object = null;
                }
                List<ConversationMessage> messageList = CompositeMessageBody.trans(object).getMessageList();
                if (messageList == null || messageList.isEmpty()) {
                    return;
                }
                // Each FAQ sub-card overwrites expireAt, so the last FAQ sub-card in the list
                // decides the expiry.
                for (int i = 0; i < messageList.size(); i++) {
                    ConversationMessage subMessage = messageList.get(i);
                    if (subMessage != null) {
                        MXCardNode node = ChatMessageUtils.parseCardNode(this, subMessage);
                        if (node instanceof ParagraphNode) {
                            MXCardDataNode dataNode = ((ParagraphNode) node).getDataNode();
                            // A sub-card paragraph without a data node aborts the whole check,
                            // even if an earlier sub-card already set an expiry.
                            if (dataNode == null) {
                                return;
                            }
                            if (TextUtils.equals(dataNode.getSubtype(), "FAQ")) {
                                expireAt = dataNode.getExpireAt();
                            }
                        }
                    }
                }
            }
            // A new FAQ is requested only when an expiry is known and the synced time is past it.
            // The record is then updated so the same card is not acted on again.
            if (expireAt > 0L && now > expireAt) {
                new ConversationService().requestFAQ(-1, text, new WBViewCallBack(this));
                ChatDatabase.getInstance(this).markFaqMessageUsed(info);
            }
        }
    }

    /**
     * 加载个人信息扩展
     */
    private void loadPersonExtension(String[] member_ids) {
        // Extra person details are loaded only for a one-on-one, non-OCU conversation with exactly
        // one member id. Integer.valueOf throws NumberFormatException if that id is not numeric.
        if (!conversation.isMultiUser()) {
            if (!conversation.isOCUConversation() && null != member_ids && member_ids.length == 1) {
                // Failures are ignored on purpose, and a null result changes nothing.
                WBViewCallBack cb = new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {
                    }

                    @Override
                    public void success(Object data) {
                        if (null != data) {
                            ConversationActivity activity = ConversationActivity.this;
                            WBPersonExtension extension = (WBPersonExtension) data;
                            ConversationActivity.setPersonExtension(activity, extension);
                            ConversationActivity.applyPersonExtension(activity, extension);
                        }
                    }
                };
                new ContactService().loadPersonDetail(Integer.valueOf(member_ids[0]), currentUserId, cb);
            }
        }
    }

    /**
     * 检查消息是否为草稿消息，如果是则清空草稿
     */
    private void sendDraftIfNeeded(ConversationMessage message) {
        if (conversation == null) return;
        // Clearing the draft also moves update_at to now, in epoch milliseconds as a string. Both
        // fields are set before the database write so that the stored row carries them, and then
        // the settings are marked dirty.
        if (isDraftMessage(message)) {
            conversation.setDraftText("");
            MXLog.log("mxdebug", "[ConversationActivity][checkSendDraftMessage](update_at) c time {} ", DateUtils2.formateSmartDate(this, System.currentTimeMillis()));
            conversation.setUpdate_at(System.currentTimeMillis() + "");
            ChatDatabase.getInstance(this).updateConversationDraft(conversation);
            ChatSettings.getInstance().markDirty();
        }
    }

    static boolean isPanelShowing(ConversationActivity activity) {
        return activity.panelShowing;
    }

    static void setRefreshPending(ConversationActivity activity, boolean pending) {
        activity.refreshPending = pending;
    }

    static void handleOcuMenu(ConversationActivity activity, ConversationOcuMenu menu) {
        activity.openOcuMenu(menu);
    }

    /**
     * 场景群显示场景名称
     */
    private void updateSceneName() {
        // The scene name shows only when the feature is enabled, the conversation is a scene
        // group, a config exists and it is not suppressed. The title layout is refreshed in every
        // case, because the view's visibility may have changed.
        if (MXFeatureEngine.getInstance(this).isSceneGroupEnable() && ChatMessageUtils.isSceneConversation(conversation)) {
            ChatScenesConfig conv_scene_config = conversation.getConv_scene_config();
            if (conv_scene_config != null && !shouldHideSceneName()) {
                String conv_scene_template_short_name = conv_scene_config.getConv_scene_template_short_name();
                sceneNameView.setText(conv_scene_template_short_name);
                sceneNameView.setVisibility(View.VISIBLE);
            } else {
                sceneNameView.setVisibility(View.GONE);
            }
        } else {
            sceneNameView.setVisibility(View.GONE);
        }
        applyTitleTextColor(sceneNameView);
    }

    /**
     * The new avatar is pushed to every holder in turn: API, person cache, conversation rows and
     * message rows. The pending entry for this user is cleared last. person must not be null.
     */
    private void updateUserAvatar(int userId, String avatarUrl, CachePerson person) {
        MXAPI.getInstance(this).updateConversationAvatar(this, userId, avatarUrl, currentUserId);
        person.setAvatar_url(avatarUrl);
        CacheEngine.getInstance(this).savePerson(person);
        ChatDatabase.getInstance(this).updateContactAvatar(currentUserId, userId, avatarUrl);
        ChatDatabase.getInstance(this).updateVipAvatar(currentUserId, userId, avatarUrl);
        MXPreferenceEngine.getInstance(this).savePreferenceValue("pending_avatar_user_" + userId, "");
    }

    private void showOutBoxDialog(final String[] items, final Account[] accounts) {

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(com.welbefen.kit.R.string.mx_mail_select_out_box));
        // Both arrays go to the listener, which is handed the same items that are shown in the
        // dialog.
        builder.setItems(items, new AccountSelectClickListener(this, accounts, items));
        builder.show();
    }

    /**
     * 底部应用面板设置
     */
    @TargetApi(9)
    private void setupAppPanel(List<ConversationMenuInfo> menuList) {

        emojiContainer = (FrameLayout) findViewById(com.welbefen.kit.R.id.message_bottom_panel);
        bottomLayout = (RelativeLayout) findViewById(com.welbefen.kit.R.id.app_panel);
        viewPager = (WrapContentHeightViewPager) findViewById(com.welbefen.kit.R.id.app_panel_flipper);
        appPanelDots = (LinearLayout) findViewById(com.welbefen.kit.R.id.app_panel_dot);


        // This reorders menuList in place, so the caller's list changes too. An mxcall entry
        // already at index 0 is left where it is.
        boolean changePlaceSuccess = false;


        int index = 0;
        for (; index < menuList.size(); index++) {
            if (menuList.get(index).getAppInfo() != null && "mxcall".equals(menuList.get(index).getAppInfo().getApp_id())) {
                changePlaceSuccess = true;
                break;
            }
        }
        if (changePlaceSuccess && index != 0) {
            ConversationMenuInfo callMenuInfo = menuList.remove(index);// 把mxcall元素删除掉
            // add(2, …) needs at least two other entries left after the removal; otherwise it
            // throws IndexOutOfBoundsException.
            menuList.add(2, callMenuInfo);// 再添加到索引为2的位置，此时mxcall元素就排在了第3位
        }


        List<ConversationMenuInfo> appPanelAppList = null;
        List<List<ConversationMenuInfo>> groupList = new ArrayList<List<ConversationMenuInfo>>();
        // 每8个一组，遍历到最后一个元素时不满8个的也要存到groupList中
        for (int i = 0, groupSize = 0; i < menuList.size(); i++) {
            if (groupSize == 0) {
                appPanelAppList = new ArrayList<ConversationMenuInfo>();
            }
            if (groupSize < 8 && appPanelAppList != null) {
                appPanelAppList.add(menuList.get(i));
                groupSize++;
            }
            // 当groupSize==8 或者当前i已经循环到了最后一个元素时，此时底部面板里的元素应该存到groupList中
            if (groupSize == 8 || i == menuList.size() - 1 && !appPanelAppList.isEmpty()) {
                groupList.add(appPanelAppList);
                groupSize = 0;
            }

        }
        // A transparent placeholder page sits at each end, so real pages occupy positions
        // 1..groupList.size(). appPanelViews ends up holding groupList.size() + 2 views.
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        appPanelViews.add(view);
        for (int i = 0; i < groupList.size(); i++) {
            NoScrollGridView noScrollGridView = new NoScrollGridView(ConversationActivity.this);


            AppPanelAdapter apda = new AppPanelAdapter(this, groupList.get(i), conversation.isMultiUser());
            apda.setHandler(uiHandler2);
            noScrollGridView.setAdapter(apda);
            noScrollGridView.setNumColumns(4);
            noScrollGridView.setHorizontalSpacing(1);
            noScrollGridView.setVerticalSpacing(1);
            noScrollGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            noScrollGridView.setCacheColorHint(Color.TRANSPARENT);
            noScrollGridView.setPadding(0, 30, 0, 0);
            noScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 点击item时去掉背景
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            noScrollGridView.setLayoutParams(params);
            noScrollGridView.setGravity(Gravity.CENTER);
            appPanelViews.add(noScrollGridView);
        }
        View blankPage = new View(this);
        blankPage.setBackgroundColor(Color.TRANSPARENT);
        appPanelViews.add(blankPage);

        /**
         * 点的数量
         */
        appPanelDotViews = new ArrayList<ImageView>();
        // There is one dot per view, placeholders included, so dot indexes line up with pager
        // positions. The two placeholder dots are hidden, and dot 1 starts highlighted to match
        // setCurrentItem(1) below.
        for (int i = 0; i < appPanelViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(com.welbefen.kit.R.drawable.mx_d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            appPanelDots.addView(imageView, layoutParams);
            if (i == 0 || i == appPanelViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
            }
            appPanelDotViews.add(imageView);

        }
        viewPager.setAdapter(new ConversationSmileyViewPagerAdapter(appPanelViews));
        // The pager starts on the first real page, not the leading placeholder.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ConversationActivity.setMultiSelectCount(ConversationActivity.this, position);
                List views = ConversationActivity.getAppPanelViews(ConversationActivity.this);
                if (views != null && views.size() != 0) {
                    // Landing on a placeholder page bounces the pager back to the adjacent real
                    // page. The dot list and the view list have the same size, so size() - 1 is
                    // the trailing placeholder.
                    if (position == ConversationActivity.getAppPanelDotViews(ConversationActivity.this).size() - 1 || position == 0) {
                        if (position == 0) {
                            ConversationActivity.getViewPager(ConversationActivity.this).setCurrentItem(position + 1);
                            ((ImageView) ConversationActivity.getAppPanelDotViews(ConversationActivity.this).get(1)).setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
                        } else {
                            ConversationActivity.getViewPager(ConversationActivity.this).setCurrentItem(position - 1);
                            ((ImageView) ConversationActivity.getAppPanelDotViews(ConversationActivity.this).get(position - 1)).setBackgroundResource(com.welbefen.kit.R.drawable.mx_d2);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With zero or one real page, the dots are hidden. INVISIBLE rather than GONE keeps their
        // space in the layout.
        if (groupList.isEmpty() || groupList.size() == 1) {
            // 如果只有一页，那就都不显示。
            appPanelDots.setVisibility(View.INVISIBLE);
        } else {
            appPanelDots.setVisibility(View.VISIBLE);
        }
    }

    static LinearLayout getBottomTipLayout(ConversationActivity activity) {
        return activity.bottomTipLayout;
    }

    static void setLastInputText(ConversationActivity activity, String text) {
        activity.lastInputText = text;
    }

    static void requestReload(ConversationActivity activity, WeakReference reference) {
        activity.reloadWhenReady(reference);
    }

    private void setupGraphLayout() {
        // The graph bar is set up only when a graph id is non-empty and graph info is present.
        // Otherwise the layout stays as it is.
        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
            final ConversationGraph graph = conversation.getGraphInfo();
            if (graph == null) {
                return;
            }
            bottomBar3 = (RelativeLayout) findViewById(com.welbefen.kit.R.id.graph_layout);
            bottomBar3.setVisibility(View.VISIBLE);
            graphVisible = true;
            graphClicked = true;
            initAnimations();


            backgroundImage = (ImageView) findViewById(com.welbefen.kit.R.id.graph_image);
            graphTitle = (TextView) findViewById(com.welbefen.kit.R.id.graph_title);
            countView = (TextView) findViewById(com.welbefen.kit.R.id.graph_content);
            avatarImage = (ImageView) findViewById(com.welbefen.kit.R.id.graph_btn);

            // A background image is loaded only for values starting with "http"; anything else
            // hides the image view.
            if (graph.getImage() != null && !"".equals(graph.getImage()) && graph.getImage().startsWith("http")) {
                backgroundImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(graph.getImage(), backgroundImage, Constant.IMAGE_OPTIONS_RGB565_ERROR);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
            graphTitle.setText(graph.getTitle());
            countView.setText(graph.getDescription());

            // The bar is clickable only when the graph has a URL.
            if (graph.getUrl() != null && !"".equals(graph.getUrl())) {

                bottomBar3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXDataPlugin.MXGraphClickListener listener = MXDataPlugin.getInstance().getGraphListener();
                        // A registered plugin listener gets the first chance. Returning true
                        // consumes the click, and the built-in web page opens only when there is
                        // no listener or it returns false.
                        if (listener == null || !listener.onGraphClicked(ConversationActivity.this, graph)) {
                            Intent it = new Intent(ConversationActivity.this, MXWebActivity.class);
                            it.putExtra("MXKIT_WEB_LAUNCH_URL", graph.getUrl());
                            it.putExtra("conversation_webview_title", graph.getTitle());
                            // The OCU owner is attached only for OCU conversations and only when
                            // it is non-null.
                            if (conversation.isOCUConversation()) {
                                ConversationOCUOwner owner = ConversationActivity.getOcuOwner(ConversationActivity.this);
                                if (owner != null) {
                                    it.putExtra("conversation_ocu", owner);
                                }
                            }
                            startActivity(it);
                        }
                    }
                });
            }

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, GraphGroupConversationActivity.class);
                    intent.putExtra("intent_graph_id", graph.getId());
                    startActivity(intent);
                }
            });

        }
    }

    private void viewUserInfo(int userId, boolean isPublic) {
        if (isPublic) {
            WBSysUtils.viewPublicInfo(this, userId);
        } else {
            WBSysUtils.viewPersonInfo(this, userId);
        }
    }

    /**
     * 显示保存企信云出错信息
     */
    private boolean showSaveCloudError(MXError error, String fileId, String fileName) {
        //错误信息
        String code = error.getStatusCode();
        String message = error.getMessage();
        //申请权限所需参数
        String conversationType = conversation.isMultiUser() ? "group" : "single";
        String conversationName = conversation.getConversation_name();
        if (TextUtils.isEmpty(conversationName)) {
            conversationName = conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(conversationName)) {
            conversation.convertInterlocutor_user_name(ConversationActivity.this);
            conversationName = conversation.getInterlocutor_user_name();
        }
        final String finalConversationName = conversationName;
        // Status code 40302 swaps in the no-permission text. The apply-permission button appears
        // only for 40302 and only with a non-empty file id; any other error shows the server
        // message without a button.
        XToast.makeWithMessageType(ConversationActivity.this, TextUtils.equals("40302", code) ? getString(com.welbefen.kit.R.string.mx_conversation_save_cloud_doc_no_permission) : message, 1)
                .setFlagIconRes(com.welbefen.kit.R.drawable.mx_toast_failure_flag_icon)
                .setButtonVisibility(TextUtils.equals("40302", code) && !TextUtils.isEmpty(fileId) ? View.VISIBLE : View.GONE)
                .setButtonText(getString(com.welbefen.kit.R.string.mx_conversation_save_cloud_error_permission))
                .setButtonColor(MXThemeSkinPreferenceUtil.getThemeColor(ConversationActivity.this))
                .setOnClickListener(new XToast.OnClickListener() {
                    @Override
                    public void onClick2(XToast toast) {
                        String launchedUrl = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/apply-for-permission";
                        NativeOperation operation = new NativeOperation();
                        operation.getExtParamMap().put("file_id", fileId);
                        operation.getExtParamMap().put("file_name", fileName);
                        operation.getExtParamMap().put("conversation_name", finalConversationName);
                        operation.getExtParamMap().put("conversation_type", conversationType);
                        operation.getExtParamMap().put("is_preview", "false");
                        operation.getExtParamMap().put("is_show_refresh_btn", "false");
                        operation.construct(launchedUrl);
                        operation.setScenarioId(ConversationActivity.accessGetConversationType(ConversationActivity.this));
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, operation, launchedUrl, null, false);
                    }
                }).show();
        // This always returns false, whichever message is shown.
        return false;
    }

    /**
     * 检查会话消息前缀，如果是#号开头。
     */
    private void updateTopicHint() {

        // Topic colouring applies only to non-OCU group chats, when the text starts with "#" but
        // not "# ", is longer than one character, and the chat is not secret. For example, "#abc"
        // gets the topic colour, while "#", "# abc" and "abc" stay black.
        if (!conversation.isOCUConversation() && conversation.isMultiUser() && inputEditText.getText().toString().startsWith("#")) {
            if (!inputEditText.getText().toString().startsWith("# ")) {
                if (inputEditText.getText().toString().length() > 1) {
                    if (!conversation.isSecretChat()) {
                        inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_conversation_topic_color));
                        if (MXSharePreferenceEngine.isConversationTopicQuickHintShow(this)) {
                            // The explanation dialog is not stacked while one is already showing.
                            // It keeps appearing on later input until the user confirms with OK,
                            // which turns the hint off.
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {

                                MXDialog.Builder builder = new MXDialog.Builder(this);
                                builder.setTitle(getResources().getString(com.welbefen.kit.R.string.mx_conversation_topic_quick_desc_title));
                                builder.setMessage(getResources().getString(com.welbefen.kit.R.string.mx_conversation_topic_quick_desc_content));
                                builder.setPositiveButton(com.welbefen.kit.R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MXSharePreferenceEngine.setConversationTopicQuickHintInvisible(ConversationActivity.this);
                                        dialog.dismiss();
                                    }
                                });
                                confirmDialog = builder.create();
                                // The dialog cannot be cancelled, so it closes only through OK,
                                // which is the only path that turns the hint off.
                                confirmDialog.setCancelable(false);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
                    }
                } else {
                    inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
                }
            } else {
                inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
            }
        } else {
            inputEditText.setTextColor(getResources().getColor(com.welbefen.kit.R.color.mx_black));
        }

    }

    /**
     * 后台线程处理消息列表，主线程回调结果
     */
    @SuppressLint("CheckResult")
    void loadMessagesInBackground(String text) {
        // The adapter's list is captured at call time. It is collected on an IO thread and applied
        // on the main thread with that same list reference. The subscription is not kept, so it is
        // never disposed here.
        List list = messageAdapter.getForwardedMessages();
        ConversationActivity activity = this;
        Observable.<List>create(emitter -> activity.emitFilteredMessages(list, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> activity.forwardFilesToMail(list, text, result));
    }

    static Button getSendButton(ConversationActivity activity) {
        return activity.sendButton;
    }

    static void setScrollOffset(ConversationActivity activity, int offset) {
        activity.scrollOffset = offset;
    }

    static void dispatchMessagesLoaded(ConversationActivity activity, List list, String text) {
        activity.downloadSelectedMessages(list, text);
    }

    private void saveToSafetyDepositBox(ConversationMessage message) {
        MXLog.log("mxdebug", "[ConversationActivity][saveToSafetyDepositBox] save conversation message to deposit box");
        // A single message is wrapped in a list because the encryptor takes a list. The success
        // toast appears only after the save callback succeeds, and failures go to the default
        // handling.
        List<ConversationMessage> list = new ArrayList<>();
        list.add(message);
        String encrypted = ConversationMessageHelper.getInstance().encryptMessageList(this, list);
        MXLog.log("mxdebug", "[ConversationActivity][saveToSafetyDepositBox] encrypt message is {} ", encrypted);
        chatPresenter.saveStrongBoxMessage(encrypted, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                Context context = ConversationActivity.this;
                WBSysUtils.toast(context,
                        context.getResources().getString(com.welbefen.kit.R.string.mx_conversation_save_to_safety_deposit_box), Toast.LENGTH_SHORT);
            }
        });
    }

	private ConversationMessage selectedMessage;
	private Map<String, Timer> timerMap = new HashMap<>();

	private void scrollToPositionDelayed(long delayMs, final int position) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(position);
			}
		}, delayMs);
	}

	private void scrollToBottomDelayed(long delayMs) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageListView.smoothScrollToPosition(messageList2.size());
				messageListView.setSelection(messageList2.size());
				ConversationActivity.setLoadingMore2(ConversationActivity.this, true);
			}
		}, delayMs);
	}

	private static boolean isSameMessage(ConversationMessage message1, ConversationMessage message2) {
		return message2.getMessage_id() ==(message1.getMessage_id());
	}

	private ConversationMessage findMessageById(String message_id) {
		return ChatMessageUtils.createVoiceMessage(this, conversation,message_id);
	}


	/**
	 * Returns a new HashSet on each call, so callers may change it freely; iteration order is not
	 * the order of the add calls.
	 */
	private Set<OptionsItemBean> getLongClickOptions() {
		Set<OptionsItemBean> longClickOptions = new HashSet<OptionsItemBean>();
		longClickOptions.add(OptionsItemBean.QUOTE);

		longClickOptions.add(OptionsItemBean.REVOKE);

		longClickOptions.add(OptionsItemBean.DELETE);

		longClickOptions.add(OptionsItemBean.MORE);
		longClickOptions.add(OptionsItemBean.USE_SPEAKERS);
		longClickOptions.add(OptionsItemBean.USE_EARPIECE);
		longClickOptions.add(OptionsItemBean.TRANSLATE_TO_TEXT);
		longClickOptions.add(OptionsItemBean.STOP_TRANSLATE);
		longClickOptions.add(OptionsItemBean.RETRACT_TEXT);
		longClickOptions.add(OptionsItemBean.ADD_TO_STICKER);
		return longClickOptions;
	}

	private void appendConversationMessageList() {
		final ChatDatabase databaseService = ChatDatabase.getInstance(this);
		int loadCount = 10;
		int currentSize = messageList.size();
		// In ascending order the list ends with one extra entry from createRemoteMessage, so that
		// entry is left out of the offset.
		int startPosition = descendingOrder ? currentSize : currentSize - 1;
		final List<ConversationMessage> olderMessages = databaseService
				.loadMessagePage(conversation.getConversation_id(),
						this.currentUserId, startPosition, loadCount);

		shareMessages(olderMessages, false);
		if (olderMessages != null && (!olderMessages.isEmpty())) {
			// A page shorter than the 10 requested means no older rows remain, so footerExpanded
			// is cleared.
			if (olderMessages.size() < 10) {
				footerExpanded = false;
			}
			if (listPosition > 0) {
				listPosition -= olderMessages.size();
			}
			// Ascending order: merge the page into the cache, then rebuild messageList from the
			// cache's full list rather than prepending.
			if (!descendingOrder) {
				MessageCache.getInstance().insertMessages(olderMessages);
				List<ConversationMessage> olderMessages1 = MessageCache.getInstance()
						.getMessages(conversation.getConversation_id());
				for (int i = 0; i < olderMessages1.size(); ++i) {
					// Flags the message whose id equals cursorPosition so it shows the new-message
					// icon.
					if (olderMessages1.get(i).getMessage_id() == cursorPosition) {
						olderMessages1.get(i).setNewMessageIconShown(true);
					}
				}
				synchronized (lock) {
					if (!olderMessages1.isEmpty()) {
						if (!messageList.isEmpty()) {
							messageList.get(0).setNeedTime(true);
						}
						// The clear, the refill and the trailing entry stay under the lock so no
						// one sees a half-built list.
						messageList.clear();
						messageList.addAll(olderMessages1);
						messageList.add(createRemoteMessage());
						runOnUiThread(new Runnable() {
							public void run() {
								// Records the first visible row and its pixel offset before
								// refreshing, so the view keeps its place after rows are added
								// above it.
								int currentVisible = messageListView
										.getFirstVisiblePosition();
								View firstChild = messageListView.getChildAt(0);
								int top = (firstChild == null) ? 0 : firstChild
										.getTop();
								// Layout is blocked during the refresh so the list does not jump
								// before the position is restored.
								messageListView.setBlockLayoutChildren(true);
								int loadedCount = olderMessages.size();
								refreshMessageList();
								messageListView.setBlockLayoutChildren(false);
								// Shifts by the number of rows loaded; for example, first visible
								// row 3 with 10 loaded rows gives row 13 at the same top offset.
								int newPosition = currentVisible + loadedCount;
								messageListView.setSelectionFromTop(newPosition,
										top);

								ThreadPoolManager.getGlobalThreadPool()
										.submit(new Runnable() {
											@Override
											public void run() {
												ConversationActivity.reloadOcuSettings(ConversationActivity.this);
											}
										});
							}
						});
					}
				}
			} else {
				// newest first
				Collections.sort(olderMessages,
						new Comparator<ConversationMessage>() {
							// Sorts by id, largest first, to match the descending list before
							// appending.
							public int compare(final ConversationMessage o1,
									final ConversationMessage o2) {
								return o2.getId() - o1.getId();
							}
						});
				MessageCache.getInstance().appendMessages(olderMessages);
				synchronized (lock) {
					final int oldCount = messageList.size();
					messageList.addAll(olderMessages);
					final int newCount = messageList.size();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshMessageList();
						}
					});
				}
			}
		}
	}

	private boolean handleArticleLink(
			final ConversationMessageArticle conversationArticle,
			NativeOperation nativeOperation) {
		String url = null;
		// Returns false when there is no article or no URL is found, so the caller can handle the
		// click another way.
		if (conversationArticle == null) {
			return false;
		}
		LinkOpenDevicesParams params = conversationArticle
				.getOpenDevicesParams();
		if (params != null) {
			LinkOpenDeviceType type = params.getMobile();
			if (type != null) {
				// The mobile app_url wins over the mobile url. The article's own app_url is used
				// only when it has no open-device params.
				if (!TextUtils.isEmpty(type.getApp_url())) {
					url = type.getApp_url();
				} else if (!TextUtils.isEmpty(type.getUrl())) {
					url = type.getUrl();
				}
			}
		} else {
			url = conversationArticle.getApp_url();
		}

		if (TextUtils.isEmpty(url)) {
			return false;
		}
		NativeOperation op = new NativeOperation();
		op.construct(url);
		// nativeOperation is dereferenced here, so it must not be null once a URL is found.
		op.setScenarioId(nativeOperation.getScenarioId());
		op.setMessageId(conversationArticle.getMessageID());
		if (op.getExtParamMap() != null) {
			// The flag is passed as the string "true" or "false".
			op.getExtParamMap().put(
					"isConversationTopicMessage",
					conversationArticle.isConversationTopic() + "");
		}
		return NativeOperationInvoker.getInstance().handleNativeInvoke(this, op,
				new NativeOperationInvoker.NativeOperationInvokerListener() {
					@Override
					public void onNativeOperationInvoked() {
						/*请求成功后 更新 messagelist*/
						final ChatDatabase databaseService = ChatDatabase
								.getInstance(ConversationActivity.this);
						List<ConversationMessage> olderMessages = databaseService
								.queryConversationMessages(conversation.getConversation_id(), currentUserId, 10);
						ConversationMessage lastMsg = null;
						// When the conversation has no stored messages, an empty system_message is
						// written as its last message.
						if (olderMessages == null || olderMessages.size() <= 0) {
							ConversationMessage lastMsg2 = new ConversationMessage();
							lastMsg2.setBody_text("");
							lastMsg2.setArticles_json(null);
							lastMsg2.setConversation_id(conversationArticle.getConversationID());
							lastMsg2.setMessage_type("system_message");
							lastMsg = lastMsg2;
						} else {
							lastMsg = databaseService.getLastMessage(conversationArticle.getConversationID(),
                                    currentUserId);
						}
						if (null != lastMsg) {
							databaseService.updateConversationLastMessage(lastMsg,
									conversationArticle.getConversationID(), ConversationActivity.this.currentUserId);
						}
						// Ends choosing mode, reloads the list and marks settings dirty so the
						// change shows at once.
						setChoosingEnd(ConversationActivity.this, false);
						loadMessageList();
						ChatSettings.getInstance().markDirty();
					}

					@Override
					public void onNativeOperationCallBack(Object callBackResult) {

					}

					@Override
					public void onNativeViewPlugin(View view) {

					}
				});
	}

	private void initChatHeader() {
		if (null != chatStateListener) {
			chatStateListener
					.onInitHeaderView(this, buildChatConversation(), chatCallBack);
		}
	}
    private void showPersonStatePopup() {
        // Works as a toggle: calling again while the popup is showing only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        View line = getLayoutInflater().inflate(
                com.welbefen.kit.R.layout.layout_conversation_person_state, null);
        ImageView iconIv = (ImageView) line.findViewById(com.welbefen.kit.R.id.ivOwnness);
        TextView stateName = (TextView) line.findViewById(com.welbefen.kit.R.id.tvState);
        // No popup is shown when personExtension or its user state is null.
        if (personExtension != null) {
            if (personExtension.getUserState() == null) return;
            MXWorkingStateBean workingState = personExtension.getUserState();
            if (!TextUtils.isEmpty(workingState.getName())) {
                stateName.setText(workingState.getName());
            }
            if (!TextUtils.isEmpty(workingState.getIcon())) {
                ImageLoader.getInstance().displayImage(WorkingStateManager.getInstance().buildImageUrl(
                        workingState.getIcon(), true), iconIv);
            }
            this.popupWindow = new PopupWindow(line, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Drops the popup 60 pixels below the title view.
            popupWindow.showAsDropDown(titleView, 0, 60);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPopupWindow(ConversationActivity.this).isShowing()) {
                        getPopupWindow(ConversationActivity.this).dismiss();
                    }
                }
            });
        }
    }
	private ProgressDialog getCompressProgressDialog() {
		// Created once and reused. It cannot be cancelled, so it must be dismissed in code.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(com.welbefen.kit.R.string.mx_prompt_info));
			progressDialog
					.setMessage(getString(com.welbefen.kit.R.string.mx_conversation_compress_dialog_tip));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(null);
		}
		return progressDialog;
	}
	/**
	 * Static accessors let other classes read or set this activity's private state.
	 */
	static int getPanelState(ConversationActivity access) {
		return access.panelState;
	}
	static void setCachedConversation(ConversationActivity activity, Conversation conversation) {
		activity.cachedConversation = conversation;
	}
	static void accessRefreshFromDatabase(ConversationActivity activity, ChatDatabase database) {
		activity.updateConversationState(database);
	}
	static CreateUpComingDialog getChatBinder(ConversationActivity activity) {
		return activity.chatBinder;
	}
	static void setTouchY(ConversationActivity activity, float touchY) {
		activity.touchY = touchY;
	}
	static void accessUpdateMultiChoiceButtons(ConversationActivity activity, boolean first, boolean second) {
		activity.updateMultiChoiceButtons(first, second);
	}
    private int scrollState;
    protected View toTopButton;
    private ImageView fullScreenImage;
    private View fullScreenContainer;
    private View draftContainer;
    private ImageView replyCloseImage;
    private TextView replyToText;
    private String savedDraftText;
    private long timestamp;
    private ImageView statusImage;
    private ImageView actionImage;
    private View tipView;
    private View maskView;
    private TextView tipText;
    private Button voiceRecordButton;
    private String voiceDirectory;
    private TextView titleText;
    private ImageButton extraButton;
    protected ImageButton modeSwitchButton;
    private boolean panelShown;
    private ImageButton smileButton;
    protected ImageButton moreButton;
    private LinearLayout textPanel;
    private boolean keyboardMode;
    private boolean listReversed;
    private boolean inputLocked;
    private boolean forwarding;
    protected boolean selectMode;
    private boolean firstLoad;
    private boolean loadingMore;
    private Timer statusTimer;
    protected RelativeLayout replyLayout;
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
                                Integer.valueOf(maxLength)), Toast.LENGTH_SHORT);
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
     * Binds the input bar views and wires their listeners. this.conversation must already be set,
     * because the draft, reply, plugin and menu decisions all read it.
     */
    private void bindInputViews() {
        this.replyLayout = (RelativeLayout) findViewById(R.id.ll_message_footer_ask_reply);
        this.replyCloseImage = (ImageView) findViewById(R.id.iv_message_footer_reply_close);
        this.replyToText = (TextView) findViewById(R.id.tv_message_footer_reply_to);
        this.draftTextView = this.replyToText;
        this.actionPanel = this.replyLayout;
        this.actionButton = this.replyCloseImage;

        this.quickOperationView = (MXChatQuickOperationView) findViewById(R.id.mx_chat_up_coming_layout);
        this.quickOperationView.setReplyToConversationLayout(this.isReplyConversation());

        this.modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);
        this.voiceButton = this.modeSwitchButton;
        if (keyboardMode) {
            this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
        } else {
            this.modeSwitchButton.setBackgroundResource(R.drawable.mx_chatting_setmode_keyboard_btn);
        }
        this.sendContainer = findViewById(R.id.linearlayoutSend);

        this.inputContainer = (RelativeLayout) findViewById(R.id.rl_input_container);
        // refreshInputBar shows it as the keyboard listener shows the input container.
        this.audioModeTipView = this.inputContainer;
        this.textPanel = (LinearLayout) findViewById(R.id.text_panel);

        this.fullScreenContainer = findViewById(R.id.rvFullContainer);
        this.draftContainer = findViewById(R.id.rvDraftContainer);
        this.fullScreenImage = (ImageView) findViewById(R.id.imgFullScreen);
        this.fullScreenContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationActivity.setKeepInputAfterSend(ConversationActivity.this, false);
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
                ConversationActivity.setAttachPanelShown(ConversationActivity.this, false);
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
                    scrollListToTop(300L);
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
                    ConversationActivity.callToggleAttachPanel(ConversationActivity.this, v);
                    return;
                }
                ConversationActivity.getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{permission}, new PermissionListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onGranted() {
                        ConversationActivity.callToggleAttachPanel(ConversationActivity.this, v);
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
                            scrollListToTop(0L);
                            ConversationActivity.this.messageListView.setSelection(0);
                        }
                    }
                });
            }
        });

        this.smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
        this.emojiButton = this.smileButton;
        this.smileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConversationActivity.this.attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                ConversationActivity.setAttachPanelShown(ConversationActivity.this, false);
                MXChatQuickOperationView operationView = ConversationActivity.this.quickOperationView;
                if (operationView != null) {
                    operationView.setSmileShow(true);
                    ConversationActivity.this.quickOperationView.updateVisibility();
                }

                if (ConversationActivity.getInputMode(ConversationActivity.this) == 1) {
                    ConversationActivity.openVoiceInput(ConversationActivity.this);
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
                        scrollListToTop(300L);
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
                refreshInputBar(0);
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
                    ConversationActivity.getAtMentionIds(ConversationActivity.this).clear();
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
                                ConversationActivity.callOpenAtPersonSelector(ConversationActivity.this);
                            }
                        } else if (start < string.length()) {
                            char[] cc = new char[]{string.charAt(start)};
                            if ("@".equals(new String(cc))
                                    && StringUtils2.isMentionBoundary(start == 0 ? string.substring(0, 1) : string.substring(start - 1, start))) {
                                ConversationActivity.callOpenAtPersonSelector(ConversationActivity.this);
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
                ConversationActivity.setPendingMessage2(ConversationActivity.this, null);
                ConversationActivity.setLastActionTime(ConversationActivity.this, System.currentTimeMillis());
                ConversationActivity.setAttachPanelShown(ConversationActivity.this, false);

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
                        linkSpanList.add(ConversationActivity.this.buildCloudFileMessage(span));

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
                    if ((ConversationActivity.isReplying(ConversationActivity.this) || ConversationActivity.this.isReplyConversation()) && ConversationActivity.this.getPendingMessage() != null) {
                        linkSpanList.get(0).setReplyToMsgId(ConversationActivity.this.getPendingMessage().getMessage_id());
                        linkSpanList.get(0).setReplyToMsgJson(JSON.toJSONString(ConversationActivity.this.getPendingMessage()));
                    }
                    // refreshMessage is called with the first piece only, while every piece is
                    // sent in the loop below.
                    ConversationActivity.refreshMessage(ConversationActivity.this, linkSpanList.get(0));

                    for (ConversationMessage m : linkSpanList) {
                        // Card pieces go through sendCardMessage; every other piece goes through
                        // sendMessage.
                        if ("card_message".equals(m.getMessage_type())) {
                            ConversationActivity.callSendNewMessage(ConversationActivity.this, m);
                            continue;
                        }
                        sendMessage(m);
                    }

                    ConversationActivity.this.inputEditText.setText(null);
                    return;
                }
                // The plain path sends the trimmed text together with the index map that the text
                // watcher clears when the input is emptied.
                ConversationMessage msg = ConversationActivity.accessCreateMessageFromPath(ConversationActivity.this,
                        ConversationActivity.this.inputEditText.getText().toString().trim(), ConversationActivity.getAtMentionIds(ConversationActivity.this));
                if ((ConversationActivity.isReplying(ConversationActivity.this) || ConversationActivity.this.isReplyConversation()) && ConversationActivity.this.getPendingMessage() != null) {
                    msg.setReplyToMsgId(ConversationActivity.this.getPendingMessage().getMessage_id());
                    msg.setReplyToMsgJson(JSON.toJSONString(ConversationActivity.this.getPendingMessage()));
                }
                ConversationActivity.refreshMessage(ConversationActivity.this, msg);
                sendMessage(msg);
            }
        });

        // The trailing separator lets file names be appended directly to the voice directory.
        voiceDirectory = StoragePaths.getVoiceDirectory() + File.separator;
        // The same handler drives the voice recorder and the delayed draft saves.
        uiHandler = new MessageHandler();
        voiceRecorder = new VoiceRecorder(this, new VoiceRecorder.Callback() {
            @Override
            public void onRecorded(String path) {
                ConversationMessage message = ConversationActivity.this.findMessageById(path);
                // The local sort id is cleared before insertion, and the row id returned by
                // insertMessage becomes the message id.
                message.setLocalSortId(null);
                ChatDatabase database = ChatDatabase.getInstance(ConversationActivity.this);
                message.setId(database.insertMessage(message));
                database.updateConversationLastMessage(message, ConversationActivity.this.conversation.getConversation_id(), ConversationActivity.this.currentUserId);
                ConversationActivity.accessRefreshFromDatabase(ConversationActivity.this, database);
                ChatSettings.getInstance().markDirty();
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
                        ConversationActivity.this.messageList.add(ConversationActivity.this.createRemoteMessage());
                    } else if (ConversationActivity.this.messageList.size() == 2) {
                        ConversationActivity.this.messageList.remove(1);
                        ConversationActivity.this.messageList.add(message);
                        ConversationActivity.this.messageList.add(ConversationActivity.this.createRemoteMessage());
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
                            ConversationActivity.this.refreshMessageList();
                            if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                                scrollListToTop(0L);
                                ConversationActivity.this.messageListView.setSelection(0);
                            } else {
                                ConversationActivity.scrollListToBottom(ConversationActivity.this, 0L);
                                // In normal order the selection moves to the size of messageList2,
                                // the last row.
                                ConversationActivity.this.messageListView.setSelection(ConversationActivity.this.messageList2.size());
                            }
                        }
                    });
                    ConversationMessageSender.getInstance().sendImageMessage(ConversationActivity.this, ConversationActivity.this.conversation, message);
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
                if (!ChatMessageUtils.checkSendRule(ConversationActivity.this, "voice_file")) {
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
                    ConversationActivity.setAttachPanelShown(ConversationActivity.this, false);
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
                            View recordingTip = ConversationActivity.getRecordHintAnimArea(ConversationActivity.this);
                            if (recordingTip != null) {
                                recordingTip.setVisibility(View.GONE);
                            }
                            View cancelTip = ConversationActivity.getCancelTipView(ConversationActivity.this);
                            if (cancelTip != null) {
                                cancelTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            View recordingTip = ConversationActivity.getRecordHintAnimArea(ConversationActivity.this);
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
                        WBSysUtils.toast(context, context.getString(R.string.mx_mic_occupy), Toast.LENGTH_SHORT);
                    } else {
                        // Orientation stays locked while recording.
                        // WindowUtils.setScreenOrientation restores it after the release.
                        ConversationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        ConversationActivity.startRecording(ConversationActivity.this);
                        if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                            scrollListToTop(300L);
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
                View recordingTip = ConversationActivity.getRecordHintAnimArea(ConversationActivity.this);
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
    private String mark;
    private boolean isNotDisturb;

    /**
     * Shows the input row and the emoji panel and hides the send button and bottomLayout. The
     * keyboard is hidden only when hasMore is set. After a 300 ms argument, the list scrolls to
     * the top when descendingOrder is set and to the bottom otherwise.
     */
    private void showVoiceInput() {
        if (attachPanelAnchor != null) {
            attachPanelAnchor.setVisibility(View.VISIBLE);
        }
        inputEditText.requestFocus();

        textPanel.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);
        voiceRecordButton.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.mx_chatting_setmode_voice_btn_no_selector);

        voiceButton.setBackground(drawable);
        isFirstLoad = true;

        emojiMode = true;
        Drawable iconDrawable = getResources().getDrawable(R.drawable.mx_btn_chat_bar_switch_selected);
        smileButton.setBackground(iconDrawable);
        if (!emojiContainer.isShown()) {
            if (hasMore) {
                if (emojiContainer != null) {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (emojiContainer != null) {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        if (hasMore) {
            WindowUtils.hideSoftInput(inputEditText);
        }
        bottomLayout.setVisibility(View.GONE);
        emojiPanel.setVisibility(View.VISIBLE);
        if (descendingOrder) {
            scrollListToTop(300);
        } else {
            scrollToBottomDelayed(300);
        }
    }

    /**
     * Marks the dot at pos with mx_d2 and the rest with mx_d1. The loop starts at 1, so index 0 is
     * never changed, and a pos outside 1..size-1 leaves every dot unselected.
     */
    private void highlightDot(int pos) {
        for (int i = 1; i < this.appPanelDotViews.size(); i++) {
            if (pos == i) {
                this.appPanelDotViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                this.appPanelDotViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    static ImageView getIconView(ConversationActivity activity) {
        return activity.iconView;
    }

    static void setAttachPanelShown(ConversationActivity activity, boolean shown) {
        activity.attachPanelShown = shown;
    }

    static void openMessageOptionsDialog(ConversationActivity activity, int[] menuIds, ConversationMessage message, Set options, int position) {
        activity.showMessageOptionsDialog(menuIds, message, options, position);
    }

    /**
     * Sends immediately by passing true to insertAndSendMessage.
     */
    private void insertAndSendMessageNow(ConversationMessage message) {
        insertMessageAndSend(message, true);
    }

    /**
     * Only receivers holding the app signature permission get this broadcast. The force extra
     * carries the show flag.
     */
    public static void sendRefreshBroadcast(Context context, boolean show) {

        String permission = MXKit.getInstance().getAppSignaturePermission();

        Intent intent = new Intent("com.welbefen.action.message.refresh");
        intent.putExtra("com.welbefen.action.message.refresh.force", show);
        context.sendBroadcast(intent, permission);
    }

    /**
     * Titlebar style 1 selects the white flag background. Any other value uses the default one.
     */
    private void applyFlagBackground(View flagView) {

        int theme = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (theme == 1) {
            flagView.setBackground(getResources().getDrawable(R.drawable.mx_conversation_flag_white_bg));
        } else {
            flagView.setBackground(getResources().getDrawable(R.drawable.mx_conversation_flag_bg));
        }
    }

    /**
     * The reason replaces the hint and the typed text is cleared. The three input buttons become
     * unclickable and switch to their disabled drawables. Any open emoji or action panel is
     * hidden.
     */
    private void setInputDisabled(String reason) {
        WBSysUtils.hideSoftInput(this, inputEditText);
        inputEditText.setHint(reason);
        inputEditText.setText("");
        inputEditText.clearFocus();

        voiceButton.setClickable(false);
        smileButton.setClickable(false);
        attachButton.setClickable(false);

        voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_disable);
        smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey_disable);
        attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_disable);

        // hide all panel
        if (emojiContainer != null) {
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
            }
        }
        if (actionPanel.getVisibility() == View.VISIBLE) {
            actionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Delete message without refresh listview.
     */
    private void deleteMessageNotRefresh(ConversationMessage message, int networkId) {
        ChatDatabase database = ChatDatabase.getInstance(this);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        database.deleteMessages(messages, networkId);
        ConversationMessage lastMessage = database.getLastMessage(message.getConversation_id(), networkId);
        if (lastMessage != null) {
            database.updateConversationLastMessage(lastMessage, message.getConversation_id(), networkId);
        }

        MessageCache.getInstance().removeMessage(message);

        ConversationMessageSender.getInstance().cancelSend(message);
    }

    static void setRefreshType(ConversationActivity activity, int lastMessageId) {
        activity.lastMessageId = lastMessageId;
    }

    static void openOutBoxDialog(ConversationActivity activity, String[] accountNames, Account[] accounts) {
        activity.showOutBoxDialog(accountNames, accounts);
    }

    /**
     * Cancels any running timer and schedules a new task every minute.
     */
    private void restartRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        refreshTask = new ClearDraftTask();
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @NonNull
    private View createDateTimePicker(final String key, final ActionSheetDialog dialog) {
        View view = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView wvDate = (WheelView) view.findViewById(R.id.mx_wv_left);
        final WheelView wvHour = (WheelView) view.findViewById(R.id.mx_wv_right);
        DateRange range = getTimeRange();
        wvDate.setItems(DateFormatUtils.getDateItems(this, range), 0);
        final ArrayList<String> itemList = DateFormatUtils.getHourItems(range);
        wvHour.setItems(itemList, 0);

        final String[] hourValueArr = getResources().getStringArray(R.array.mx_hour_arr_key);
        final String[] defaultHourValueArr = getResources().getStringArray(R.array.mx_hour_arr_value);
        wvDate.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // On a date change the hour list is rebuilt for that date. Picking the first date
                // resets the hour to index 0. Otherwise the current hour is kept by matching it
                // against mx_hour_arr_key, falling back to 0 when there is no match. The match
                // must run before setItems replaces the items.
                ArrayList<String> list = DateFormatUtils.getHourItemsForDate(wvDate, range, ConversationActivity.this);
                int position = 0;
                if (selectedIndex != 0) {
                    for (int i = 0; i < hourValueArr.length; i++) {
                        if (TextUtils.equals(wvHour.getSelectedItem(), hourValueArr[i])) {
                            position = i;
                            break;
                        }
                    }
                }
                wvHour.setItems(list, position);
            }
        });

        final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_no_remind = (TextView) view.findViewById(R.id.tv_no_remind);

        tv_no_remind.setVisibility(View.VISIBLE);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String text = wvDate.getSelectedItem();
                String date;
                String hour;
                // For the first date, both wheel texts are used as shown. For later dates, the
                // text from "周" onward is cut off, so those items must contain "周", or substring
                // throws. The hour then comes from mx_hour_arr_value by position, so that array
                // must be at least as long as the hour list.
                if (wvDate.getSelectedPosition() == 0) {
                    date = wvDate.getSelectedItem();
                    hour = wvHour.getSelectedItem();

                } else {
                    date = text.substring(0, text.indexOf("周")).trim();
                    hour = defaultHourValueArr[wvHour.getSelectedPosition()];
                }

                // The chosen date and hour become the timestamp passed as the fourth addBacklog
                // argument.
                String timestampStr = String.valueOf(DateFormatUtils.parseTimestamp(
                        ConversationActivity.invokeHandleSelectedDateStr(ConversationActivity.this, date + " " + hour)));

                // remind at the start of the next hour
                Calendar calendar = Calendar.getInstance();
                // The reminder falls at the start of the next hour. Calendar.add rolls over days,
                // so 23:40 gives 00:00 on the next day. The five-argument set keeps seconds and
                // milliseconds from now, so 14:25:37 gives 15:00:37.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCal = Calendar.getInstance();
                remindCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);

                BacklogApi backlogApi = new BacklogApi();
                // The reminder time is sent as Unix seconds. Dividing by 1000 drops the
                // milliseconds.
                backlogApi.addBacklog(key, String.valueOf(remindCal.getTimeInMillis() / 1000), null, timestampStr, null, null, null, new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)));
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same reminder time as the OK button, but with null in place of the chosen timestamp.
        tv_no_remind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCal = Calendar.getInstance();
                remindCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);

                BacklogApi backlogApi = new BacklogApi();
                backlogApi.addBacklog(key, String.valueOf(remindCal.getTimeInMillis() / 1000), null, null, null, null, null, new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)));
            }
        });
        return view;
    }

    /**
     * The favorite type comes from the message's plugin location type. After a successful call the
     * list refreshes only when canLoadMore is set, then a toast confirms.
     */
    private void favoriteMessage(ConversationMessage message) {

        String favoriteType = ChatMessageUtils.getPluginLocationType(message);

        MessageCollectionApi api = new MessageCollectionApi();
        api.collectMessageWithType(message.getMessage_id(), favoriteType, new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object response) {
                ConversationActivity activity = ConversationActivity.this;
                if (activity.canLoadMore) {
                    activity.refreshMessages();
                }
                WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The file name is the current time in milliseconds, with no extension. Nothing happens when
     * external storage is not mounted.
     */
    private void takePhotoFromCamera() {
        String cameraPhotoName = System.currentTimeMillis() + "";

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File file = new File(StoragePaths.getPhotoDir(), cameraPhotoName);
        getTakePhoto().pickFromCapture(file);
    }

    static ChatUpComingDialog getFooterController(ConversationActivity activity) {
        return activity.chatPanelState;
    }

    static void setDraftSaveTask(ConversationActivity activity, DraftSaveTask task) {
        activity.draftSaveTask = task;
    }

    static void openVoiceInput(ConversationActivity activity) {
        activity.showVoiceInput();
    }

    /**
     * 底部菜单布局
     */
    private void initFooter() {
        panelLayout = (LinearLayout) this.findViewById(R.id.footer_texttolist_container);
        this.panelLayout.setVisibility(View.VISIBLE);
        emojiIcon = (ImageView) this.findViewById(R.id.footer_texttolist_switcher);
        this.stubView = (ViewStub) this.findViewById(R.id.conversation_footer_ocu);
        this.stubView.inflate();

        // stubView and emptyViewStub are always toggled as a pair, so exactly one of them is
        // visible. atBottom picks which one starts visible.
        if (atBottom) {
            stubView.setVisibility(View.VISIBLE);
            emptyViewStub.setVisibility(View.GONE);
        } else {
            stubView.setVisibility(View.GONE);
            emptyViewStub.setVisibility(View.VISIBLE);
        }

        this.emojiIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationActivity activity = ConversationActivity.this;

                // Each click flips the expanded state. Expanded shows the OCU view and hides
                // emptyViewStub. This switcher also hides the soft keyboard, which the
                // switch2input button below does not.
                boolean isGraphShow = !isFooterExpanded(activity);
                setOcuMode(activity, isGraphShow);
                if (isGraphShow) {
                    ViewStub ocuStub = ConversationActivity.getStubView(activity);
                    ocuStub.setVisibility(View.VISIBLE);
                    // 强制隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

                    emptyViewStub.setVisibility(View.GONE);

                } else {
                    ViewStub ocuStub = ConversationActivity.getStubView(activity);
                    ocuStub.setVisibility(View.GONE);
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
        });

        this.emojiButton = (ImageView) this.findViewById(R.id.conversation_footer_switch2input);
        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationActivity activity = ConversationActivity.this;

                boolean isGraphShow = !isFooterExpanded(activity);

                setOcuMode(activity, isGraphShow);
                if (isGraphShow) {
                    ViewStub ocuStub = ConversationActivity.getStubView(activity);
                    ocuStub.setVisibility(View.VISIBLE);
                    emptyViewStub.setVisibility(View.GONE);
                } else {
                    ViewStub ocuStub = ConversationActivity.getStubView(activity);
                    ocuStub.setVisibility(View.GONE);
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
        });

        this.attachBar = (LinearLayout) this.findViewById(R.id.conversation_footer_menu_container);
        this.loadingContainer = (LinearLayout) findViewById(R.id.request_loading);
        // Without an OCU owner the menu bar stays empty. The menu data itself is read from
        // ocuInfo.
        if (this.ocuOwner == null) {
            return;
        }
        int ocuCount = this.ocuInfo.getOcuMenus().size();

        ConversationOcuMenu menu;
        // weightSum equals the menu count and each item gets weight 1, so items share the width
        // equally. For example, 3 menus each take a third of the bar.
        this.attachBar.setWeightSum(this.ocuInfo.getOcuMenus().size());
        // Existing menu views and submenus are removed first, so repeated calls do not duplicate
        // entries.
        this.attachBar.removeAllViews();

        this.submenuContainer = (LinearLayout) this.findViewById(R.id.ocu_submenu_container);
        this.submenuContainer.removeAllViews();

        for (int i = 0; i < ocuCount; i++) {
            menu = this.ocuInfo.getOcuMenus().get(i);

            // menuView ends up holding the last menu created. Each listener receives its own menu
            // instance.
            this.menuView = new OcuMenuView(this, menu, i);

            this.menuView.setOnClickListener(new OcuMenuClickListener(menu));
            this.menuView.setOnSubMenuClickListener(new ConversationActivity.ItemClickListener(menu, this.menuView));
            this.attachBar.addView(this.menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }
  private LinearLayout attachLayout;
  private TextView voiceTextView;
  private RelativeLayout toolbarLayout;

  /**
   * Handles an item picked from the long-click options dialog of a message.
   */
  private void handleOptionsItem(DialogInterface dialog, OptionsItemBean item,
                                 ConversationMessage message, int id) {
    if (item == OptionsItemBean.QUOTE) {
      replyToMessage(message, true);
    } else if (item == OptionsItemBean.DELETE) {
      deleteMessage(message, currentUserId);
    } else if (item == OptionsItemBean.COPY) {
      copyMessageToClipboard(message);
    } else if (item == OptionsItemBean.FORWARD) {
      forwardMessage(message);
    } else if (item == OptionsItemBean.COLLECT) {
      favoriteMessage(message);
    } else if (item == OptionsItemBean.DEAL_LATER) {
      resendMessage2(message);
    } else if (item == OptionsItemBean.LOCATE_TO_MESSAGE) {
      onMessageSelected(message);
    } else if (item == OptionsItemBean.REVOKE) {
      revokeMessage(message);
    } else if (item == OptionsItemBean.TRANSLATE_TO_TEXT) {
      // In this branch and the later index-based ones, the message is looked up in messageList2 by
      // id rather than taken from the message argument, so id must be a valid index into that
      // list.
      ConversationMessage conversationMessage = messageList2.get(id);

      if (!WBSysUtils.isNetworkConnected(this)) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(R.string.mx_error_no_network_for_voice_convert_words));
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
          }
        });
        Dialog noNetworkDialog = builder.create();
        noNetworkDialog.setCancelable(false);
        noNetworkDialog.show();
        return;
      }

      // The new flag is cleared in the database and in memory before any conversion state changes.
      ChatDatabase.getInstance(this).clearNewFlag(conversationMessage);
      conversationMessage.setNew_flag("false");
      messageAdapter.notifyDataSetChanged();

      // Empty text sets state 1 and starts conversion. Existing text with state -1 only shows the
      // failure toast. Any other existing text sets state 2 without converting again.
      String voiceConvertWords = conversationMessage.getVoiceConvertWords();
      if (TextUtils.isEmpty(voiceConvertWords)) {
        conversationMessage.setVoiceConvertState(1);
        messageAdapter.notifyDataSetChanged();
        convertVoiceToText(conversationMessage);
      } else if (conversationMessage.getVoiceConvertState() == -1) {
        WBSysUtils.toast(this, getString(R.string.mx_voice_convert_words_failed), Toast.LENGTH_SHORT);
      } else {
        conversationMessage.setVoiceConvertState(2);
        messageAdapter.notifyDataSetChanged();
      }
    } else if (item == OptionsItemBean.STOP_TRANSLATE) {
      messageList2.get(id).setVoiceConvertState(0);
      messageAdapter.notifyDataSetChanged();
      // The handler is nulled after cancel, so a later stop does nothing to it.
      if (voicePlayer != null) {
        voicePlayer.cancel();
        voicePlayer = null;
      }
    } else if (item == OptionsItemBean.RETRACT_TEXT) {
      messageList2.get(id).setVoiceConvertState(0);
      messageAdapter.notifyDataSetChanged();
    } else if (item == OptionsItemBean.SAVE_TO_CLOUD_SAFE) {
      saveToSafetyDepositBox(message);
    } else if (item == OptionsItemBean.ADD_TO_SCHEDULE) {
      createCalendarEvent(message);
    } else if (item == OptionsItemBean.USE_SPEAKERS) {
      toggleSpeaker(true);
    } else if (item == OptionsItemBean.USE_EARPIECE) {
      toggleSpeaker(true);
    } else if (item == OptionsItemBean.ADD_TO_STICKER) {
      addToStickers(message);
    } else if (item == OptionsItemBean.VIEW_ALBUM) {

    } else if (item == OptionsItemBean.SAVE_TO_MY_CLOUD_SPACE) {
      ConversationMessage tmpMessage = messageList2.get(id);
      // The service receives the id resolved through MessageGraphCache, not the message's own id.
      String sourceMsgId = MessageGraphCache.getInstance().getSourceId(tmpMessage);

      new ConversationService().saveCloudFileToMySpace(sourceMsgId, new WBViewCallBack(this) {
        @Override
        public void failure(MXError error) {
          super.failure(error);
        }

        @Override
        public void success(Object data) {
          super.success(data);
          WBSysUtils.shortToast(mContext, R.string.mx_safety_deposit_box_save);
        }
      });
    } else if (item == OptionsItemBean.SAVE_TO_GROUP_CLOUD_SPACE) {

    } else if (item == OptionsItemBean.DOWNLOAD_FILE || item == OptionsItemBean
      .WATCH_FILE) {
      WBSysUtils.downloadConversationFile(this,
        ChatDatabase.getInstance(this).getChatFileWrap(message), true,
        true, 0, 0, new FileDownloader3.DownloadListener() {
          @Override
          public void onError(String errorMessage) {

          }

          @Override
          public void onProgress(long totalBytes, long downloadedBytes) {
          }

          @Override
          public void onComplete(File download) {
            // On completion the message is marked read. Multi-user conversations go through
            // ChatController with the large-conversation flag. All others go through
            // MessageReadMarker, which then always receives false for the multi-user argument.
            boolean isMultiConv = conversation.isMultiUser();
            boolean isOCU       = conversation.isOCUConversation();
            if (isMultiConv) {
              ChatController.getInstance()
                .markReadMultiConversationMessage(ConversationActivity.this, message,
                  conversation.isLarge_conv(), null);
            } else {
              MessageReadMarker.getInstance().markRead(ConversationActivity.this, message,
                isMultiConv, message.isSecretChat(), isOCU);
            }
          }

          @Override
          public void onDuplicate(FilePO filePO, File file) {

          }
        });
    } else if (item == OptionsItemBean.EDIT) {
      // The original path is passed only when that local file exists, otherwise null.
      String origin = null;
      if (FileUtils2.exists(message.getLocalOriginal())) {
        origin = message.getLocalOriginal();
      }

      String url = message.getOpen_preview_url();
      String originUrl = message.getDownload_url();
      String thumbUrl = message.getThumbnail_url();
      // Fallbacks: the view url is the preview url, or the thumbnail url when the preview is
      // empty. The original url is the download url, or the view url when the download url is
      // empty. Example: preview "", download "", thumbnail "t" gives url "t" and originUrl "t".
      if (!TextUtils.isEmpty(url)) {
        originUrl = TextUtils.isEmpty(originUrl) ? url : originUrl;
      } else {
        url = thumbUrl;
        originUrl = TextUtils.isEmpty(originUrl) ? thumbUrl : originUrl;
      }

      // The local thumbnail wins over the remote url whenever that file exists.
      String thumb = url;
      if (FileUtils2.exists(message.getLocalThumbnail())) {
        thumb = message.getLocalThumbnail();
      }

      ChatMessageUtils.editImage(this, origin, originUrl, thumb);
    } else if (item == OptionsItemBean.SET_TOP || item == OptionsItemBean.CANCEL_TOP) {
      toggleTopMessage(message);
    } else {
      enterMultiSelectMode(id);
    }
    // Every branch except the offline early return dismisses the options dialog here.
    dialog.dismiss();
  }

  private ConversationMessage createMessage(String path, String name) {
    return ChatMessageUtils.createFileMessage(this, conversation, path, name);
  }

  /**
   * Tints the multi-choice bar and wires its forward, collect, delete and more actions.
   */
  private void setupMultiChoiceBar(
    List<AppInfo> appInfoList) {
    // Color.parseColor throws IllegalArgumentException if the theme color string is not a parsable
    // color.
    final String attrColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
    final TextView transfer = (TextView) findViewById(R.id.tv_multi_forward);
    final TextView collect = (TextView) findViewById(R.id.tv_multi_collect);
    final TextView delete = (TextView) findViewById(R.id.tv_multi_delete);
    final TextView more = (TextView) findViewById(R.id.tv_multi_more);
    transfer.setTextColor(Color.parseColor(attrColor));
    collect.setTextColor(Color.parseColor(attrColor));
    delete.setTextColor(Color.parseColor(attrColor));
    more.setTextColor(Color.parseColor(attrColor));

    Drawable drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
    // setCompoundDrawables draws using the drawable's own bounds, so bounds must be set first or
    // the icon is not shown at its size.
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    transfer.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_collect_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    collect.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    delete.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    more.setCompoundDrawables(null, drawABLE, null, null);
    // The more action is hidden when there are no apps to offer. The secret and secrecy checks at
    // the end can hide it again, so they must stay after this.
    if (appInfoList == null || appInfoList.isEmpty()) {
      more.setVisibility(View.GONE);
    } else {
      more.setVisibility(View.VISIBLE);
    }
    messageAdapter.setListener(new ConversationMessageAdapter.ForwardListener() {
      @Override
      public void onForwardChanged(int position, boolean isForward) {
      }

      @Override
      public void onForwardSelectionChanged(Boolean isSelected) {
        // The theme color is read again on every selection change instead of reusing the value
        // captured when the bar was set up.
        String attrColor0 = MXThemeSkinPreferenceUtil.getCurrentThemeColor(ConversationActivity
          .this);
        transfer.setClickable(isSelected);
        collect.setClickable(isSelected);
        delete.setClickable(isSelected);
        more.setClickable(isSelected);
        // The selected state restores themed text and tinted icons. The unselected state uses grey
        // text and the untinted "normal" icons.
        if (isSelected) {
          transfer.setEnabled(true);
          collect.setEnabled(true);
          delete.setEnabled(true);
          more.setEnabled(true);

          transfer.setTextColor(Color.parseColor(attrColor0));
          collect.setTextColor(Color.parseColor(attrColor0));
          delete.setTextColor(Color.parseColor(attrColor0));
          more.setTextColor(Color.parseColor(attrColor0));

          Drawable drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          transfer.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_collect_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          collect.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          delete.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          more.setCompoundDrawables(null, drawABLE, null, null);
        } else {
          transfer.setEnabled(false);
          collect.setEnabled(false);
          delete.setEnabled(false);
          more.setEnabled(false);
          transfer.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          collect.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          delete.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          more.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          Drawable drawABLE = getResources().getDrawable(R.drawable.mx_muti_forward_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          transfer.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_collect_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          collect.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_delete_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          delete.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_more_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          more.setCompoundDrawables(null, drawABLE, null, null);
          // After disabling the bar, the current visibility of footer and header is passed to
          // updateViewState. A missing view counts as hidden.
          boolean isShowInput    = false;
          boolean isShowHeadView = false;
          View footerView = getFooterView(ConversationActivity.this);
          if (footerView != null) {
            if (footerView.getVisibility() == View.VISIBLE) {
              isShowInput = true;
            }
          }
          View headerView = getHeaderLayout(ConversationActivity.this);
          if (headerView != null) {
            if (headerView.getVisibility() == View.VISIBLE) {
              isShowHeadView = true;
            }
          }
          accessUpdateMultiChoiceButtons(ConversationActivity.this, isShowInput, isShowHeadView);
        }
      }
    });
    transfer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<ConversationMessage> list = messageAdapter.getForwardedMessages();
        // Forwarding is skipped when nothing is selected.
        if (list != null && list.size() > 0) {
          callAppendMessages(ConversationActivity.this, list, false);
        }
      }
    });
    collect.setOnClickListener(v -> onCollectClick(v));
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new MXDialog.Builder(ConversationActivity.this)
          .setMessage(getResources().getString(R.string.mx_sure_delete))
          .setPositiveButton(getResources().getString(R.string.mx_delete),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                List<ConversationMessage> list = messageAdapter.getForwardedMessages();
                // Each selected message is deleted one by one. Then loading more is turned off and
                // the selection is reported as cleared.
                for (ConversationMessage temp : list) {
                  deleteMessage(temp, currentUserId);
                }
                canLoadMore = false;
                setForwardMode(false, -1);
                dialog.dismiss();
              }
            })
          .setNegativeButton(getResources()
            .getString(R.string.mx_cancel_topic), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).show();
      }
    });
    more.setOnClickListener(new SaveToClickListener(this, appInfoList));
    // Secret chats and secrecy scenes keep only delete, overriding the app-list visibility of more
    // set above.
    if (conversation.isSecretChat()) {
      transfer.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      more.setVisibility(View.GONE);
      collect.setVisibility(View.GONE);
    } else if (ChatMessageUtils.isSecrecyScene(conversation)) {
      transfer.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      more.setVisibility(View.GONE);
      collect.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the provider's list as is when file download is disabled. Otherwise two entries with
   * only a name set are appended to that same list: save to local and save to phone.
   */
  private List<AppInfo> buildMoreAppList() {
    List<AppInfo> appInfoList =
      AppCenterController.getInstance().getAppsByLocation(this, conversation.isOCUConversation() ? AppDetailConfig.APP_LOCATION_IMMORE_OCU
        : conversation.isMultiUser() ? AppDetailConfig.APP_LOCATION_IMMORE_MUTI : AppDetailConfig.APP_LOCATION_IMMORE_SINGLE);
    if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
      return appInfoList;
    }
    String[] more = new String[]{
      getString(R.string.mx_multi_choice_more_save_to_local),
      getString(R.string.mx_multi_choice_more_save_to_phone)
    };
    // The bound 2 matches the length of the more array. Change both together.
    for (int i = 0; i < 2; i++) {
      String temp = more[i];
      AppInfo moreSaveAppInfo = new AppInfo();
      moreSaveAppInfo.setName(temp);
      appInfoList.add(moreSaveAppInfo);
    }
    return appInfoList;
  }

  /**
   * Package-level accessors let other classes read the progress dialog, set the loading flag and
   * trigger appending of messages.
   */
  static Dialog getDialog(ConversationActivity activity) {
    return activity.progressDialog2;
  }

  static void setLoadingMore(ConversationActivity activity, boolean loadingMore) {
    activity.loadingMore = loadingMore;
  }

  static void triggerAppend(ConversationActivity activity) {
    activity.appendConversationMessageList();
  }

  /**
   * Storing, sending and clearing the input run under one lock. Calls that synchronize on the same
   * lock cannot interleave with them.
   */
  private void sendMessage(ConversationMessage message) {
    synchronized (lock) {
      saveAndSendMessage(message);
      ConversationMessageSender.getInstance().queueDraftSend(this, conversation, message,
        sendCallback);
      inputEditText.setText("");
    }
  }

  /**
   * Builds an image (or gif emoji) message from the picked gallery item, stores it and sends it.
   */
  private void sendGalleryImage(Intent data, String viewPath, ConversationMessage message) {
    GalleryItem image = (GalleryItem) data.getSerializableExtra("recent_image");
    boolean isOriginal = data.getBooleanExtra("isorigin", false);
    GifInfo info = FileUtils2.readGifInfo(image.getSdcardPath());
    // The same condition is stored as the original-image flag further down, so the flag always
    // matches which file was used: the picked file itself, or a downscaled copy.
    if (isOriginal || info.isGif) {
      // isGif makes sure the gif don't compress
      viewPath = image.getSdcardPath();
    } else {
      viewPath = WBSysUtils.prepareSmallBitmap(image.getSdcardPath(), 0, 0);
    }
    // If no usable path came back, or the file is over the upload limit, nothing is stored or sent.
    if (viewPath != null) {
      if (WBSysUtils.checkAttachementSize(this, viewPath) != 0) {
        WBSysUtils.toast(this, String.format(getResources().getString(R.string
            .mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()),
          Toast.LENGTH_SHORT, true);
        return;
      }

      // The file name is the current time in milliseconds plus ".jpg", even when the source is a
      // gif.
      message = ChatMessageUtils.createImageMessage(this, conversation, viewPath,
        System.currentTimeMillis() + ".jpg");
      message.setOriginal_image(isOriginal || info.isGif);
      final String thumbPath = WBSysUtils.createImThumbnail(image.getSdcardPath());
      // Thumbnail and preview point at local files through the file scheme. A download url is set
      // only for original images.
      message.setThumbnail_url("file://" + thumbPath);
      message.setOpen_preview_url("file://" + viewPath);
      if (isOriginal) {
        message.setDownload_url("file://" + viewPath);
      }
      message.setLocalThumbnail(thumbPath);
      message.setLocalOriginal(viewPath);
      // A gif is sent as an emoji message. Its body is the JSON of an Emoji holding width, height
      // and the local original path.
      if (info.isGif) {
        message.setMessage_type("emoji_message");
        Emoji emoji = new Emoji();
        emoji.setWidth(info.width);
        emoji.setHeight(info.height);
        emoji.setPath(message.getLocalOriginal());
        message.setBody_text(JSON.toJSONString(emoji));
      }

      // The sort id is cleared before insert. The row id returned by insertMessage is set on the
      // message before it becomes the conversation's last message and is cached.
      message.setLocalSortId(null);
      ChatDatabase db = ChatDatabase.getInstance(this);
      message.setId(db.insertMessage(message));
      db.updateConversationLastMessage(message, conversation.getConversation_id(),
        currentUserId);
      updateConversationState(db);
      ChatSettings.getInstance().markDirty();
      // Descending order updates an existing cache entry. Otherwise the message is added to the
      // cache as new.
      if (descendingOrder) {
        MessageCache.getInstance().cacheUpdatedMessage(message);
      } else {
        MessageCache.getInstance().cacheMessage(message);
      }
      insertMessageAndSend(message, true);
    }
  }
    private List<ContactPeople> memberContacts;
    private int hintPosition;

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

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_YEAR, 180);

        DateRange dateRange = new DateRange();
        dateRange.setStartTime(calendar.getTime());
        dateRange.setEndTime(endCalendar.getTime());

        return dateRange;
    }

    static int getListPosition(ConversationActivity conversationActivity) {
        return conversationActivity.listPosition;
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
            FilePickerParcelObject pickedFiles = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
            handlePickedFiles(pickedFiles);
        }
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
                            ConversationActivity.this.sendMessageLocked(message);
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
                            ConversationActivity.invokeSendMessage(ConversationActivity.this, message);
                        }
                    };

                    handler.postDelayed(r, 500);

                    break;
                case "image":
                    handler = new Handler();
                    r = new Runnable() {

                        @Override
                        public void run() {
                            ConversationActivity.this.sendFileWithNetworkCheck(message);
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
        sceneNameView = findViewById(R.id.title_scene_name);
        ownnessView = findViewById(R.id.rvOwnness);
        avatarView = findViewById(R.id.ivOwnness);
        ownnessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonStatePopup();
            }
        });

        audioModeCloseView = findViewById(R.id.iv_conversation_audio_mode_close);
        audioModeCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAudioHeadphoneTip(v);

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


        updateSceneName();
        refreshDeptFlag();
        initTitleBar();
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
                            getChatBinder(ConversationActivity.this).dismiss();

                            if (!TextUtils.isEmpty(lastInputText)) {
                                MXCreateScheduleActivity.start(ConversationActivity.this, lastInputText);
                                setLastInputText(ConversationActivity.this, null);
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
    // 录制语音
    /**
     * 发送语音按钮
     */
    private ImageView                                      tipImage;
    private FrameLayout                                    panelContainer;
    private boolean                                        textInputMode = true;
    private boolean                                        keepInputAfterSend;
    private boolean                                        softInputShown;

    /**
     * A second press closes the panel. Otherwise it switches from emoji to attachments and forces
     * text-input mode.
     */
    private void toggleAttachPanel(View currentButton) {
        if (attachPanelShown) {
            attachPanelShown = false;
            refreshInputBar(0);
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
        if (!emojiContainer.isShown()) {
            if (softInputShown) {
                WindowUtils.hideSoftInput(inputEditText);
            }
            if (emojiContainer != null) {
                emojiContainer.setVisibility(View.VISIBLE);
            }
            chatController.showRecentImagePopView(this, currentButton);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        emojiPanel.setVisibility(View.GONE);
        if (quickOperationView != null) {
            quickOperationView.setAttachShow(true);
            quickOperationView.updateVisibility();
        }
        // 切回文字输入模式
        if (!textInputMode) {
            textInputMode = true;
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            textPanel.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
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
            copyText = ChatMessageUtils.copyCardText(this, compositeMessageBody.getMessageList().get(at));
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
        return sp.getBoolean("msg_sendstate_end", false);
    }

    /**
     * The static accessors give other classes in this package access to private state.
     */
    static LinearLayout getInputLayout(ConversationActivity activity) {
        return activity.textPanel;
    }

    static void setAudioPlayer(ConversationActivity activity, DownloadManager audioPlayer) {
        activity.audioPlayer = audioPlayer;
    }

    static void callDownloadMessageFile(ConversationActivity activity, ConversationMessage message, FileTransferTask task, int count,
            AtomicInteger counter) {
        activity.sendOrForwardMessage(message, task, count, counter);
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
        this.addMessageAndSendDefault(sent, false, false);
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
        activity.runOcuMenuAction(menu);
    }

    @TargetApi(9)
    private void initEmojiPanel() {
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        emojiPanel.bindInput(inputEditText, MXFeatureEngine.getInstance(this).checkFeatureEnable("sticker"), new EmojiPanel.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                callSendEmojiMessage(ConversationActivity.this, emoji);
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

    private void forwardMessage(ConversationMessage message) {
        List<ConversationMessage> messages = new ArrayList<>();
        messages.add(message);
        forwardMessages(messages, 5);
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
        forwardMessages(messageListView.getFirstVisiblePosition(), messageAdapter.findFirstForwardedIndex());
    }

    private void scrollToLastPosition(View view) {
        forwardMessages(messageListView.getLastVisiblePosition(), messageAdapter.findLastForwardedIndex());
    }

    static ImageView getTipImage(ConversationActivity activity) {
        return activity.tipImage;
    }

    static Handler getUiHandler(ConversationActivity activity) {
        return activity.uiHandler2;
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

    static PopupWindow getPopupWindow(ConversationActivity activity) {
        return activity.popupWindow;
    }

    static void setCeilingEnabled(ConversationActivity activity, boolean ceilingEnabled) {
        activity.ceilingEnabled = ceilingEnabled;
    }

    protected View workingStateView;

    protected ImageView workingStateIcon;

    private TextView replyPreview;

    private TextView headerTextView;

    private ScreenShotListenManager screenShotManager;

    private DownloadManager downloadManager;

    private ConversationMessageMenu messageMenu;

    private ImageView onlineIndicator;

    private RelativeLayout inputBarLayout;

    private int scrollPosition;

    static void callUpdateInputBar(ConversationActivity activity) {
        activity.updateTopicHint();
    }

    private void registerChatNotifier() {
        // Only non-secret conversations with a pending sync register the unread listener.
        if (this.conversation.isSecretChat())
            return;
        if (!this.hasPendingSync)
            return;
        MXUIEngine.getInstance().getChatManager().addChatItemNotifierListener(new ChatManager.ChatItemNotifier() {

            @Override
            public void refreshChatUnReadCount(int unReadCount) {
                ConversationMessageAdapter adapter = ConversationActivity.this.messageAdapter;
                // When the adapter's image button is showing, the left unread counter stays hidden
                // whatever the count.
                if (adapter != null && adapter.getImgbtnVisible()) {
                    leftUnreadCountView.setVisibility(View.GONE);
                    getRightUnreadCountView(ConversationActivity.this).setVisibility(View.GONE);
                    return;
                }

                if (unReadCount <= 0) {
                    leftUnreadCountView.setVisibility(View.GONE);
                    getRightUnreadCountView(ConversationActivity.this).setVisibility(View.GONE);
                    return;
                }

                // Counts are capped for display, so 1500 unread shows as 999.
                if (unReadCount >= 999) {
                    unReadCount = 999;
                }
                TextView titleView = MXUIEngine.getInstance().getChatManager().getHeaderTitleView();
                if (titleView == null) {
                    return;
                }
                String titleTxt = titleView.getText().toString();
                if (titleTxt.contains("(")) {
                    titleTxt = titleTxt.substring(0, titleTxt.indexOf("("));
                }
                leftUnreadCountView.setVisibility(View.VISIBLE);
                getRightUnreadCountView(ConversationActivity.this).setVisibility(View.INVISIBLE);
                leftUnreadCountView.setText("" + unReadCount);
                getRightUnreadCountView(ConversationActivity.this).setText("" + unReadCount);
            }

        });
    }

    private void subscribeConversation(final UserAccount user) {
        // The id sent for refreshing upcoming items is "<user id>_<conversation id>", for example
        // 12_345.
        int userId = user.getCurrentIdentity().getId();
        int convId = this.conversation.getConversation_id();

        List<String> idList = new ArrayList<>();
        idList.add(userId + "_" + convId);
        ChatCacheManager.getInstance().refreshLastUpComings(this, idList);
        int creatorId = this.conversation.getCreator_id();
        // Announcements are loaded only when the current user has admin authority in this
        // conversation.
        if (this.conversation.hasAdminAuthority()) {
            ChatCacheManager.getInstance().loadAnnounce(this, convId, new MessageAdapterCallBack(this, this));
        }
    }

    /**
     * index must be the position of message in messageList, because that entry is removed before
     * the message is reinserted at position 0.
     */
    private void moveSecretMessageToTop(ConversationMessage message, int index) {

        // Only secret conversations reorder. Only a secret message whose local attach value is the
        // string "true" moves.
        if (!conversation.isSecretChat()) {
            return;
        }
        if (message != null && message.isSecretChat() && "true".equals(message.getLocalAttach_json())) {
            messageList.remove(index);
            messageList.add(0, message);
        }
    }

    /**
     * Takes the text after "MXRevokeTime=" up to the next comma, or up to a quote if there is no
     * comma, so "MXRevokeTime=123,x" gives "123". Without that marker the time is read from the
     * second comma-separated field, up to a quote. Empty or null input gives null.
     */
    private String parseRevokeTime(String revokedMessageJson) {
        if (TextUtils.isEmpty(revokedMessageJson)) {
            return null;
        }
        if (revokedMessageJson.contains("MXRevokeTime")) {
            String revokeTime = revokedMessageJson.split("MXRevokeTime=")[1];
            if (revokeTime.contains(",")) {
                return revokeTime.split(",")[0];
            }
            else {
                return revokeTime.split("'")[0];
            }
        }
        String revokeTime = revokedMessageJson.split(",")[1];
        return revokeTime.split("'")[0];
    }

    private int getConversationType() {
        // 1002 marks a multi-user conversation. 1001 covers single chats and a null conversation.
        if (conversation != null && conversation.isMultiUser()) {
            return 1002;
        }
        else {
            return 1001;
        }
    }

    static ScreenShotListenManager getScreenShotManager(ConversationActivity activity) {
        return activity.chatHelper2;
    }

    static LinearLayout getPanelLayout(ConversationActivity activity) {
        return activity.panelLayout;
    }

    static void setFilePicked(ConversationActivity activity, boolean picked) {
        activity.filePicked = picked;
    }

    static ConversationMessage callCreateMessage(ConversationActivity activity, String first, String second) {
        return activity.createMessage(first, second);
    }

    private void initSpeechInput() {
        speechInputView = (SpeechInputView) findViewById(R.id.mx_speech_input_view);
        speechInputView.setPermissionRequest(permissionRequest);
        speechInputView.setCallBackListener(new SpeechInputView.SpeechCallback() {

            @Override
            public void onResult2(String text, boolean lastRes) {
            }

            @Override
            public void onClear() {

            }

            @Override
            public void onCancel() {
                getSpeechInputView(ConversationActivity.this).setViewVisibility(View.GONE);
            }

            @Override
            public void onFinish(String data) {
                ConversationMessage message = findMessageById(ConversationActivity.this, data);
                ConversationActivity.this.sendMessageLocked(message);
            }

            @Override
            public void onEditTextClicked(String content) {
                Intent speechEdit = new Intent(ConversationActivity.this, ConversationSpeechInputEditActivity.class);
                speechEdit.putExtra("speech_content", content);
                // The edited speech text returns to this activity under request code 9997.
                startActivityForResult(speechEdit, 9997);

            }
        });

    }

    private void removeMessageForAll(final UserAccount user, final ConversationMessage message, final DialogInterface dialog, int which) {
        dialog.dismiss();

        // The single top id is wrapped in a set because the remove request takes a set of ids.
        int topId = TopMessageManager.getInstance().findTopIdOf(user.getAccount_id(), message.getConversation_id(), message.getMessage_id());
        Set<Integer> removeTopList = new HashSet<>();

        removeTopList.add(topId);
        TopMessageManager.getInstance().requestRemoveTopMessage(this, message.getConversation_id(), removeTopList, (success, changed, topMessageInfo) -> updateTopMessage(success, changed, topMessageInfo));
    }

    private void sendOrForwardMessage(ConversationMessage message, FileTransferTask fileTransferTask, int retryMode, AtomicInteger mtomSize) {
        // Card messages take the link download path. Every other type is resolved to its stored
        // file wrap, and the message is attached to that wrap before the file download starts.
        if ("card_message".equals(message.getMessage_type())) {
            downloadLinkFile(message, fileTransferTask, retryMode, mtomSize);
        }
        else {
            ChatDatabase cd = ChatDatabase.getInstance(this);
            ChatFileWrap chatFileWrap = cd.getChatFileWrap(message);
            chatFileWrap.setMessage(message);
            downloadConversationFile(chatFileWrap, fileTransferTask, retryMode, mtomSize);
        }
    }

    private void resetPendingSend() {
        editing = false;
        setForwardMode(Boolean.FALSE, -1);
    }

    private void playVoiceMessage(ConversationMessage currentMessage) {
        // Nothing happens while the audio is taken by something else.
        if (AudioMediaManager.getInstance().checkOccupyAudio(ConversationActivity.this)) {
            return;
        }
        // A tap while any voice is playing only stops playback, even on a different message, so
        // starting a new voice takes a second tap.
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            messageAdapter.setVoicePlaying(false);
            refreshMessageListOnUi();
            AudioMediaManager.getInstance().setPlayVoiceMode(ConversationActivity.this, false);
            return;
        }
        else {
            File audioFile = new File(StoragePaths.getVoiceDir() + File.separator + currentMessage.getFile_id() + ".amr");
            // A missing file is downloaded unless the send state is 2. In that state the first
            // upload file on the message is played instead.
            if (!audioFile.exists() && currentMessage.getMessageSendState() != 2) {
                downloadAudio(currentMessage);
            }
            else {
                toggleSpeaker(false);
                if (!audioFile.exists()) {
                    audioFile = currentMessage.getUploadFiles().get(0).getFile();
                }
                // When playback ends, audio focus is released, the next voice is auto-played and
                // the keep-screen-on flag set below is cleared.
                AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, false);
                        messageAdapter.setVoicePlaying(false);
                        refreshMessageListOnUi();
                        messageAdapter.autoPlayNextVoice();
                        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                AudioMediaManager.getInstance().setAudioFile(audioFile, currentMessage.getMessage_id());

                // Only received voices are marked read. Multi-user chats go through
                // ChatController, others through MessageReadMarker with an OCU flag taken from
                // ocu_id > 0.
                if (currentMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                    if (this.conversation.isMultiUser()) {
                        ChatController.getInstance().markReadMultiConversationMessage(this, currentMessage, this.conversation.isLarge_conv(), null);
                    }
                    else {
                        MessageReadMarker.getInstance().markRead(this, currentMessage, this.conversation.isMultiUser(), this.conversation.isSecretChat(), this.conversation.getOcu_id() > 0 ? true : false);
                    }
                }
                messageAdapter.setVoicePlaying(true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(ConversationActivity.this, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
                // The screen stays on during playback, until the completion listener clears the
                // flag.
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        refreshMessageListOnUi();
    }

    static ConversationOCUOwner getOcuOwner(ConversationActivity activity) {
        return activity.ocuOwner;
    }

    static SpeechInputView getSpeechInputView(ConversationActivity activity) {
        return activity.speechInputView;
    }

    static void setScrollPosition(ConversationActivity activity, int position) {
        activity.scrollPosition = position;
    }

    static void callUpdateMessageAt(ConversationActivity activity, ConversationMessage message, int index) {
        activity.cacheRichMessageView(message, index);
    }

    // Tops the message, or asks before removing it from the top messages when it is already topped.
    private void toggleTopMessage(final ConversationMessage message) {
        final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user and identity, this method does nothing.
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            if (TopMessageManager.getInstance().findTopIdOf(currentUser.getAccount_id(), message.getConversation_id(), message.getMessage_id()) == -1) {
                TopMessageManager.getInstance().requestSetTop(this, message, false, (success, changed, topMessageInfo) -> handleTopMessage(message, success, changed, topMessageInfo));
            }
            else {
                MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)
                        .setMessage(getString(R.string.mx_message_remove_for_all))
                        .setNegativeButton(getString(R.string.mx_dialog_cancel), (dialog, which) -> ignoreDialogClick(dialog, which))
                        .setPositiveButton(getString(R.string.mx_dialog_ok),
                                (dialog, which) -> removeMessageForAll(currentUser, message, dialog, which));
                builder.create();
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    private void showPersonExtension(WBPersonExtension extension) {
        // The signature starts hidden and appears only when "signature" is one of the listed
        // visible columns.
        signatureView.setVisibility(View.GONE);
        String signature = extension.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            List<UserDetailShow> userShow = extension.getUserShow();
            if (userShow != null && !userShow.isEmpty()) {
                // the signature is shown only when it is one of the visible columns
                for (UserDetailShow show : userShow) {
                    if (show != null && TextUtils.equals(show.getColumn(), "signature")) {
                        signatureView.setVisibility(View.VISIBLE);
                        signatureView.setText(signature);
                        break;
                    }
                }
            }
        }
        // Any non-empty online value other than "offline" counts as online. A working state icon
        // then takes precedence over the plain online state.
        if (!TextUtils.isEmpty(extension.getOnline()) && !"offline".equals(extension.getOnline())) {
            MXWorkingStateBean userState = extension.getUserState();
            if (userState != null && !TextUtils.isEmpty(userState.getIcon())) {
                ownnessView.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                offlineLabel.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(WorkingStateManager.getInstance().getColorImageUrl(this, userState.getIcon()), avatarView);
                return;
            }
            offlineLabel.setVisibility(View.GONE);
            updateOnlineStatus(extension);
            return;
        }
        // An empty online value is shown the same as "offline".
        iconImage.setVisibility(View.GONE);
        ownnessView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        offlineLabel.setVisibility(View.VISIBLE);
        offlineLabel.setBackgroundResource(R.drawable.bg_shape_offline);
        offlineLabel.setTextColor(Color.parseColor("#7A000000"));
    }

    private void finishSendMessage(ConversationMessage message, String msgString, VideoFfmpegUtils.VideoResult mResult, String filePath) {
        // A finishing activity skips the database update and the send entirely.
        if (isFinishing()) {
            return;
        }
        applyVideoResult(message, msgString, mResult, filePath);
        ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        // The message and the conversation's last message are stored before the list is refreshed,
        // so the refresh reads the new state.
        chatDatabase.updateMessageById(message);
        chatDatabase.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserId);
        updateConversationState(chatDatabase);
        ChatSettings.getInstance().markDirty();
        isAtBottom = true;
        refreshMessageList();
        // In descending order the newest message is at the top, so the list scrolls to position 0.
        // Otherwise it scrolls to the end of messageList2.
        if (descendingOrder) {
            scrollListToTop(0);
            messageListView.setSelection(0);
        }
        else {
            scrollToBottomDelayed(0);
            messageListView.setSelection(this.messageList2.size());
        }
        // The file send starts only after the list has been updated and scrolled.
        sendFileWithNetworkCheck(message);

    }

    private void insertAtMention(final int personId) {
        // Person id 0 never produces a mention.
        if (personId == 0) {
            return;
        }
        String mentionData = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(mentionData)) {
            return;
        }
        // Only ids listed in the conversation's comma-separated interlocutor ids can be mentioned.
        // The loop stops at the first match.
        String[] users = mentionData.split(",");
        if (users != null && users.length > 0) {
            for (int i = 0; i < users.length; i++) {
                String localId = users[i];
                if (TextUtils.equals(String.valueOf(personId), localId)) {
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationActivity.this, localId);
                    if (person != null) {
                        int personId2 = person.getPersonID();
                        String personName = person.getName();
                        int startIndex = inputEditText.getSelectionEnd();
                        // One character before the cursor is deleted before the mention text is
                        // posted, unless the cursor is at position 0.
                        if (startIndex > 0) {
                        	inputEditText.getText().delete(startIndex - 1, startIndex);
                        }
                        if (personName != null && !"".equals(personName)) {
                            // Every name other than the "at all" entry needs a non-zero person id,
                            // or nothing is inserted.
                            if (!TextUtils.equals(getString(R.string.mx_conversation_person_at_all), personName)) {
                                if (personId2 == 0) {
                                    break;
                                }
                            }
                            if (personId2 != 0) {
                                // The mentioned id is stored as both key and value, so a repeated
                                // mention keeps one entry.
                                atMentionIds.put(personId2, personId2);
                            }
                            // The text is inserted through message code 7 on uiHandler2, not
                            // directly into the field.
                            Message message = uiHandler2.obtainMessage(7, "@" + personName + getString(R.string.mx_conversation_person_at_me));
                            uiHandler2.sendMessage(message);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void showActionPanel() {
        // Users prohibited from posting never get the action panel.
        if (conversation.isMineProhibited())
            return;
        actionPanel.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onFooterClick(view);
            }
        });
        // Opening the panel marks the draft as changed.
        draftDirty = true;
    }

    static boolean isInputLocked(ConversationActivity activity) {
        return activity.inputLocked;
    }

    static boolean isFilePicked(ConversationActivity activity) {
        return activity.filePicked;
    }

    static void setDissolvePending(ConversationActivity activity, boolean pending) {
        activity.dissolvePending = pending;
    }

    static void callRefreshTopBar(ConversationActivity activity) {
        activity.updateVipMessageButton();
    }

    private void applyConversation(Conversation c) {
        if (c == null) {
            return;
        }
        boolean isTemporaryConversation = false;
        // When the current conversation is a draft, loading more is disabled and the cached
        // messages are dropped. The list is reloaded after the new conversation is applied.
        if (this.conversation != null && this.conversation.isDraft()) {
            canLoadMore = false;
            clearCachedMessages();
            isTemporaryConversation = true;
        }
        this.conversation = c;
        updateSceneName();
        refreshDeptFlag();
        loadMembers();
        applyMultiUserInputState();
        if (this.conversation.isMultiUser()) {
            // For multi-user chats the VIP list is rebuilt from the database ids followed by the
            // conversation's own ids, with each id kept once.
            vipIds.clear();
            List<String> dbVips = ChatDatabase.getInstance(ConversationActivity.this).getVipPersonIds(currentUserId);
            List<String> vips = this.conversation.getVipIDList();
            if (dbVips != null && !dbVips.isEmpty()) {
                vipIds.addAll(dbVips);
            }
            if (vips != null && !vips.isEmpty()) {
                for (String vipId : vips) {
                    if (!vipIds.contains(vipId)) {
                        vipIds.add(vipId);
                    }
                }
            }
        }
        initTitleBar();
        initChatHeader();
        // The adapter's creator and upcoming-authority flags must follow the new conversation
        // before the list is redrawn.
        messageAdapter.setGroupCreator(ConversationMessageHelper.getInstance().isCreator(conversation, conversation.getCurrent_user_id()));
        messageAdapter.setHasUpComingAuthority(conversation.hasAdminAuthority());
        messageAdapter.notifyDataSetChanged();
        ChatSettings.getInstance().clearPageId();
        ChatSettings.getInstance().setSelectedIndex(this.conversation.getConversation_id());
        // The reload happens only after every field above reflects the new conversation.
        if (isTemporaryConversation) {
            clearCachedMessages();
            loadMessageList();
        }
    }

    private void updateReplyPreview(ConversationMessage msg, boolean topMessage) {
        // Only the message currently being replied to changes the preview. An unknown sender
        // leaves it unchanged.
        if (replyMessageId == msg.getMessage_id()) {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, msg.getSender_id());
            if (person == null) {
                return;
            }
            String sender = person.getName() + ": ";
            // A revoked message wins over the deleted state when both apply.
            if ("revoked_message".equals(msg.getMessage_type())) {
                replyPreview.setText(String.format(getResources().getString(R.string.mx_message_reply_to_revoked), sender));
            }
            else if (topMessage) {
                replyPreview.setText(String.format(getResources().getString(R.string.mx_message_reply_to_deleted), sender));
            }
        }
    }

    private void checkDownloadAllowed(final ConversationMessage message) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi counts only when it is available and fully connected.
        boolean isWifiConnected = mWifi != null && mWifi.isAvailable() && mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        String limit = PreferenceHelper.getValue(this, "mx_down_file_size_limit");
        int sizeLimit = 0;
        // An empty limit setting leaves the limit at 0, so any non-empty file off Wi-Fi asks for
        // confirmation.
        if (!TextUtils.isEmpty(limit))
            sizeLimit = Integer.parseInt(limit);
        long length = 0;
        List<UploadFile> chatFiles = message.getUploadFiles();
        // Only files that exist locally add to the size, which is a byte total compared directly
        // with the limit.
        for (UploadFile existFile : chatFiles) {
            if (existFile.getFile().exists()) {
                length += existFile.getFile().length();
            }
        }

        // Off Wi-Fi and over the limit, the message is sent only after the user confirms, and then
        // as a card message. On Wi-Fi or within the limit it goes straight to sendNewMessage.
        if (!isWifiConnected && length > sizeLimit) {
            WBSysUtils.showSystemDialog(this, getString(R.string.mx_system_tip), getString(R.string.mx_file_to_server_no_wifi_confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ConversationActivity.callSendNewMessage(ConversationActivity.this, message);

                        }
                    }, null, true);
            return;
        }
        sendNewMessage(message);

    }

    private ConversationService getChatHelper() {
        // The service is created on first use and reused afterwards.
        if (chatHelper == null) {
            chatHelper = new ConversationService();
        }
        return chatHelper;
    }

    static ChatController getChatController(ConversationActivity activity) {
        return activity.chatController;
    }

    static ViewStub getStubView(ConversationActivity activity) {
        return activity.stubView;
    }

    static void setRefreshing(ConversationActivity activity, boolean refreshing) {
        activity.isRefreshing = refreshing;
    }

    static void callUpdateMessageState(ConversationActivity activity, ConversationMessage message, boolean flag) {
        activity.postMessageUpdate(message, flag);
    }

    private void confirmResendMessage(final ConversationMessage message) {
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_conversation_message_resend_tip), "",
                getString(R.string.mx_conversation_message_resend),
                getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendMessage(message);
                    }
                }, null, true);
    }
    private TextView subtitleView;
    private   boolean                                 ocuMode;

    private void resendMessage2(ConversationMessage message) {
        String text = MessageContentFactory.getInstance().getPlainText(this, message );
        MessageCollectionApi delayApi = new MessageCollectionApi();
        delayApi.addDelayMessage(message.getMessage_id(), text, new WBViewCallBack(this){
            @Override
            public void success(Object data) {
                // The delay status is saved and the toolbar updated only on success; failures go
                // to the WBViewCallBack default.
                ChatToolBarHelper.getInstance().saveDelayStatus(ConversationActivity.this, true);
                ChatToolBarHelper.getInstance().updateToolBarDelayStatus(ConversationActivity.this, true);
                WBSysUtils.showSucceedDialog(ConversationActivity.this);
            }
        } );
    }

    private void openOcuMenu(ConversationOcuMenu menu) {
        ChatController.getInstance().handleWEBUrl(this, conversation.getConversation_id(), currentUserId, menu.getContent(), null, false, new NativeOperation(1101));
    }

    /**
     * Reference counting is switched off first so one release() frees the lock however many times
     * it was acquired. Nulling the field makes later calls do nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void sendFileWithNetworkCheck(final ConversationMessage message) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi counts only when it is both available and CONNECTED. A connecting or absent Wi-Fi
        // network is treated as no Wi-Fi.
        boolean isWifiOpend = wiFiNetworkInfo != null && wiFiNetworkInfo.isAvailable() && wiFiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        String limitStr = PreferenceHelper.getValue(this, "mx_down_file_size_limit");
        // An empty or absent limit leaves 0, so any non-empty upload off Wi-Fi asks first. A
        // non-numeric stored value makes parseInt throw NumberFormatException.
        int fileLimit = 0;
        if (!TextUtils.isEmpty(limitStr)) {
            fileLimit = Integer.parseInt(limitStr);
        }

        List<UploadFile> uploadFiles = message.getUploadFiles();
        long totalSize = 0;
        if (uploadFiles != null) {
            for (UploadFile file : uploadFiles) {
                // Files that are null or no longer exist add nothing to the total.
                if(file.getFile() != null && file.getFile().exists()) {
                    totalSize += file.getFile().length();
                }
            }
        }

        // Off Wi-Fi and above the limit, the send waits for the user to confirm, and cancelling
        // sends nothing. Both paths go through sendImageMessage.
        if (!isWifiOpend && totalSize > fileLimit) {
            WBSysUtils.showSystemDialog(this, getString(com.welbefen.kit.R.string.mx_system_tip),
                    getString(com.welbefen.kit.R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConversationMessageSender.getInstance().sendImageMessage(ConversationActivity.this, conversation, message);
                }
            }, null, true);
        }
        else {
            ConversationMessageSender.getInstance().sendImageMessage(ConversationActivity.this, conversation, message);
        }
    }
    private void refreshConversation() {
        // Only multi-user conversations are refreshed, and only when a current identity exists to
        // supply the network id.
        if (!conversation.isMultiUser()) {
            return;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        int network_id = userAccount.getCurrentIdentity().getNetwork_id();
        ConversationService conversationService = new ConversationService();
        conversationService.updateConversationFlag(conversation.getConversation_id(), network_id, new WBViewCallBack(this) {

            @Override public void failure(MXError error) {
                super.failure(error);
            }

            @Override public void success(Object data) {
                // Any reply that is not a Conversation leaves the current one in place.
                if (data instanceof Conversation) {
                    Conversation conversationNew = (Conversation)data;
                    conversation= conversationNew;
                }
            }
        });
    }

    static GestureDetector getGestureDetector(ConversationActivity activity) {
        return activity.gestureDetector;
    }

    static void setSendingVoice(ConversationActivity activity, boolean value) {
        activity.fromCircle = value;
    }

    static void reloadOcuSettings(ConversationActivity activity) {
        activity.queryMessageReadStatus();
    }
    private void appendMessages(List<ConversationMessage> messagesToAdd, boolean held) {
        // The fixed value 5 is always passed.
        confirmForwardMessages(messagesToAdd, held, 5);
    }

    private int findSecretChatId() {
        List<Conversation> conversations = MXUIEngine.getInstance().getChatManager().queryConversationList(this);
        for (Conversation item : conversations) {
            if (item.isSecretChat() && item.getInterlocutor_user_ids().contains(conversation.getInterlocutor_user_ids())) {
                return item.getConversation_id();
            }
        }
        // Returns -1 when no secret chat's interlocutor ids contain this conversation's.
        return -1;
    }

    private void applyTitleBarTheme() {
        int style = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (style != 1 && !MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
            Drawable background = leftUnreadCountView.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) background;
                String themeColor = MXThemeSkinPreferenceUtil.getThemeGroupColor(this, "group-1");
                // The "#1A" prefix adds an alpha byte to a six-digit hex color, giving #AARRGGBB
                // at 0x1A/0xFF, about 10% opacity. Color.parseColor throws
                // IllegalArgumentException if the stored color is not six hex digits.
                drawable.setColor(Color.parseColor("#1A" + themeColor));
            }
        } else {
            // For style 1 or a manager-applied skin, the default badge drawable is restored and
            // any tint is dropped.
            leftUnreadCountView.setBackgroundResource(com.welbefen.kit.R.drawable.mx_conversation_count_bg);
            Drawable background = leftUnreadCountView.getBackground();
            if (background != null) {
                background.clearColorFilter();
            }
        }
    }

    private void selectImageFromAlbum() {
        // The gallery opens only if the permission is already held, and nothing happens otherwise.
        // The result comes back with request code 3.
        if (FileUtils2.checkPermission(this, "android.permission.READ_MEDIA_IMAGES")) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("is_conversation_gallery", true);
            intent.putExtra("is_include_gif_image", true);
            intent.putExtra("is_need_compress_before_back", true);
            startActivityForResult(intent, 3);
        }
    }

    static FrameLayout getContentFrame(ConversationActivity activity) {
        return activity.emojiContainer;
    }

    static int getScrollPosition(ConversationActivity activity) {
        return activity.keyboardHeight;
    }

    static void setOcuMode(ConversationActivity activity, boolean value) {
        activity.atBottom = value;
    }

    static ConversationMessage findMessageById(ConversationActivity activity, String messageId) {
        return activity.createDraftMessage(messageId);
    }

    private void  downloadAudio(final ConversationMessage message) {
        if (message == null || TextUtils.isEmpty(message.getName())) {
            return;
        }
        // The file is stored as file_id + ".amr", the name playVoiceMessage looks up.
        audioPlayer.downloadWithListener(message.getDownload_url(), message.getFile_id() + ".amr", StoragePaths.getAudioDir() + File.separator, true, new DownloadListener.NoOpDownloadListener() {

            @Override public void finishDownload(DownloadTask task) {
                // This path must match the directory and file name passed to downloadWithListener
                // above.
                AudioMediaManager.getInstance().setAudioFile(new File(StoragePaths.getAudioDir() + File.separator + message.getFile_id() + ".amr"), message.getMessage_id());
                playVoiceMessage(message);
            }
        });
    }

    private void saveMessageFile(final ConversationMessage message, final FileTransferTask download, final int index, final AtomicInteger fileIndex) {
        if (ChatMessageUtils.isFileMessage(this, message, true, false)) {
            String permission = PermissionRequest.getWriteExternalStoragePermission();
            // When no permission string is returned, the message goes straight to
            // sendOrForwardMessage without a prompt. After a grant it goes to runMessageDownload
            // instead.
            if (permission == null) {
                sendOrForwardMessage(message, download, index, fileIndex);
                return;
            }

            new PermissionRequest(this).requestPermissions(new String[] {permission}, new PermissionListener() {

                @Override public void onGranted() {
                    sendOrForwardMessage(message, download, index, fileIndex);
                }

                // A plain denial does nothing; only the don't-ask-again case shows the explanatory
                // dialog.
                @Override public void onDenied(List<String> deniedPermissions) {

                }

                @Override public void onShouldShowRationale(List<String> deniedByDontAskAgainPermissions) {
                    PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedByDontAskAgainPermissions));
                }

            });
        } else {
            loadNormalImage(message, download, index, fileIndex);
        }
    }

    private void openChatSettings() {
        int ocuId = conversation.getOcu_id();
        ConversationOcuInfo ocuInfo = getChatHelper().getConversationOcuInfo(this, ocuId, currentUserId);
        // This falls back to the built-in detail screen when the ocu info or its id is missing, or
        // when launchCustomSetting returns false. contactList must hold at least one entry, since
        // get(0) is read.
        if(ocuInfo == null || TextUtils.isEmpty(ocuInfo.getOcu_id()) || !chatController.launchCustomSetting(this, ocuInfo.getOcu_id(), conversation.getConversation_id())) {
            Intent settings = new Intent(this, ContactDetailPublicActivity.class);
            settings.putExtra("person_id", contactList.get(0).getPerson_id());
            settings.putExtra("setting_org_conversation", conversation);
            startActivityForResult(settings, 9992);
        }
    }

    private void enterMultiSelectMode(final int position) {
        // Paging is reset before selection mode is turned on, and the cancel handler reuses the
        // same position.
        canLoadMore = true;
        currentPage2 = -1;
        setForwardMode(Boolean.TRUE, position);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                resetPendingScroll();
                setForwardMode(Boolean.FALSE, position);
            }
        });
    }

    private void openAtPersonSelector() {
        Intent intentAt = new Intent(this, ConversationAtPersonActivity.class);
        intentAt.putExtra("conversation_at_conversation", conversation);
        intentAt.putExtra("is_at_select_person", true);
        intentAt.putExtra("disable_select_me", true);
        intentAt.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        startActivityForResult(intentAt, 9991);
    }

    static int getUnreadCount2(ConversationActivity activity) {
        return activity.pageSize;
    }

    static void setLoadingMore2(ConversationActivity activity, boolean value) {
        activity.isLoadingMessages = value;
    }

    static void refreshMessage(ConversationActivity activity, ConversationMessage message) {
        activity.sendDraftIfNeeded(message);
    }

    private void startGroupAgentSync() {
        // Sync runs only with the feature on, for non-OCU, non-secret, multi-user conversations
        // the current user belongs to, and with an identity present.
        if(!MXFeatureEngine.getInstance(this).isGroupAgentEnable()) {
            return;
        }
        if (conversation == null) {
            return;
        }

        if (conversation.isOCUConversation() == true ) {
            return;
        }
        if (conversation.isSecretChat()) {
            return;
        }

        if (!conversation.isMultiUser()) {
            return;
        }

        if (!ChatMessageUtils.isConversationMember(this, conversation)) {
            return;
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        // The listener is set before the worker starts, so it is already in place when
        // subscribeConversation runs.
        ChatCacheManager.getInstance().setListener(dataCallback);
        ThreadHelper.runOnWorker(() -> subscribeConversation(userAccount));
    }

    private void saveMessageFiles(final ConversationMessage m, final FileTransferTask download, List things, final AtomicInteger fileIndex) {
        // The list size is passed as the index.
        saveMessageFile(m, download, things.size(), fileIndex);
    }
    private ConversationMessage createTextMessage(String text, String brief) {
        ConversationMessage message = ChatMessageUtils.createPluginMessage(this, conversation, text);
        message.setBrief(brief);
        return message;
    }

    private void sendImageFile(final String path) {
        ThreadHelper.runOnWorker(new Runnable() {
            @Override public void run() {
                // This runs on a worker thread, and a null path is ignored without feedback.
                if (path == null) {
                    return;
                }
                if (WBSysUtils.checkAttachementSize(ConversationActivity.this, path) != 0) {
                    final int uploadFileMaxSize = WBSysUtils.uploadFileMaxSize();
                    // Toasts have to be shown from the main thread, so the oversize notice is
                    // posted there and the send is abandoned.
                    ThreadHelper.runOnMain(new Runnable() {
                        @Override public void run() {
                            WBSysUtils.toast(ConversationActivity.this, String.format(ConversationActivity.this.getResources().getString(com.welbefen.kit.R.string.mx_attachement_oversize), Integer.valueOf(uploadFileMaxSize)),
                                    Toast.LENGTH_SHORT, true);
                        }
                    });
                    return;
                }
                // The file name is the current millis plus ".jpg" whatever the source format, so
                // millis 1234 gives "1234.jpg".
                final ConversationMessage message = ChatMessageUtils.createImageMessage(ConversationActivity.this, conversation, path, System.currentTimeMillis() + ".jpg");

                String thumb50 = WBSysUtils.createImThumbnail(path);
                message.setThumbnail_url("file://" + thumb50);
                message.setOpen_preview_url("file://" + path);
                message.setLocalThumbnail("file://" + thumb50);
                message.setLocalOriginal("file://" + path);
                message.setLocalSortId(null);

                List<UploadFile> uploadFiles = message.getUploadFiles();
                if (uploadFiles != null && !uploadFiles.isEmpty()) {
                    UploadFile file = uploadFiles.get(0);
                    file.setImageUris("file://" + path);
                    ImageThumbUtils.ThumbnailResult result = ImageThumbUtils.generateThumbnails(ConversationActivity.this, path);
                    if (result != null && !TextUtils.isEmpty(result.thumb200Path) && !TextUtils.isEmpty(result.thumb1280Path)) {
                        file.setImageThumbnailUris("file://" + result.thumb200Path + ",file://" + result.thumb1280Path);
                    }
                    ParseUtil.getImageSize(ConversationActivity.this, "file://" + path, file);
                }

                ChatDatabase database = ChatDatabase.getInstance(ConversationActivity.this);
                // The row id from the insert is stored on the message before the conversation's
                // last message is updated from it.
                message.setId(database.insertMessage(message));

                database.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserId);
                ConversationActivity.accessRefreshFromDatabase(ConversationActivity.this, database);
                ThreadHelper.runOnMain(new Runnable() {
                    @Override public void run() {
                        ChatSettings.getInstance().markDirty();
                        // In descending order the message is put at the front of the cache;
                        // otherwise it is only stored.
                        if (isDescendingOrder(ConversationActivity.this)) {
                            MessageCache.getInstance().insertFirst(message);
                        } else {
                            MessageCache.getInstance().put(message);
                        }

                        ConversationActivity.this.insertMessageAndSend(message, true);
                    }
                });
            }
        });
    }
    private void sendQuickReply(final ConversationMessage message) {
        getChatHelper().sendQuickReply(message.getMessage_id(), "/:em_120:/", new WBViewCallBack(this) {

            @Override public void failure(MXError error) {
                super.failure(error);
                // The loading flag is cleared and the list redrawn, so the message stops showing
                // as loading after a failure.
                message.setQuick_reply_loading(false);
                messageAdapter.notifyDataSetChanged();
            }

            @Override public void success(Object data) {
                super.success(data);
                // This assumes the callback data is a ConversationMessage, and any other type
                // throws ClassCastException. The inner message is the stored copy and shadows the
                // parameter.
                ConversationMessage m = (ConversationMessage)data;
                ChatDatabase database = ChatDatabase.getInstance(ConversationActivity.this);
                ConversationMessage message = database.getLatestMessage(String.valueOf(m.getMessage_id()), m.getCurrent_user_id());
                // Nothing is refreshed when the stored copy is already current.
                if (ConversationMessageHelper.getInstance().isMessageUpToDate(message, m)) {
                    return;
                }
                ConversationActivity.this.finishQuickReply(m);
                loadMessageList();
            }
        });
    }
    static RelativeLayout getBottomLayout(ConversationActivity activity) {
        return activity.bottomLayout;
    }

    static VoiceRecorder getListController(ConversationActivity activity) {
        return activity.voiceRecorder;
    }

    static void setCancelled(ConversationActivity activity, boolean value) {
        activity.isCancelled = value;
    }

    static ConversationMessage getMessageByKey(ConversationActivity activity, String key) {
        return activity.createDraftMessage(key);
    }

    private boolean isForwardable(ConversationMessage message) {
        // Only text, notice, location-plugin and file messages qualify.
        return "text_message".equals(message.getMessage_type()) || "notice_message".equals(message.getMessage_type()) || "mx_location".equals(message.getPluginKey()) || ConversationUtils.isFileMessage(message);
    }

    private void processMessageAsync(final ConversationMessage message, final String savedPath, final String fileId) {
        // loadFileAsync runs on the global pool, off the calling thread.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> loadFileAsync(savedPath, message, fileId));
    }

    private void forwardMessages(final int start, final int end) {
        if (messageList2 == null) {
            return;
        }
        // The bounds may come in either order and both are inclusive. The upper end is clipped to
        // the list size, but a negative lower bound makes get throw.
        int minIndex = Math.min(start, end);
        int maxIndex = Math.max(start, end);
        for (int index = minIndex; index <= maxIndex && index < messageList2.size(); index++) {
            ConversationMessage m = messageList2.get(index);
            // Special messages are never marked for forwarding.
            if (!isSpecialMessage(m)) {
                m.setForward(true);
            }
        }
        messageAdapter.notifyDataSetChanged();
        chooseUpMoreView.setVisibility(View.GONE);
        chooseDownMoreView.setVisibility(View.GONE);
    }
    //是否是草稿消息
    private boolean isDraftMessage(ConversationMessage message) {
        // While draftDirty is set, every message counts as a draft.
        if (draftDirty) {
            return true;
        }
        String draft = conversation.getDraftText();
        // Otherwise the body must exactly equal a non-empty stored draft.
        return !TextUtils.isEmpty(draft) && draft.equals(message.getBody_text());
    }

    @SuppressLint("CheckResult")
    private void updateVideoChatVisibility() {
        // Video call is offered only outside base, secret and OCU conversations, and only when the
        // feature is on. titleView2 follows the same visibility.
        boolean visible = !ChatMessageUtils.isBaseConversation(conversation) && MXFeatureEngine.getInstance(this).isVideoChatEnable() && !conversation.isSecretChat()
                && !conversation.isOCUConversation();
        callButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        titleView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    static WrapContentHeightViewPager getViewPager(ConversationActivity activity) {
        return activity.viewPager;
    }

    static boolean isFirstLoad(ConversationActivity activity) {
        return activity.isFirstLoad;
    }

    static void setPersonExtension(ConversationActivity activity, WBPersonExtension value) {
        activity.personExtension = value;
    }

    static void setMultiSelectCount(ConversationActivity activity, int count) {
        activity.highlightDot(count);
    }

    private void restoreDraftText() {
        if (TextUtils.isEmpty(draftText2)) {
            return;
        }
        // showVoiceInput runs with panelState 1 and the attachment panel flagged hidden.
        panelState = 1;
        attachPanelShown = false;
        showVoiceInput();
        // This flips panelState between 0 and 1, so 1 becomes 0 and 0 becomes 1.
        panelState = (panelState + 1) % 2;
        if (emojiPanel != null) {
            emojiPanel.setDraftText(draftText2);
        }
    }

    private LinearLayout footerInputBar;

    protected ConversationEditText messageInputView;

    private ResizeFrameLayout resizeFrameLayout;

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

        int duration = videoResult != null ? videoResult.durationSec : 0;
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
        activity.showEmojiPopup(text);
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
        insertMessageAndSend(message, isInvisible);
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
        activity.appendMessages(list, false);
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
                new TopMessageCloseCallback(this, isInvisible));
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
        activity.refreshExtraViews();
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
                    checkLastCardFAQ(conversationId, currentUserId, ocuId);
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
    protected void initTitleBar() {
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
                    openChatSettings();
                }
            });
        } else {
            emojiButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_vip_peoples", (Serializable) contactList2);
                    intent.putExtra("setting_org_conversation", conversation);
                    startActivityForResult(intent, 9992);
                }
            });
            emojiButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_vip_peoples", (Serializable) contactList2);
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
            chooseUpMoreView.setVisibility(View.GONE);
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

    /**
     * Subclasses override this to mark a conversation as custom; the base class never treats one
     * as custom.
     */
    protected boolean isCustomConversation() {
        return false;
    }

    protected void refreshChatSettings() {
        ChatSettings.getInstance().markDirty();
    }

    protected void onChatStart() {}

    protected void onMessagesLoaded(List<ConversationMessage> messages) {}

    /**
     * Toggles the bottom bar between text input and voice input. isFirstLoad selects the text
     * layout, otherwise the voice layout is shown. Does nothing when
     * conversation.isMineProhibited() is true.
     */
    public void switchInputMode() {
        if (conversation.isMineProhibited()) { return; }

        if (isFirstLoad) {
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            textPanel.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            // The draft is re-read from the conversation each time, so a draft saved since the
            // last call is picked up.
            draftText = conversation.getDraftText();
            pendingSearchKey = conversation.getReplyDraftText();
            // With a draft present the bar opens on the text keyboard. panelState becomes 1, the
            // emoji panel and the attach panel are closed, and the send button replaces the attach
            // button.
            if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {

                if (!TextUtils.isEmpty(draftText)) {

                    conversation.setDraftText(draftText);
                }
                if (!TextUtils.isEmpty(pendingSearchKey)) {

                    saveDraftText();
                }
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                emojiMode = false;
                smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
                panelState = 1;
                emojiContainer.setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                bottomLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);

                inputEditText.requestFocus();
                // java.util.Timer runs this on its own thread 300 ms after requestFocus() above.
                // The keyboard is shown only after that delay, not straight after the focus
                // request.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {

                        InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.showSoftInput(inputEditText, 0);
                    }
                }, 300L);
            } else {
                // Without a draft, emoji mode keeps the emoji panel open in place of the keyboard.
                // panelState becomes 0 and emojiContainer is made visible if it was gone.
                if (emojiMode) {

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    emojiMode = true;
                    smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);

                    panelState = 0;
                    if (emojiContainer.getVisibility() == View.GONE) {

                        emojiContainer.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }
                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                textPanel.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                voiceRecordButton.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        } else {

            // Voice layout: the text input and its send button are hidden and voiceRecordButton is
            // shown. The attach button appears only outside search mode, and the keyboard is
            // dismissed.
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_keyboard_btn);
            textPanel.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            attachButton.setVisibility(!isReplyConversation() ? View.VISIBLE : View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Opens ConversationSelecterActivity to choose a forward target. requestCode travels as the
     * "app2app_data_type" extra. The list is cast to Serializable, so it must be a serializable
     * List implementation such as ArrayList, or the cast throws.
     */
    protected void forwardMessages(List<ConversationMessage> messages, int requestCode) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", requestCode);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) messages);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Local and remote placeholders pass the same two flags to createPlaceholder with their values
     * swapped.
     */
    protected ConversationMessage createLocalMessage() {
        return ChatMessageUtils.createPlaceholder(false, true);
    }

    protected ConversationMessage createRemoteMessage() {
        return ChatMessageUtils.createPlaceholder(true, false);
    }

    /**
     * A null list is ignored. Messages whose getMessageGraph() is null are skipped, so only graph
     * messages reach fetchMissingGraphs.
     */
    protected void shareMessages(List<ConversationMessage> messages, boolean needToConfirm) {
        if (messages == null) return;

        List<MXChatMessageGraph> shareList = new ArrayList<MXChatMessageGraph>();
        for (int i = 0; i < messages.size(); i++) {
            MXChatMessageGraph item = messages.get(i).getMessageGraph();
            if (item != null) {
                shareList.add(item);
            }
        }

        MessageGraphCache.getInstance().fetchMissingGraphs(ConversationActivity.this, shareList);
    }

    /**
     * The list returned by filterSendableMessages is treated as the messages that cannot be
     * forwarded. A non-empty result asks the user first; an empty one forwards straight away.
     */
    protected void confirmForwardMessages(final List<ConversationMessage> messages, final boolean needToConfirm, final int requestCode) {
        if (messages == null) return;

        final List<ConversationMessage> disabledList = ChatMessageUtils.filterSendableMessages(ConversationActivity.this, messages);

        if (!disabledList.isEmpty()) {
            WBSysUtils.showSystemDialog(ConversationActivity.this, getString(R.string.mx_conversation_topic_message_forword_dialog_title), getString(R.string.mx_conversation_topic_message_forword_dialog_content), getString(R.string.mx_conversation_topic_message_forword_dialog_confirm), getString(R.string.mx_conversation_topic_message_forword_dialog_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // When every message is in the rejected list, confirming forwards nothing. It
                    // clears canLoadMore and resets the load state, exactly as cancel does.
                    if (messages.size() == disabledList.size()) {
                        canLoadMore = false;

                        setForwardMode(Boolean.FALSE, 0);
                        return;
                    }

                    // This removes from the caller's own list, so the caller sees the rejected
                    // messages gone afterwards.
                    messages.removeAll(disabledList);

                    // After the confirm dialog, needToConfirm == false sends directly through
                    // sendMessagesWithoutForward. When nothing was rejected, the same flag leads
                    // to showForwardDialog instead.
                    if (needToConfirm) {
                        forwardMessages(messages, requestCode);
                    } else {
                        showForwardDialog(messages);
                    }
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    canLoadMore = false;

                    setForwardMode(Boolean.FALSE, 0);
                }
            }, false);
        } else {
            if (needToConfirm) {
                forwardMessages(messages, requestCode);
            } else {
                showForwardDialog(messages);
            }
        }
    }

    /**
     * Adds the configured bottom-panel entries to menuItems in place; a null list is ignored.
     * Read-only conversations use the base set. Otherwise secret chat is checked first, then OCU,
     * then the normal set.
     */
    protected void loadMenuItems(List<ConversationMenuInfo> menuItems) {
        if (menuItems == null) { return; }

        String[] menuTypes = null;
        if (!isReadOnlyConversation()) {
            if (conversation.isSecretChat()) {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else if (conversation.isOCUConversation()) {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
            } else {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            menuTypes = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }
        if (menuTypes == null) return;
        for (int i = 0; i < menuTypes.length; i++) {
            String menuType = menuTypes[i];
            // Each name in the chosen array is itself the name of an array resource, resolved at
            // runtime in this package.
            int value = getResources().getIdentifier(menuType, "array", getPackageName());
            final TypedArray menuItem = getResources().obtainTypedArray(value);

            // each entry is [name, type, visible, icon]
            if (menuItem.length() != 4) {
                continue;
            }

            if (!menuItem.getBoolean(2, false)) { continue; }

            ConversationMenuInfo info = new ConversationMenuInfo();
            String name = menuItem.getString(0);
            String itemType = menuItem.getString(1);
            String iconResId = menuItem.getString(3);
            // An icon value of "0" means no icon, so setResId is skipped. resId is still used
            // below for the duplicate check.
            int resId = getResources().getIdentifier(iconResId, "drawable", getPackageName());
            info.setName(name);
            info.setType(itemType);
            if (!TextUtils.equals(iconResId, "0")) {
                info.setResId(resId);
            }
            // An entry already in menuItems with the same icon resource id is dropped. The
            // configured entry replaces it rather than appearing twice, and only the first match
            // is removed.
            for (int j = 0; j < menuItems.size(); j++) {
                if (menuItems.get(j).getResId() == resId) {
                    menuItems.remove(j);
                    break;
                }
            }

            boolean enabled = MXUIEngine.getInstance().getChatManager().isSecretChatEnabled();
            // A "flipper_secret" entry is kept only when secret chat is enabled and the
            // conversation is one-to-one. Every other type passes this check.
            if ((itemType == null || !"flipper_secret".equals(itemType)) || (itemType != null && "flipper_secret".equals(itemType) && enabled && !conversation.isMultiUser())) {

                if ("filpper_speech_input".equals(info.getType())) {
                    // Speech input appears only when the preference is set; it defaults to false.
                    if (PreferenceHelper.getBoolean(this, "mx_conversation_speech_input_enable", false)) {
                        menuItems.add(info);
                    }
                } else if (TextUtils.equals(itemType, "filpper_group_note")) {
                    // The group note entry needs the group solitaire feature and a multi-user
                    // conversation.
                    if (MXFeatureEngine.getInstance(this).isGroupSolitaireEnable() && conversation.isMultiUser()) {
                        menuItems.add(info);
                    }
                } else {
                    menuItems.add(info);
                }
            }
        }
    }
    /**
     * isFirstLoad is set here only when a draft exists and is never cleared in this method. Once
     * true, later calls keep the text layout even after the draft is gone.
     */
    public void restoreInputState() {
        draftText = conversation.getDraftText();
        pendingSearchKey = conversation.getReplyDraftText();
        if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {
            isFirstLoad = true;
        }
        if (isFirstLoad) {
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            textPanel.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);

            if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {

                if (!TextUtils.isEmpty(draftText)) {
                    conversation.setDraftText(draftText);
                }
                if (!TextUtils.isEmpty(pendingSearchKey)) {
                    saveDraftText();
                }
                // Setting a ViewStub to VISIBLE inflates it if it has not been inflated yet. This
                // swaps stubView for emptyViewStub when a draft is restored.
                stubView.setVisibility(View.GONE);

                emptyViewStub.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                emojiMode = false;
                smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
                panelState = 1;
                emojiContainer.setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                bottomLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);

                inputEditText.requestFocus();
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputEditText, 0);
                    }
                }, 300L);
            } else {
                if (emojiMode) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    emojiMode = true;
                    smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);

                    panelState = 0;
                    if (emojiContainer.getVisibility() == View.GONE) {
                        emojiContainer.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    } else {

                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }

                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                textPanel.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);

                voiceRecordButton.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds the long-press menu for one message. needRemoveOptions is the caller's set: entries
     * are added to it here, and anything already in it is also removed from the result.
     */
    protected Set<OptionsItemBean> getMessageOptions(ConversationMessage message, Set<OptionsItemBean> needRemoveOptions) {
        Set<OptionsItemBean> options = new HashSet<OptionsItemBean>();
        if ("emoji_message".equals(message.getMessage_type())) {
            WrappedEmoji emoji = message.getWrappedEmoji();
            if (emoji != null) {
                // Add to stickers is offered only when the emoji has a sha1 that is not already
                // among the user's stickers.
                if (emoji.mEmoji.getSha1() != null && !EmojiUtils.isStickerAdded(ConversationActivity.this, emoji.mEmoji.getSha1())) {
                    options.add(OptionsItemBean.ADD_TO_STICKER);
                }
            }
        } else {
            if (MXUIEngine.getInstance().getChatManager().isAllowCopyMessageEnabled()) {
                options.add(OptionsItemBean.COPY);
            }
        }
        // Quoting needs getMessageSendState() == 0 and is never offered in OCU conversations or
        // search mode.
        if (!conversation.isOCUConversation() && !isReplyConversation() && message.getMessageSendState() == 0) {
            options.add(OptionsItemBean.QUOTE);
        }
        if ("emoji_message".equals(message.getMessage_type())) {
            if(!EmojiUtils.getInstance().isForwardForbidden(ConversationActivity.this, message)) {
                options.add(OptionsItemBean.FORWARD);
            }
        } else {
            options.add(OptionsItemBean.FORWARD);
        }
        // Revoke is offered for every send state except 1. State 2 removes it again below.
        if (message.getMessageSendState() != 1) {
            options.add(OptionsItemBean.REVOKE);
        }
        options.add(OptionsItemBean.DELETE);
        if ("image".equals(message.getMessage_type())) {
            options.add(OptionsItemBean.EDIT);
        }
        options.add(OptionsItemBean.COLLECT);
        if ("voice_file".equals(message.getMessage_type())) {
            if (ChatController.getInstance().isSpeakerClosed(ConversationActivity.this, chatTitle)) {
                options.add(OptionsItemBean.USE_SPEAKERS);
            } else {
                options.add(OptionsItemBean.USE_EARPIECE);
            }
        }
        if (PreferenceHelper.getBoolean(this, "mx_cm_speech_recognize_enable", false)) {
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE || message.getMessageMode() == ConversationMessage.Mode.SENDER_VOICE) {
                // Convert state 0 or -1 offers conversion and 1 offers stopping it. Any other
                // value offers retracting the converted text.
                if (message.getVoiceConvertState() == 0 || message.getVoiceConvertState() == -1) {
                    options.add(OptionsItemBean.TRANSLATE_TO_TEXT);
                } else if (message.getVoiceConvertState() == 1) {
                    options.add(OptionsItemBean.STOP_TRANSLATE);
                } else {
                    options.add(OptionsItemBean.RETRACT_TEXT);
                }
            }
        }
        if (MXFeatureEngine.getInstance(this).isStrongBoxEnable()) {
            options.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }
        if (!conversation.isOCUConversation()) {
            options.add(OptionsItemBean.DEAL_LATER);
        } else {
            // In OCU conversations "deal later" is limited to text, image, card and composite
            // messages.
            if ("text_message".equals(message.getMessage_type()) || "image".equals(message.getMessage_type()) || "card_message".equals(message.getMessage_type()) || "composite_message".equals(message.getMessage_type())) {
                options.add(OptionsItemBean.DEAL_LATER);
            }
        }
        if (isReplyConversation()) {
            options.add(OptionsItemBean.LOCATE_TO_MESSAGE);
        }
        if (MXFeatureEngine.getInstance(this).isCloudDocEnable() && TextUtils.equals(message.getMessage_type(), "graph_message")) {
            if (TextUtils.equals(MessageGraphCache.getInstance().getGraphType(message), "cloud_file")) {
                options.add(OptionsItemBean.SAVE_TO_MY_CLOUD_SPACE);
            }
        }
        if (MXFeatureEngine.getInstance(this).isCalendarEnable() && TextUtils.equals("text_message", message.getMessage_type())) {
            options.add(OptionsItemBean.ADD_TO_SCHEDULE);
        }
        options.add(OptionsItemBean.MORE);
        // Pin options are offered only in group chats with a current user identity. An already
        // pinned message may offer cancel; an unpinned one may offer set top.
        if(conversation.isMultiUser()) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if(userAccount != null && userAccount.getCurrentIdentity() != null) {
                if(TopMessageManager.getInstance().canUnpinMessage(userAccount.getAccount_id(), message.getConversation_id(), message.getMessage_id())) {
                    int findUserId = TopMessageManager.getInstance().findUserIdOfTop(userAccount.getAccount_id(), message.getConversation_id(), message.getMessage_id());
                    // The last flag is true when the current user pinned this message. Together
                    // with admin authority and the admin-only-pin setting, it decides whether
                    // unpinning is allowed.
                    if(TopMessageManager.getInstance().canSetTopWithFlags(conversation.hasAdminAuthority(), conversation.isOnly_admin_top_message(), findUserId == currentUserId)) {
                        options.add(OptionsItemBean.CANCEL_TOP);
                    }
                } else {
                    if(TopMessageManager.getInstance().hasTopPermission(conversation)) {
                        options.add(OptionsItemBean.SET_TOP);
                    }
                }
            }
        }
        if ("plugin_message".equals(message.getMessage_type())) {
            // convertPluginInfo() must run before getPluginKey() is read.
            message.convertPluginInfo();
            // Taken with the next check, COLLECT survives only for "mx_doc_view" and
            // "mx_location". For example, "cloud_doc" passes the second test but is caught by this
            // one, and "rich_message" passes this test but is caught by the next.
            if (!message.getPluginKey().equals("mx_doc_view") && !message.getPluginKey().equals("mx_location") && !message.getPluginKey().equals("rich_message")) {
                needRemoveOptions.add(OptionsItemBean.COLLECT);
            }
            if (!message.getPluginKey().equals("cloud_doc") && !message.getPluginKey().equals("mx_doc_view") && !message.getPluginKey().equals("mx_location")) {
                needRemoveOptions.add(OptionsItemBean.COLLECT);
            }
            if (message.getPluginKey().equals("red_packet") || message.getPluginKey().equals("mx_finance_transfer")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("walking")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("meeting")) {
                needRemoveOptions.add(OptionsItemBean.QUOTE);
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.COPY);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("app_shake")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
        }
        // Collect and cloud-safe saving need send state 0.
        if (message.getMessageSendState() != 0) {
            needRemoveOptions.add(OptionsItemBean.COLLECT);
            needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }
        if (message.getMessageSendState() == 2) {
            needRemoveOptions.add(OptionsItemBean.REVOKE);
        }
        // Removal runs before the secrecy filter, so a removed option never reappears through it.
        options.removeAll(needRemoveOptions);
        // In a secrecy scene the result is narrowed to the intersection with
        // getLongClickOptions(). An option absent from either set is not offered.
        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            Set<OptionsItemBean> sceneOptions = new HashSet<OptionsItemBean>();
            Set<OptionsItemBean> optionsSet = getLongClickOptions();
            for(OptionsItemBean option : optionsSet) {
                if(options.contains(option)) {
                    sceneOptions.add(option);
                }
            }
            options.clear();
            options.addAll(sceneOptions);
        }
        return options;
    }

    private static final int DELAY_MILLIS = 100;
    private static final int RETRY_COUNT = 2;
    private OcuMenuView ocuMenuView;
    private String userAtSelecting;
    private View headerView;
    private View dividerView;
    private boolean textMode;
    protected boolean forceScrollToBottom;
    private int initialUnreadCount;
    private boolean emojiInserted;
    private boolean delayShowSoftInput;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void finish() {
        // exitConversation already calls releaseResources and refreshConversation2 before
        // finish(), so both run twice on that path and must tolerate repeated calls.
        releaseWakeLock();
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
        if (!textInputMode) {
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
                if (!ConversationActivity.this.dissolvePending) {
                    List<ConversationMessage> custom = ConversationActivity.this.loadMessages();

                    if (ConversationActivity.isDescendingOrder(ConversationActivity.this)) {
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
                            if (ConversationActivity.isDescendingOrder(ConversationActivity.this)) {
                                // In descending order the list is newest first, so pageIndex is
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
                                // In ascending order, the highlighted row counts back from the
                                // end of the list. For example, 30 messages with pageIndex 10
                                // selects index 20. If pageIndex equals the size, index 0 is
                                // chosen, and if pageIndex is larger, nothing is selected.
                                int mPageIndex = size - ConversationActivity.getPageIndex(ConversationActivity.this);
                                if (mPageIndex > -1) {
                                    messageAdapter.setSelectedPosition(custom.get(mPageIndex).getMessage_id());
                                }
                            }

                        }
                        if (!ConversationActivity.this.historyLoaded) {
                            ConversationActivity.this.historyLoaded = true;
                            ConversationActivity.this.showUnreadIndicator();
                        }
                    }
                    ConversationActivity.setChoosingEnd(ConversationActivity.this, true);
                }

                // This reads from the cache even when the fetch above was skipped because unread
                // was visible.
                List<ConversationMessage> temp = MessageCache.getInstance().getCachedMessages(conversation.getConversation_id());
                shareMessages(temp, true);
                ConversationActivity.callRefreshViews(ConversationActivity.this);


                // messageList is rebuilt only while holding this lock, so other code that reads or
                // changes it must take the same lock.
                synchronized (ConversationActivity.getLock(ConversationActivity.this)) {
                    messageList.clear();
                    if (temp != null && !temp.isEmpty()) {
                        for (int i = 0; i < temp.size(); i++) {
                            temp.get(i).convertPluginInfo();
                            messageList.add(temp.get(i));
                        }
                        // The extra trailing item from createRemoteMessage is added only in
                        // ascending order and only when the cache returned messages.
                        if (!ConversationActivity.isDescendingOrder(ConversationActivity.this)) {
                            messageList.add(createRemoteMessage());
                        }
                    }

                    for (int i = 0; i < ConversationActivity.this.messageList.size(); i++) {
                        checkCardMessage(ConversationActivity.this.messageList.get(i), i);
                        ConversationActivity.updateMessageAtIndex(ConversationActivity.this, ConversationActivity.this.messageList.get(i), i);
                        cacheRichMessageView(ConversationActivity.this.messageList.get(i), i);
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
                                if (!ConversationActivity.isDescendingOrder(ConversationActivity.this)) {
                                    if (ConversationActivity.readSelectedIndex(ConversationActivity.this) > 0) {
                                        ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 100L);
                                    } else if (!ConversationActivity.isSending(ConversationActivity.this) && !forceScrollToBottom) {
                                        if (ConversationActivity.isClearInputOnSend(ConversationActivity.this))
                                            messageListView.setSelection(messageList2.size());
                                    } else {
                                        ConversationActivity.scrollListToBottom(ConversationActivity.this, 100L);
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
                            ConversationActivity.setKeepInputAfterSend(ConversationActivity.this, false);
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
                ConversationActivity.accessSaveInputDraft(ConversationActivity.this, temp.toString());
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
        releaseWakeLock();
        refreshConversation2();
        ChatManager.OnChatFinishListener onChatFinishListener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
        if (this.backFromSaved && onChatFinishListener != null) {
            onChatFinishListener.onBackToChatRoot(this);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatDatabase.getInstance(ConversationActivity.this).refreshConversationLastMessage(ConversationActivity.this.conversation, null, ConversationActivity.this.currentUserId);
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
    protected void scheduleMessage(ConversationMessage message) {
        Timer timer = new Timer();
        timer.schedule(new DelayedScrollTask(this, message), 0L);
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
                    if (ConversationActivity.isDescendingOrder(ConversationActivity.this)) {
                        MessageCache.getInstance().addMessageToTop(message);
                    } else {
                        MessageCache.getInstance().addMessage(message);
                    }
                    bindMessageView(ConversationActivity.this, message, false, false, false);
                    applyConversation(conversation);
                    // A draft conversation does not exist on the server yet, so it is created
                    // there together with the screenshot message instead of being sent normally.
                    if (conversation.isDraft()) {
                        ConversationActivity.callGetChatHelper(ConversationActivity.this).createNewConversation(false, true, message, conversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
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
                            ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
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
                chatDatabase.refreshConversationLastMessage(conversation, msg, currentUserId);
                MessageReadStore.getInstance().remove(msg.getMessage_id(), msg.getCurrent_user_id());


                ChatController.getInstance().updateReplyToMessage(ConversationActivity.this, msg, false);
                ConversationActivity.this.refreshMessageList();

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
                        self.updateUserAvatar(graph, clickableText, person);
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs before the null check on data, so it is reached even when no Intent
        // came back. Processing then continues into the switch below, which has no case 18.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            filesPicked = true;
            sendGalleryImage(data, null, null);
        }


        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9991:
                    atSelecting = true;
                    String atName2 = data.getStringExtra("conversation_at_result");
                    int atID = data.getIntExtra("contact_user_id", 0);
                    List<ContactPeople> list = null;
                    if (!data.getBooleanExtra("contact_single_person_result", false)) {
                        list = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
                    }
                    boolean noUserSelect = data.getBooleanExtra("at_person_no_user_select", false);

                    if (noUserSelect) {
                        if (atSelecting) {
                            inputEditText.requestFocus();
                            inputEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WBSysUtils.showSoftInput(getApplicationContext(),
                                            inputEditText);
                                }
                            }, 100);
                        } else {
                            WBSysUtils.showSoftInput(getApplicationContext(),
                                    inputEditText);

                        }
                        atSelecting = false;
                        return;
                    }

                    // Removes the one character just before the cursor before the mention text is
                    // inserted. Nothing is removed when the cursor is at position 0.
                    int selectionIndex = inputEditText.getSelectionEnd();
                    if (selectionIndex > 0) {
                        Editable editable = inputEditText.getText();
                        editable.delete(selectionIndex - 1, selectionIndex);
                    }
                    // A single-person result needs a non-empty name that is either the "at all"
                    // string or comes with a non-zero id. Any other single result ends here
                    // without inserting text.
                    if (list == null) {
                        if (atName2 == null || "".equals(atName2)) {
                            atSelecting = false;
                            return;
                        }

                        if (TextUtils.equals(getString(com.welbefen.kit.R.string.mx_conversation_person_at_all), atName2)
                                || atID != 0) {
                        } else {
                            atSelecting = false;
                            return;
                        }

                        // Id 0 (the "at all" case or a missing extra) is never recorded as a
                        // mention id.
                        if (!(atID == 0)) {
                            atMentionIds.put(atID, atID);
                        }
                    }
                    List<Integer> atPersonIDs = new ArrayList<Integer>();
                    StringBuilder atBuffer = new StringBuilder();
                    if (list != null && list.size() > 0) {
                        for (ContactPeople people : list) {
                            atPersonIDs.add(people.getPerson_id());
                            atBuffer.append("@");
                            atBuffer.append(people.getPerson_name());
                            atBuffer.append(getString(com.welbefen.kit.R.string.mx_conversation_person_at_me));
                        }
                    }
                    if (atPersonIDs.size() != 0) {
                        for (Integer personId : atPersonIDs) {
                            // Key and value are the same id, so picking the same person twice
                            // keeps one entry.
                            atMentionIds.put(personId, personId);
                        }
                    }
                    // Message 7 carries the text to insert. When the picker returned a list with
                    // ids, the text is the joined "@name" entries. Otherwise it is "@" plus the
                    // single name plus the same suffix.
                    Message msg = uiHandler2.obtainMessage(7, atPersonIDs.size() <= 0 ? "@" + atName2 + getString(com.welbefen.kit.R.string.mx_conversation_person_at_me) : atBuffer.toString());
                    uiHandler2.sendMessage(msg);
                    break;
                case 9992:
                    dissolvePending = false;
                    // -1 means no dissolve id was returned. Only an id of 0 or more sets the
                    // result and leaves the conversation.
                    int dissoveId = data.getIntExtra("dissove_id", -1);
                    Conversation conv = (Conversation) data.getSerializableExtra("conversation_object");
                    // The returned conversation is applied before the dissolve check, so it is
                    // applied even when the screen is about to close.
                    if (conv != null) {
                        applyConversation(conv);
                    }
                    if (dissoveId >= 0) {
                        backFromSaved = true;
                        Intent intent = new Intent();
                        // The result is set before exitConversation so the caller receives the
                        // dissolved id.
                        intent.putExtra("dissove_id", dissoveId);
                        setResult(RESULT_OK, intent);
                        exitConversation();
                    }
                    break;
                case 3:/*send pictures*/
                    // Set before the send-rule check, so it stays true even when sending is
                    // refused.
                    filesPicked = true;
                    if (ChatMessageUtils.checkSendRule(this, "image")) {
                        String[] mediaPahts = data.getStringArrayExtra("all_path");//路径
                        String[] thumbnailPATHS = data.getStringArrayExtra("all_thumbnail_path");//列表缩略图 缓存路径
                        String[] smallPathList = data.getStringArrayExtra("prepare_small_path");
                        boolean sendOriginImage = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                        if (mediaPahts == null || mediaPahts.length == 0) {
                            return;
                        }
                        // The counter and total are reset for every batch of picked media.
                        imageTotal = mediaPahts.length;
                        downloadCounter = new AtomicInteger();
                        for (int i = 0; i < mediaPahts.length; i++) {
                            String mediaPath = mediaPahts[i];
                            // An empty path skips the existence and video checks and goes straight
                            // to image handling.
                            if (!TextUtils.isEmpty(mediaPath)) {
                                File file = new File(mediaPath);
                                if (file.exists()) {
                                    // Existing video files are sent as video and skip the image
                                    // steps below. Missing files are skipped entirely.
                                    boolean unmoved = FileUtils2.isVideoFile(mediaPath);
                                    if (unmoved) {
                                        sendVideoFile(mediaPath);
                                        continue;
                                    }

                                } else {
                                    continue;
                                }
                            }
                            String sendPath = mediaPath;
                            GifInfo gifInfo = FileUtils2.getGifInfo(mediaPath);
                            // A GIF keeps its original path. Other images use the small version
                            // unless the original was requested.
                            if (!gifInfo.isGif) {
                                // send pic which not gif
                                if (!sendOriginImage) {
                                    sendPath = null;
                                    // The small and thumbnail arrays are used only when their
                                    // length matches the media array, so index i refers to the
                                    // same picture. Example: 3 media paths and 2 small paths means
                                    // all three small bitmaps are generated here.
                                    if (smallPathList != null && smallPathList.length == mediaPahts.length) {
                                        sendPath = smallPathList[i];
                                    }
                                    if (sendPath == null) {
                                        sendPath = WBSysUtils.prepareSmallBitmap(mediaPath, 0, 0);
                                    }
                                }
                            }
                            String thumbnailPath = null;
                            if (thumbnailPATHS != null
                                    && 
                                    thumbnailPATHS.length == mediaPahts.length) {
                                thumbnailPath = thumbnailPATHS[i];
                            }
                            if (thumbnailPath == null) {
                                thumbnailPath = WBSysUtils
                                        .createImThumbnail(mediaPath);
                            }
                            sendPickedImage(sendPath, thumbnailPath,
                                    mediaPath, sendOriginImage, gifInfo);
                        }
                    }
                    break;
                case 1:
                    MessageOperator operator = (MessageOperator) data.getSerializableExtra("operator");
                    if (operator == null) {
                        return;
                    }
                    // The circle unread count is cleared only when this screen was not opened from
                    // the circle.
                    if (!fromCircle) {
                        ChatSettings.getInstance().markPendingRefresh();
                        MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(
                                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
                    }
                    break;
                case 19:
                    // Unlike request 15, this result also marks that a file was picked before the
                    // same handling.
                    filePicked = true;
                    FilePickerParcelObject parcalableSelectedFile = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    handlePickedFiles(parcalableSelectedFile);
                    break;
                case 15:/*send files*/
                    FilePickerParcelObject parcalableSelectedFile2 = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    handlePickedFiles(parcalableSelectedFile2);
                    break;
                case 4:
                    handleVideoResult(data.getStringExtra("send_file_path"), data);
                    break;
                case 5:
                    if (ChatMessageUtils.checkSendRule(this, "video")) {
                        String[] videoPaths = data.getStringArrayExtra("all_path");
                        if (videoPaths == null || videoPaths.length == 0) {
                            return;
                        }
                        for (String videoPath : videoPaths) {
                            sendVideoFile(videoPath);
                        }
                    }
                    break;
                case 39321:
                    // The cancel click runs only when the flag is set. The message list is
                    // reloaded in every case.
                    if (data.getBooleanExtra("INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS", false)) {
                        if (cancelButton != null) {
                            cancelButton.performClick();
                        }
                    }
                    loadMessageList();
                    break;
                case 9993:
                    ConversationMessage vipMessage = (ConversationMessage) data.getSerializableExtra("selectedVipMessageResult");
                    if (vipMessage != null) {
                        filesPicked = true;
                        isAtBottom = false;
                        footerExpanded = true;
                        // Loads the selected message and those the query returns after its sort
                        // id, so the list jumps to that message.
                        List<ConversationMessage> messageList2 = ChatDatabase.getInstance(this).queryMessagesFromSortId(conversation.getConversation_id(), currentUserId, vipMessage.getLocalSortId());
                        if (descendingOrder) {
                            // Sorts by id in descending order to match the descending display
                            // mode.
                            Collections.sort(messageList2, new Comparator<ConversationMessage>() {
                                @Override
                                public int compare(ConversationMessage o1, ConversationMessage o2) {
                                    return o2.getId() - o1.getId();
                                }
                            });
                        }
                        // The cache is cleared first so the rebuilt list holds only the queried
                        // messages.
                        clearCachedMessages();
                        MessageCache.getInstance().addMessages(messageList2);
                        List<ConversationMessage> newMessageList = MessageCache.getInstance().getMessages(conversation.getConversation_id());
                        // messageList is rebuilt under lock so it is never read half-filled.
                        synchronized (lock) {
                            setupScreenshotListener(this);
                            messageList.clear();
                            if (newMessageList != null && !newMessageList.isEmpty()) {
                                messageList.addAll(newMessageList);
                                // Example: pageIndex 20 with 5 loaded messages gives 15. The
                                // result is negative when more than pageIndex messages are loaded.
                                listPosition = pageIndex - newMessageList.size();
                                // In ascending order one extra item is appended. It is a local
                                // message when exactly one message was loaded, and a remote
                                // message otherwise.
                                if (!descendingOrder) {
                                    if (messageList.size() == 1) {
                                        messageList.add(createLocalMessage());
                                    } else {
                                        messageList.add(createRemoteMessage());
                                    }
                                }
                            }
                            // The list refresh and scrolling must run on the UI thread. Selection
                            // 0 is applied after the scroll call.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMessageList();
                                    ConversationActivity activity = ConversationActivity.this;
                                    activity.isAtBottom = false;
                                    ConversationActivity.scrollListToBottom(activity, 0L);
                                    messageListView.setSelection(0);
                                }
                            });
                        }
                    }
                    break;
                case 22:
                    String path = data.getStringExtra(
                            "extra_result_file_path");
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // The suffix check is case-sensitive. Any other path, including ".JPG", is
                    // handled as a video result.
                    if (path.endsWith(".jpg")) {
                        sendImageFile(path);
                    } else {
                        handleVideoResult(path, data);
                    }
                    break;
                case 9996:/*创建群话题*/
                    String bodyH = data.getStringExtra("body");
                    List<String> attachIdArrayList = data.getStringArrayListExtra("attachIds");
                    MXChatPluginMessageSender createTopicSender = new PluginMessageSender();
                    JSONObject bodyObj = new JSONObject();
                    bodyObj.put("body", bodyH);
                    bodyObj.put("conversation_id", conversation.getConversation_id());
                    bodyObj.put("threaded", "extended");
                    // The "attached[]" array is added only when at least one attachment id came
                    // back.
                    if (attachIdArrayList != null && !attachIdArrayList.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < attachIdArrayList.size(); i++) {
                            jsonArray.add(attachIdArrayList.get(i));
                        }
                        bodyObj.put("attached[]", jsonArray);
                    }

                    createTopicSender.sendSingleMessage(new MXChatPluginMessge(bodyObj.toString(), "create_a_topic"));
                    break;
                case 9997:
                    String imContent = data.getStringExtra("speech_content");
                    // Empty speech content only resets the speech view.
                    if (!TextUtils.isEmpty(imContent)) {
                        // When sending directly, the text is sent as a message and the speech
                        // input is cleared. Otherwise the text goes back into the speech view for
                        // editing.
                        if (data.getBooleanExtra("isSendMessage", false)) {//直接发送
                            //模拟消息处理创建本地消息，发送完成后清空EditText
                            ConversationMessage localMessage = createDraftMessage(imContent);
                            sendMessageLocked(localMessage);
                            speechInputView.setContent("");
                            speechInputView.setViewShow(0);

                        } else {//将输入内容 传入 EditText
                            speechInputView.setContent(imContent);
                            speechInputView.setViewShow(2);
                        }
                    } else {
                        speechInputView.setViewShow(0);
                    }

                    break;
                case 9998:
                    // Set before sending so the input is cleared once this rich message goes out.
                    clearInputOnSend = true;
                    String contentHtml = data.getStringExtra("contentHtml");
                    data.getStringArrayListExtra("contentHtmlAttachIds");
                    String atPersonIdString = data.getStringExtra("atPersonIdString");
                    JSONObject themeBody = new JSONObject();
                    themeBody.put("body", contentHtml);
                    themeBody.put("content_type", "html");
                    // The HTML body is wrapped as a "rich_message" plugin payload and sent as a
                    // text message carrying the mentioned ids.
                    MXChatPluginMessge themeMessageObj = new MXChatPluginMessge(themeBody.toString(), "rich_message");
                    ConversationMessage message = createTextMessage(themeMessageObj.toJsonString(), "");
                    message.setAt_user_ids(atPersonIdString);
                    sendMessageLocked(message);
                    break;
                case 9995:
                    String smallImagePath = data.getStringExtra("amap_location_image");
                    String shareOwner = data.getStringExtra("amap_location_title");
                    String shareAddress = data.getStringExtra("amap_location_small_title");
                    // Coordinates default to 0 when the extras are missing.
                    double lat = data.getDoubleExtra("amap_location_latitude", 0);
                    double lon = data.getDoubleExtra("amap_location_longitude", 0);
                    MXChatPluginMessageSender sender = new PluginMessageSender();
                    JSONObject object = new JSONObject();
                    object.put("MXLocationImage", smallImagePath);
                    object.put("MXLocationName", shareOwner);
                    object.put("MXLocationAddress", shareAddress);
                    object.put("MXLatitude", lat);
                    object.put("MXLongitude", lon);

                    sender.sendSingleMessage(new MXChatPluginMessge(object.toString(), "mx_location"));

                    break;
                case 9994:
                    MXChatPluginMessageSender companyContactSender = new PluginMessageSender();
                    ContactsResult companyContactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                    String shareCallbackIndex = data.getStringExtra("callbackIndex");
                    List<WBPersonPO> contactsResult = companyContactResult.getPersonResult();
                    List<MXChatPluginMessge> sendPluginMessages = new ArrayList<MXChatPluginMessge>();
                    // One business-card payload is built per chosen person. The callback index is
                    // the message type, and all cards go out in one call.
                    for (WBPersonPO personPO : contactsResult) {
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("businessCardType", "businessCardTypeCompany");
                        tempObject.put("name", personPO.getName());
                        tempObject.put("mobile", personPO.getCellvoice1());
                        tempObject.put("avatar", personPO.getAvatar_url());
                        tempObject.put("personID", personPO.getId());
                        sendPluginMessages.add(new MXChatPluginMessge(tempObject.toJSONString(), shareCallbackIndex));
                    }
                    companyContactSender.sendMultiMessage(sendPluginMessages);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is cleared before hiding the panels, so a rotation never leaves the panel state
        // marked as shown.
        panelShown = false;
        hidePanels();
        if (menuView != null) {
            menuView.hideSubMenu();
        }
        // The emoji panel is laid out again only on tablets.
        if (WindowUtils.isPad(this) && emojiPanel != null) {
            emojiPanel.refreshLayout();
        }
    }

    private static final int LOAD_MESSAGE_MAX_COUNT = 10;
    private ViewStub panelViewStub;
    /**
     * 会话标题
     */
    protected TextView titleView1;

    private int mListPosition;

    private LinearLayout bottomBarLayout;
    /**
     * 历史消息
     */
    private View chooseUpMoreView;

    private FrameLayout contentFrameLayout;

    private boolean isChoosingEnd;
    private RelativeLayout appPanelLayout;
    private ImageView moreImageView;

    private String sendCameraPictureConversationKey;

    private final String logTag = "ConversationActivity";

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
                scrollToFirstPosition(v);
            }
        });
        chooseDownMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToLastPosition(v);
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
                callHideInputPanels(ConversationActivity.this);

                if (conversation != null) {
                    gestureDetector.onTouchEvent(event);
                }
                setKeyboardShown(ConversationActivity.this, false);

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
                                    if (isGraphVisible(ConversationActivity.this)) {
                                        ConversationActivity.this.playFadeAnimation();
                                    }
                                } else {
                                    if (!isGraphVisible(ConversationActivity.this)) {
                                        refreshFooterStatus(ConversationActivity.this);
                                    }
                                }
                            }
                        }
                        break;
                }
                ConversationActivity.this.dismissPopupWindow();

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
                        accessUpdateMultiChoiceButtons(ConversationActivity.this, false, false);
                        return;
                    }
                }

                // Single forwarded index. With it at 30, visible rows 10..30 give (true, false)
                // and rows 30..45 give (false, true). A window covering 30 from both sides matches
                // neither case and falls through.
                if (topForwardIndex == bottomForwardIndex) {
                    if (currentBottomIndex <= topForwardIndex) {
                        accessUpdateMultiChoiceButtons(ConversationActivity.this, true, false);
                        return;
                    } else if (currentTopIndex >= topForwardIndex) {
                        accessUpdateMultiChoiceButtons(ConversationActivity.this, false, true);
                        return;
                    }
                }

                // The window overlaps the forwarded range without sitting inside it. Every path in
                // this block returns, so setCurrentPage is not called for such windows.
                if (topForwardIndex != bottomForwardIndex
                    && (currentTopIndex > topForwardIndex || currentBottomIndex < bottomForwardIndex)) {
                    if (currentTopIndex < topForwardIndex) {
                        accessUpdateMultiChoiceButtons(ConversationActivity.this, true, false);
                        return;
                    } else if (currentBottomIndex > bottomForwardIndex) {
                        // Scans from the newest message for the last one that is not visible. If
                        // every message is visible, the visible bottom index is used instead.
                        int latestMessagePosition = currentBottomIndex;
                        for (int i = messageList2.size() - 1; i >= 0; i--) {
                            ConversationMessage message = messageList2.get(i);
                            if (!accessIsSpecialMessage(ConversationActivity.this, message)) {
                                latestMessagePosition = i;
                                break;
                            }
                        }

                        if (bottomForwardIndex < latestMessagePosition) {
                            accessUpdateMultiChoiceButtons(ConversationActivity.this, false, true);
                        } else {
                            accessUpdateMultiChoiceButtons(ConversationActivity.this, false, false);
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
                                accessUpdateMultiChoiceButtons(ConversationActivity.this, true, false);
                            }
                        } catch (Exception e) {
                            // 列表位置与数据不一致时忽略
                        }
                    } else if (currentTopIndex > current) {
                        int position = messageListView.getLastVisiblePosition();
                        try {
                            ConversationMessage item = (ConversationMessage)messageAdapter.getItem(position);
                            if (!item.isForward()) {
                                accessUpdateMultiChoiceButtons(ConversationActivity.this, false, true);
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                callHideInputPanels(ConversationActivity.this);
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
                if (isDescendingOrder(ConversationActivity.this)) {
                    // The bottom bar hides once the first visible position plus the stored list
                    // offset reaches 0 or below.
                    if (messageListView.getFirstVisiblePosition() + getListPosition(ConversationActivity.this) <= 0) {
                        getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);
                        getBottomBarLayout(ConversationActivity.this).invalidate();
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (messageListView.getLastVisiblePosition() == messageListView.getCount() - 1) {
                            if (isActive(ConversationActivity.this) || conversation.isSecretChat()) {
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
                            if (isActive(ConversationActivity.this) || conversation.isSecretChat()) {
                                triggerAppend(ConversationActivity.this);
                            }
                        }
                    }

                    setRefreshPending(ConversationActivity.this, false);

                    // 滚动列表时隐藏软键盘
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (!isInputLocked(ConversationActivity.this)) {
                            WBSysUtils.hideSoftInput(view.getContext(), inputEditText);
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
                            applyConversation(conversation);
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
                            setCeilingEnabled(ConversationActivity.this, false);
                            TopMessageManager.getInstance().refreshTopMessages(context,
                                                                               false,
                                                                               noticeMessage.getMessage_id(),
                                                                               ConversationActivity.this.conversation.getConversation_id());
                        }

                    } else if (isReadMessage) {
                        setCeilingEnabled(ConversationActivity.this, true);
                    }
                } else if ("com.welbefen.kit.message.location".equals(intent.getAction())) {
                    // Reply conversations ignore location requests. A missing id arrives as -1.
                    if (isReplyConversation()) {
                        return;
                    }
                    int locationMessageId = intent.getIntExtra("locationMessageId", -1);
                    String locationMessagelocalSortId = intent.getStringExtra("locationMessageLocalSortId");
                    if (conversation != null && messageAdapter != null) {
                        setPendingGraphIndex(ConversationActivity.this, locationMessageId);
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
                    insertAtMentionOf(ConversationActivity.this, userId);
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
        MessageDispatcher3.getInstance().addConsumer(cardConsumer);

        setupScreenshotListener(this);

        checkDocViewIntent();

        applyTitleBarTheme();

        restoreDraftText();

        handleSendMessageIntent();

        refreshOcuExpiry();
    }
    private View overlayView;
    private View operateDividerView;
    private String savedText;
    private boolean reverseOrder;
    private boolean sending;
    private boolean inForeground;
    /** Stored cards (a card's new access, synced cards) are drawn again in the open chat. */
    private final MessageDispatcher3.MessageConsumer cardConsumer = new MessageDispatcher3.MessageConsumer() {
        @Override
        public void onMessage(Context context, ConversationMessage message) {
        }

        @Override
        public void onCardMessages(Context context, List<CardMessageBody> cardMessages) {
            runOnUiThread(() -> {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            });
        }
    };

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
        MessageDispatcher3.getInstance().removeConsumer(cardConsumer);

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
        ViewUpdateManager.getInstance().unregister(this);

        // Unregisters only when registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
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
            this.voiceRecorder.stop();
            this.isRecordHintShown = false;
            this.editing = false;
        }

        //取消显示进度条
        if (this.progressDialog2 != null) {
            this.progressDialog2.dismiss();
        }

        // Starts empty, so a cleared input box counts as an empty draft rather than as no change.
        String draft = "";
        // 保存输入框中的草稿
        if (this.conversation != null && this.inputEditText != null && !isCustomConversation()) {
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
                            MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) oldDraft exists and c time {} ", DateUtils2.formateSmartDate(this, Long.parseLong(c)));
                        }
                        this.conversation.setUpdate_at(c);
                        ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);

                        ChatSettings.getInstance().markDirty();
                    }
                } else if (draft.length() > 0) {
                    this.conversation.setDraftText(draft);
                    MXLog.log("mxdebug", "[ConversationActivity][onPause](update_at) c time {} ", DateUtils2.formateSmartDate(this, System.currentTimeMillis()));
                    this.conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    ChatDatabase.getInstance(this).updateConversationDraft(this.conversation);

                    ChatSettings.getInstance().markDirty();
                }

                // draftDirty forces a save and a new timestamp even when the text comparison above
                // found no change.
                if (this.draftDirty) {
                    saveDraftText();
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

                if (getScreenShotManager(ConversationActivity.this) != null && ConversationActivity.class.getSimpleName().equals(ChatSettings.getInstance().getQuery())) {
                    getScreenShotManager(ConversationActivity.this).stopListening();
                    setChatHelper2(ConversationActivity.this, null);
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
                                String html = StringUtils2.newlineToBr(content);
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

                                    replyToMessage(inReplyToMessage, false);
                                }

                                // In a reversed list the newest message is at the top, so the list
                                // scrolls to the top; otherwise it scrolls to the bottom.
                                if (ConversationActivity.isReverseOrder(ConversationActivity.this)) {
                                    ConversationActivity.scrollListToTopFromActivity(ConversationActivity.this, 300);
                                } else {
                                    ConversationActivity.scrollListToBottom(ConversationActivity.this, 300);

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
                        ConversationActivity.scrollListToBottom(ConversationActivity.this, 0);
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
                if (!ConversationActivity.isAtBottom(ConversationActivity.this)) {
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
                    if (ConversationActivity.isAtBottom(ConversationActivity.this)) {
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
            setForwardMode(sendStateSucc, -1);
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
            clearSelectedIndex();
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
                    callUpdateNoticeState(ConversationActivity.this, JSON.parseObject(json));
                } else {
                    TopMessageManager.getInstance().notifyView(true, isTop, topMessageInfo);
                }
            }
        });
    }

	private String inputText;

	private boolean gestureHandled;

	protected boolean isLoadingMore;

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

							// In ascending order the list carries one extra trailing
							// entry (added below), so the page offset is size minus one to leave
							// that entry out.
							List<ConversationMessage> remoteMessageList = chatDB.loadMessagePage(conversation.getConversation_id(), currentUserId, (isDescendingOrder(ConversationActivity.this) ? messageList.size() : messageList.size() - 1), position);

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

									if (!isDescendingOrder(ConversationActivity.this)) {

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

											setRefreshType(ConversationActivity.this, messageList.get(0).getMessage_id());

										}

										refreshMessageList();

										setChoosingStart(ConversationActivity.this, false);

										setLoadingMore2(ConversationActivity.this, false);

										isLoadingMore = false;

										scrollListToTopFromActivity(ConversationActivity.this, 300L);

										getBottomBarLayout(ConversationActivity.this).setVisibility(View.GONE);

										setUnreadCount(ConversationActivity.this, 0);

										setPageSize(ConversationActivity.this, 0);

									}
								});

							}

						} else if (position <= 0) {

							if (null != messageList2 && !messageList2.isEmpty()) {

								messageList2.get(0).setNewMessageIconShown(true);

								setRefreshType(ConversationActivity.this, messageList.get(0).getMessage_id());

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

		ConversationMessageSender.getInstance().cancelSend(msg);

		ChatController.getInstance().updateReplyToMessage(this, msg, true);

		postMessageUpdate(msg, true);

		loadMessageList();

		ChatSettings.getInstance().markDirty();

		if (msg.isSecretChat()) {

			SecretMessageTimer.getInstance().cancelTimer(msg.getMessage_id());

		}

		// Audio stops only if the deleted message is the one now playing.
		if (msg.getMessage_id() == AudioMediaManager.getInstance().getMessageId()) {

			AudioMediaManager.getInstance().stopAudio(true);

		}

	}

	@Override
	public void takeSuccess(TakeResult message) {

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
		new Timer().schedule(new ScrollToPositionTask(this, index), 0L);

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

							getChatHelper(ConversationActivity.this).markRead(messageId, new WBViewCallBack(ConversationActivity.this) {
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

    /*
     * 处理UI的handler
     */
    class ChatMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage message = getMessage(position);
                playVoiceMessage(message);
            } else if (msg.what == 1) {
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage message = getMessage(position);
                // Clears the new flag in the database first and then on the in-memory copy, so the
                // message that is dispatched matches what is stored.
                ChatDatabase.getInstance(ConversationActivity.this).clearNewFlag(message);
                message.setNew_flag("false");
                playVoiceMessage(message);
            } else if (msg.what == 2) {
                ConversationMessageArticle article = (ConversationMessageArticle) msg.obj;
                handleArticle(article);
            } else if (msg.what == 3) {
                // Hides the keyboard before the detail screen opens.
                if (inputEditText != null)
                    WBSysUtils.hideSoftInput(getApplication(), inputEditText);
                ConversationMessage mymessage = (ConversationMessage) msg.obj;
                int reply = msg.arg1;
                //如果是表情消息, 直接跳入表情详情页
                if ("emoji_message".equals(mymessage.getMessage_type())) {
                    if (mymessage.getWrappedEmoji() != null) {
                        MXEmojiDetailActivity.launchWithWrapped(ConversationActivity.this, conversation, mymessage.getWrappedEmoji());
                        return;
                    }
                    String emojiUuid = EmojiUtils.getEmojiUuid(mymessage);
                    if (TextUtils.isEmpty(emojiUuid)) {
                        return;
                    }
                    MXEmojiDetailActivity.launchByUuid(ConversationActivity.this, conversation, emojiUuid);
                    return;
                }
                Intent intent = new Intent(ConversationActivity.this, ConversationImageDetailActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, mymessage);
                // arg1 equal to 1 opens the preview in reply mode. Any other value opens a plain
                // preview.
                if (reply == 1) {
                    intent.putExtra(ConversationImageDetailActivity.PREVIEW_REPLY_MODE, true);
                }
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
                startActivity(intent);
            } else if (msg.what == 4) {
                stopAudioPlaybackOf(ConversationActivity.this);
                ConversationMessage mediaMessage = getMessage(Integer.parseInt((String) msg.obj));
                ChatMessageUtils.openMediaMessageWithId(ConversationActivity.this, conversation, mediaMessage);
            } else if (msg.what == 5) {
                int[] viewXYBounds = null;
                HashSet<String> disableItems = null;
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage updateMessage = getMessage(position);
                Bundle extraData = msg.getData();
                if (extraData != null) {
                    disableItems = (HashSet<String>) extraData.getSerializable("disableItems");
                    viewXYBounds = extraData.getIntArray("viewBounds");
                }
                // Downstream always receives a set, empty when the sender gave none. viewXYBounds
                // is not defaulted and may stay null.
                if (disableItems == null) {
                    disableItems = new HashSet<String>();
                }

                openMessageOptionsDialog(ConversationActivity.this, viewXYBounds, updateMessage, disableItems, position);
            } else if (msg.what == 6) {
                ConversationMessage messageChatMode = getMessage(Integer.parseInt((String) msg.obj));
                // Received modes pass the sender's id, and the flag is true only for OCU
                // conversations. Sent and unknown modes always pass the current user's id. Modes
                // not listed here change nothing.
                switch (messageChatMode.getMessageMode()) {
                    case RECEIVE_GRAPH:
                    case RECEIVE_CARD:
                    case SEND_CARD:
                    case RECEIVE_TEXT:
                    case RECEIVE_VOICE:
                    case RECEIVE_EMOJI:
                    case RECEIVE_IMAGE:
                    case RECEIVE_VIDEO:
                    case RECEIVE_FILE:
                    case RECEIVE_SHARE_LINK:
                    case RECEIVE_PLUGIN:
                    case RECEIVE_COMBINE_FORWARD:
                        int sender_id = messageChatMode.getSender_id();
                        if (conversation.isOCUConversation()) {
                            viewUserInfo(sender_id, true);
                        } else {
                            viewUserInfo(sender_id, false);
                        }
                        break;
                    case SENDER_GRAPH:
                    case SENDER_TEXT:
                    case SENDER_VOICE:
                    case SEND_EMOJI:
                    case SENDER_IMAGE:
                    case SENDER_VIDEO:
                    case SENDER_FILE:
                    case SENDER_SHARE_LINK:
                    case SENDER_PLUGIN:
                    case SEND_COMBINE_FORWARD:
                    case SENDER_UNKNOW:
                    case RECEIVE_UNKNOW:
                        viewUserInfo(currentUserId, false);
                        break;
                }

            } else if (msg.what == 7) {
                handleInsertText(msg);
            } else if (msg.what == 8) {
                ConversationMessage message = messageList.get(Integer.parseInt((String) msg.obj));
                // A message that cannot be resent is dropped without feedback.
                if (!ChatMessageUtils.canResendMessage(ConversationActivity.this, message))
                    return;
                confirmResendMessage(message);
            }
            else if (msg.what == 9) {
                ConversationMessage message = messageList.get(Integer.parseInt((String) msg.obj));
                ChatMessageUtils.openShareLink(ConversationActivity.this, conversation, message);
            }
            else if (msg.what == 10) {
                ConversationMenuInfo myConversationMenuInfo = (ConversationMenuInfo) msg.obj;
                if (myConversationMenuInfo.getAppInfo() != null) {
                    final AppInfo appInfo = myConversationMenuInfo.getAppInfo();
                    boolean isExistedConversation = ChatDatabase.getInstance(ConversationActivity.this).hasConversation(conversation.getConversation_id(), currentUserId);
                    // A conversation not yet stored on this device is created on the server first.
                    // The plugin is launched only from the success callback, with the new id in
                    // the URL and scenario 1002 for multi-user or 1001 for single. A null result
                    // launches nothing.
                    if (!isExistedConversation) {//先创建会话，回调后跳转插件
                        getChatHelper(ConversationActivity.this).createConversation(conversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationActivity.this) {

                            @Override
                            public void failure(MXError e) {
                                super.failure(e);
                            }

                            @Override
                            public void success(Object data) {
                                super.success(data);
                                if (data == null) {
                                    return;
                                }
                                Conversation new_conversation = (Conversation) data;
                                ChatDatabase.getInstance(context).syncConversation(new_conversation, true);
                                // Replaces the activity's conversation so later actions use the
                                // created one.
                                conversation = new_conversation;
                                String url = "launchApp://" + appInfo.getApp_id() + "?conversation_id=" + String.valueOf(conversation.getConversation_id());
                                getChatController(ConversationActivity.this).launchPluginByUrl(ConversationActivity.this, url, new_conversation.isMultiUser() ? 1002 : 1001);
                            }
                        });
                    } else {//插件跳转
                        NativeOperation mNativeOperation = new NativeOperation();
                        mNativeOperation.construct("launchApp://" + appInfo.getApp_id());
                        // A draft has no usable id yet, so conversation_id is added only for
                        // non-draft conversations. Scenario 1004 is for multi-user and 1003 for
                        // single.
                        if (!conversation.isDraft())
                            mNativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                        mNativeOperation.setScenarioId(conversation.isMultiUser() ? 1004 : 1003);
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, mNativeOperation, "launchApp://" + appInfo.getApp_id(), null, false);
                    }
                }

            } else if (msg.what == 11) {
                getBottomLayout(ConversationActivity.this).setVisibility(View.GONE);
                getEmojiPanel(ConversationActivity.this).setVisibility(View.VISIBLE);
            }
            else if (msg.what == 12) {
                // Only checks the permission and never requests it, so without READ_MEDIA_IMAGES
                // the tap does nothing.
                if (FileUtils2.hasPermission(ConversationActivity.this,
                        android.Manifest.permission.READ_MEDIA_IMAGES)) {
                    accessSelectImageFromAlbum(ConversationActivity.this);
                }
            }
            else if (msg.what == 122) {

                // The init timestamp is refreshed before the permission prompt and the camera
                // screen take the app to the background.
                MXKit.getInstance().refreshInitTimestamp();
                getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConversationActivity.this, CameraActivity.class);
                        // Request code 22 is the result key for this camera screen and must stay
                        // distinct from the other request codes.
                        startActivityForResult(intent, 22);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
            else if (msg.what == 13) {
                // As with code 12, nothing is requested here. Without READ_MEDIA_VIDEO nothing
                // happens. The result comes back under request code 5.
                if (FileUtils2.hasPermission(ConversationActivity.this,
                        Manifest.permission.READ_MEDIA_VIDEO)) {
                    Intent video_intent = new Intent(ConversationActivity.this, VideoActivity.class);
                    ConversationActivity.this.startActivityForResult(video_intent, 5);
                }
            }
            else if (msg.what == 133) {
                getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConversationActivity.this, ConversationMessageCameraActivity.class);
                        // Request code 4 is the result key for this camera screen. It differs from
                        // the code-122 camera, which uses 22.
                        ConversationActivity.this.startActivityForResult(intent, 4);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
            else if (msg.what == 14) {
                // When cloud docs are enabled, the local file picker is never opened and the state
                // change handles the action instead. The picker result comes back under request
                // code 15.
                if (!MXFeatureEngine.getInstance(ConversationActivity.this).isCloudDocEnable()) {
                    if (FileUtils2.hasFilePermission(ConversationActivity.this)) {
                        FilePickerActivity.startPicker(ConversationActivity.this, true, 15);
                    }
                } else {
                    callShowDocumentPicker(ConversationActivity.this);
                }
            }
            else if (msg.what == 15) {
                // A file row's tap: obj is the file id, arg1 the user id, arg2 the message id. The
                // file downloads, or opens online (mode 1) where downloads are not allowed, as in
                // the chat history.
                int openMode = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() ? 0 : 1;
                for (ConversationMessage fileMessage : new ArrayList<ConversationMessage>(messageList)) {
                    if (fileMessage.getMessage_id() == msg.arg2) {
                        ChatMessageUtils.openFileMessage(ConversationActivity.this, conversation, fileMessage, openMode);
                        break;
                    }
                }

            }
            else if (msg.what == 16) {
                MXUIEngine.getInstance().getCircleManager().startATopic(ConversationActivity.this, ConversationActivity.this.getString(R.string.mx_app_panel_item_topic));
            } else if (msg.what == 17) {
                // The flag is set before any check, so it stays set even when the body is empty or
                // is not a topic message.
                ConversationActivity.setSendingVoice(ConversationActivity.this, true);
                // Unlike the other position codes, obj here is an Integer and not a String.
                int position = (Integer) msg.obj;
                ConversationMessage topicConversationMessage = messageList.get(position);
                String bodyText = topicConversationMessage.getBody_text();
                if (TextUtils.isEmpty(bodyText)) {
                    return;
                }
                // body_text is JSON. Only key "create_a_topic" is handled, and its "data" field is
                // a second JSON string carrying app_url and web_url. web_url is passed as a second
                // choice to launchAnyUrl.
                JSONObject jBodyText = JSON.parseObject(bodyText);
                if (jBodyText != null && "create_a_topic".equals(jBodyText.getString("key"))) {
                    String strData = jBodyText.getString("data");
                    if (TextUtils.isEmpty(strData)) {
                        return;
                    }
                    JSONObject dataJson = JSON.parseObject(strData);
                    String app_url = dataJson.getString("app_url");
                    String web_url = dataJson.getString("web_url");

                    NativeOperation mNativeOperation = new NativeOperation();
                    mNativeOperation.getExtParamMap().put("isConversationTopicMessage", "true");
                    mNativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                    mNativeOperation.construct(app_url);
                    mNativeOperation.setScenarioId(ConversationActivity.accessGetConversationType(ConversationActivity.this));
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, mNativeOperation, app_url, web_url, false);
                }

            } else if (msg.what == 18) {

                // Voice-to-text needs the network. The dialog is not cancelable, so only the OK
                // button closes it, and the speech panel stays hidden.
                if (!WBSysUtils.isNetworkConnected(ConversationActivity.this)) {
                    MXDialog.Builder mDialog = new MXDialog.Builder(ConversationActivity.this);
                    mDialog.setMessage(getString(R.string.mx_error_no_network_for_voice_convert_words));
                    mDialog.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = mDialog.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }

                getSpeechInputView(ConversationActivity.this).setViewVisibility(View.VISIBLE);
                getContentFrame(ConversationActivity.this).setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
            }
            //滑动到底部
            else if (msg.what == 99) {

                // Scrolls only while the user is already at the bottom, so reading older messages
                // is not interrupted.
                if (!isAtBottom) return;
                messageListView.setSelection(messageList2.size());
            }
            //插件加载
            else if (msg.what == 100) {
                String pluginKey = (String) msg.obj;
                MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
                if (chatPlugin == null) {
                    return;
                }
                // contact_card, red_packet and mx_location are handled here. Any other plugin key
                // goes to the flipper click listener.
                if (chatPlugin.getKey().equals("contact_card")) {//发送名片
                    ContactsParams params = new ContactsParams.Builder().setHeadTitle(getString(R.string.mx_title_send_business_card)).setMode(101).setCallbackIndex(pluginKey).build(ConversationActivity.this);
                    ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationActivity.this, params, REQUEST_CODE_CONTACT_CARD);
                } else if (chatPlugin.getKey().equals("red_packet")) {//发红包
                    PluginMessageSender pluginData = new PluginMessageSender();
                    chatPlugin.createPluginMessage(ConversationActivity.this, pluginData);
                } else if (chatPlugin.getKey().equals("mx_location")) {
                    String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    getPermissionRequest(ConversationActivity.this).requestPermissions(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {

                            Intent intent = new Intent(ConversationActivity.this, LocationActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_LOCATION);
                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }

                        // A location denial does nothing, unlike the rationale case, which shows a
                        // dialog.
                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
                } else if (ChatDatabase.getInstance(ConversationActivity.this).listConversations(currentUserId).contains(conversation))//如果此会话已存在则直接回调
                {
                    if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
                        MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(conversation.getConversation_id());
                    }
                } else {
                    getChatHelper(ConversationActivity.this).createConversation(conversation.getInterlocutor_user_ids(), //不存在则创建会话后再回调
                            new WBViewCallBack(ConversationActivity.this) {
                                @Override
                                public void failure(MXError e) {
                                    super.failure(e);
                                }

                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data == null) {
                                        return;
                                    }
                                    Conversation new_conversation = (Conversation) data;
                                    ChatDatabase.getInstance(context).syncConversation(new_conversation, true);
                                    conversation = new_conversation;
                                    if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
                                        MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(conversation.getConversation_id());
                                    }
                                }
                            });
                }
            }

            else if (msg.what == 101) {
                // Ends choose mode before reloading, so the reloaded list is drawn without
                // selection. The settings cache is then marked dirty.
                setChoosingEnd(ConversationActivity.this, false);
                loadMessageList();

                ChatSettings.getInstance().markDirty();
            }
            //进入保密群
            else if (msg.what == 123) {
                MXCurrentUser currentUser = MXAPI.getInstance(ConversationActivity.this).currentUser();
                // loginName stays null when there is no current user, and the protection check
                // then receives null.
                String loginName = null;
                if (currentUser != null) {
                    loginName = currentUser.getLoginName();
                }
                // When password protection is off, the secret chat list loads at once. Otherwise
                // it loads only after authentication succeeds, and a failed or cancelled entry
                // leaves it unloaded.
                final boolean checkRealm = MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationActivity.this, loginName);
                if (!checkRealm) {
                    openOrCreateSecretConversation();
                } else {
                    PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(ConversationActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            openOrCreateSecretConversation();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
            //合并转发
            else if (msg.what == 102) {
                ConversationMessage message = (ConversationMessage) msg.obj;
                ChatMessageUtils.openCombineForwardDetail(ConversationActivity.this, message, conversation.getConversation_id());
            }
            //打开定时消息dialog
            else if (msg.what == 201) {
                ConversationMessage item2message = (ConversationMessage) msg.obj;
                Dialog messageController = getChatBinder(ConversationActivity.this);
                // An open dialog is dismissed and cleared before the new one is built, so at most
                // one scheduled-message dialog is shown.
                if (messageController != null) {
                    messageController.dismiss();
                    setChatBinder(ConversationActivity.this, null);
                }
                setChatBinder(ConversationActivity.this, new CreateUpComingDialog(ConversationActivity.this, true, true, item2message));
                getChatBinder(ConversationActivity.this).show();
            }
            //点击定时列表直接打开修改dialog
            else if (msg.what == 211) {
                ConversationMessage item2message = (ConversationMessage) msg.obj;

                Dialog messageController = getFooterController(ConversationActivity.this);
                if (messageController != null) {
                    messageController.dismiss();
                    setMessageSender(ConversationActivity.this, null);
                }
                if (item2message != null) {
                    int conversationId = item2message.getConversation_id();
                    item2message.getMessage_id();
                    // Opens the first cached upcoming entry with gtype 0 for this conversation.
                    // When the list is empty or no entry matches, no dialog is shown.
                    List<ChatUpComing> upComings = ChatCacheManager.getInstance().getUpComings(conversationId);
                    if (upComings != null && !upComings.isEmpty()) {
                        ChatUpComing upComing = null;
                        for (int i = 0; i < upComings.size(); i++) {
                            ChatUpComing coming = upComings.get(i);
                            if (coming.getGtype() == 0) {
                                upComing = coming;
                                break;
                            }
                        }
                        if (upComing != null) {
                            setMessageSender(ConversationActivity.this, new ChatUpComingDialog(ConversationActivity.this, true, true, upComing));
                            getFooterController(ConversationActivity.this).show();
                        }
                    }

                }
            }

            // 快捷回复
            else if (msg.what == 112) {

                int messagePosition = Integer.parseInt((String) msg.obj);
                // A stale position makes getMessage throw ArrayIndexOutOfBoundsException, which is
                // only logged.
                try {
                    ConversationMessage selectedMessage = getMessage(messagePosition);
                    Bundle extraData = msg.getData();
                    // Message.getData() returns an empty Bundle when none was set, so a missing
                    // flag reads as false and sends the quick reply.
                    boolean isQuickReply = extraData.getBoolean("quickReplyOption");
                    if (isQuickReply) {
                        // While quick reply is blocked, the request is dropped.
                        if (isInputLocked(ConversationActivity.this)) return;

                        replyToMessage(selectedMessage, true);

                    } else {
                        callSendQuickReply(ConversationActivity.this, selectedMessage);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    MXLog.log("mxdebug", "[ConversationActivity] quick reply error {} ", e);
                }
            }

            //显示等待框
            else if (msg.what == ConversationMessageHandlerType.TYPE_SHOW_LOADING.code) {
                WBSysUtils.hideSoftInput(ConversationActivity.this.getApplicationContext(), inputEditText);
                // Any earlier loading dialog is dismissed first so dialogs do not stack.
                Dialog dialog = getLoadingDialog(ConversationActivity.this);
                if (dialog != null) dialog.dismiss();
                int showTxt = msg.arg1;
                // arg1 is a string resource id. 0 means none was given and falls back to the
                // default in-progress text.
                if (showTxt == 0) showTxt = R.string.mx_dialog_in_progress;
                setLoadingDialog(ConversationActivity.this, MXLoadingDialog.show(ConversationActivity.this, getString(showTxt), false, null));
            }
            //隐藏等待框
            else if (msg.what == ConversationMessageHandlerType.TYPE_HIDE_LOADING.code) {
                Dialog dialog = getLoadingDialog(ConversationActivity.this);
                if (dialog != null) dialog.dismiss();
            }
        }
    }
    private static final int REQUEST_CODE_CONTACT_CARD = 9994;
    private static final int REQUEST_CODE_LOCATION = 9995;

    private LinearLayout footerLayout;

    private LinearLayout ocuMenuLayout;

    private LinearLayout chooseControlLayout;

    private boolean dissolve;

    private CloudFileDownloader fileDownloader;

    class MessageSendListener implements ConversationMessageSender.FileProgressListener {

        private WeakReference<ConversationActivity> activityRef;

        public MessageSendListener(ConversationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFileProgressUpdate(ConversationMessage conversationMessage, final UploadChunker item) {
            activityRef.get().messageAdapter.onMessageChanged(conversationMessage, item);
        }

        @Override
        public void onMessageSendFail(final MXError error) {
            // The failure handling, including toasts and prompts, runs on the UI thread.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConversationActivity activity = ConversationActivity.this;
                    ConversationActivity.setKeepInputAfterSend(activity, false);

                    callClearDraft(activity);
                    // When adding friends is enabled, error code 10001 shows the add-friend prompt
                    // instead of a toast.
                    if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ConversationActivity.this) && error.getErrorCode() == 10001) {

                        activityRef.get().addFriendSystemMessage(error.getMessage());
                    } else {
                        // Only a non-empty message that is not marked silent is shown as a toast.
                        if (error != null && error.getMessage() != null && !"".equals(error.getMessage()) && !error.isSilent())
                            WBSysUtils.toast(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
                    }

                    requestReload(getOuterActivity(), activityRef);
                }
            });
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage conversationMessage) {
            // A null reply message ends the callback with no event reported.
            if (conversationMessage == null) {
                return;
            }
            ConversationActivity.setPendingMessage2(ConversationActivity.this, conversationMessage);
            long lastTime = System.currentTimeMillis();

            HashMap<String, String> props = new HashMap<>();
            // The reported duration is the number of seconds between now and the last read time.
            MXKit.getInstance().callBackCountDurationEvent(activityRef.get(), "mx_im_send", props, DateUtils2.secondsDiffBoxed(lastTime, getLastActionTime(activityRef.get()))
            );
            // Only text replies trigger the post-send refresh.
            if ("text_message".equals(conversationMessage.getMessage_type())) {
                callClearDraft(ConversationActivity.this);
            }
            requestReload(ConversationActivity.this, activityRef);

            ChatSettings.getInstance().markDirty();
            // The document link is requested only when the pending-scroll flag is set.
            if (isPendingScroll(ConversationActivity.this)) {
                shareDocument(conversationMessage);
            }
        }

        // 消息发送成功后，获取文档链接并打开网页
        private void shareDocument(final ConversationMessage cm) {
            getChatHelper(ConversationActivity.this).requestDocViewLink(
                    String.valueOf(cm.getConversation_id()),
                    String.valueOf(cm.getFile_id()),
                    new WBViewCallBack(ConversationActivity.this) {

                        @Override
                        public void success(Object result) {
                            super.success(result);
                            setRefreshing(ConversationActivity.this, false);
                            JSONObject jsonObject = (JSONObject) result;
                            int code = jsonObject.getIntValue("code");
                            // Only code 0 builds and sends the share message. Any other code
                            // clears the refreshing flag and does nothing more.
                            if (code == 0) {
                                // The server host and the returned uri are joined as they are,
                                // with no separator added.
                                String docLink = MXKit.getInstance().getKitConfiguration().getServerHost();
                                docLink += jsonObject.getString("uri");

                                DocShareMessage message = new DocShareMessage();
                                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                // The file name comes from the first upload file, so the sent
                                // message must carry at least one.
                                String content = String.format(
                                        getString(R.string.mx_conversaitonmessage_docview),
                                        currentUser.getCurrentIdentity().getName(),
                                        cm.getUploadFiles().get(0).getFileName()
                                );
                                message.setCreator_id(String.valueOf(currentUserId));
                                message.setMessage_string(content);
                                message.setDoc_URL(docLink);

                                ShareDocViewPlugin plugin = (ShareDocViewPlugin) MXUIEngine
                                        .getInstance()
                                        .getChatManager()
                                        .getChatPlugin("mx_doc_view");
                                plugin.setDocShareMessage(message);
                                PluginMessageSender pluginMessageSender = new PluginMessageSender();
                                plugin.createPluginMessage(ConversationActivity.this, pluginMessageSender);

                                // The appended parameter starts with "&", so the uri from the
                                // server must already carry a query string.
                                String url = message.getDoc_URL() + "&type=speaker";
                                MXWebActivity.loadUrl(context, url);
                            }
                        }
                    });
        }

        final ConversationActivity getOuterActivity() {
            return ConversationActivity.this;
        }

        /**
         * 创建新会话后，同时发送第一条消息成功，并且服务器返回了新的Conversation对象
         */
        @Override
        public void onNewConversationSuccess(Conversation conversation) {
            long lastTime = System.currentTimeMillis();

            HashMap<String, String> props = new HashMap<>();
            MXKit.getInstance().callBackCountDurationEvent(activityRef.get(), "mx_im_send",
                    props, DateUtils2.secondsDiffBoxed(lastTime, getLastActionTime(activityRef.get())));
            // The server's conversation replaces the local one, so later calls use its id.
            activityRef.get().conversation = conversation;
            setChoosingEnd(activityRef.get(), false);
            // The page id is cleared and the selection moves to the new conversation's id.
            ChatSettings.getInstance().clearPageId();
            ChatSettings.getInstance().setSelectedIndex(activityRef.get().conversation.getConversation_id());
            requestReload(ConversationActivity.this, activityRef);
            ChatSettings.getInstance().markDirty();
            ConversationActivity.setKeepInputAfterSend(ConversationActivity.this, false);
        }

    }

    /**
     * Updates the recording UI.
     */
    public class MessageHandler extends Handler {
        /**
         * Levels 0 to 6 are also the indexes into the icon array used in handleMessage.
         */
        public static final int VOLUME_LEVEL_0 = 0;
        public static final int VOLUME_LEVEL_1 = 1;
        public static final int VOLUME_LEVEL_2 = 2;
        public static final int VOLUME_LEVEL_3 = 3;
        public static final int VOLUME_LEVEL_4 = 4;
        public static final int VOLUME_LEVEL_5 = 5;
        public static final int VOLUME_LEVEL_6 = 6;
        public static final int STOP_RECORDING_1 = 99;
        public static final int CURRENT_POSITION_1 = 98;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CURRENT_POSITION_1:
                    TextView countView = getUnreadCountView(ConversationActivity.this);
                    if (countView != null) {
                        // msg.obj must be a String holding an integer; anything else throws here.
                        countView.setText((ConversationActivity.this.getString(R.string.mx_chatfooter_rcd_count,
                                Integer.parseInt((String) msg.obj))));
                    }
                    break;

                case STOP_RECORDING_1:
                    if (isEditing(ConversationActivity.this)) {
                        getListController(ConversationActivity.this).stop();
                        setRecording(ConversationActivity.this, false);
                        setEditing(ConversationActivity.this, false);
                    }
                    Dialog dialog = getDialog(ConversationActivity.this);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;

                case MessageHandler.VOLUME_LEVEL_0:
                case MessageHandler.VOLUME_LEVEL_1:
                case MessageHandler.VOLUME_LEVEL_2:
                case MessageHandler.VOLUME_LEVEL_3:
                case MessageHandler.VOLUME_LEVEL_4:
                case MessageHandler.VOLUME_LEVEL_5:
                case MessageHandler.VOLUME_LEVEL_6:
                    // msg.what 0 to 6 indexes straight into the icon array, so that array needs at
                    // least seven entries.
                    getVoiceIcon(ConversationActivity.this).setImageResource(getMultiChoiceIndices()[msg.what]);
                    break;
            }
        }

    }

    /**
     * Static with a weak reference, so a running download does not hold the activity strongly.
     * Every callback only refreshes the message list.
     */
    static class ChatFileDownloadListener implements ChatManager.OnChatFileDownLoadListener {
        private WeakReference<ConversationActivity> activityRef;

        public ChatFileDownloadListener(ConversationActivity conversationActivity) {
            this.activityRef = new WeakReference<>(conversationActivity);
        }

        @Override
        public void onFileDownLoadComplete(String saveFilePath) {
            ConversationActivity activity = activityRef.get();
            // Skipped when the activity has been collected, destroyed or is finishing, or when the
            // adapter is not set yet.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }

        }

        @Override
        public void onFileDownLoadError(String url) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }
        }

        @Override
        public void onFileDownLoadProgress(String url, double rate) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }

        }

        @Override
        public void onFileDownLoadStart(String url) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }
        }
    }

    private class OcuMenuClickListener implements View.OnClickListener {
        private ConversationOcuMenu ocuMenu;

        OcuMenuClickListener(ConversationOcuMenu ocuMenu) {
            this.ocuMenu = ocuMenu;
        }

        @Override
        public void onClick(View v) {
            // Menu types: 0 opens the sub menu, 1 renders, 2 updates and 3 fills the input. Any
            // other type does nothing.
            switch (ocuMenu.getMenu_type()) {
                case 0:
                    OcuMenuView view = (OcuMenuView) v;
                    view.showSubMenu();
                    break;
                case 1:
                    handleOcuMenu(ConversationActivity.this, ocuMenu);
                    break;
                case 3:
                    // Type 3 acts only when the menu has a name. The input is cleared first, so an
                    // empty content leaves it blank.
                    if (ocuMenu.getName() != null) {
                        // 点击时, 对应的替代输入法按钮
                        View emojiIcon = getEmojiIcon(ConversationActivity.this);
                        if (emojiIcon != null) {
                            emojiIcon.performClick();
                        }
                        if (inputEditText == null) {
                            break;
                        }
                        inputEditText.setText("");
                        if (!TextUtils.isEmpty(ocuMenu.getContent())) {
                            inputEditText.setText(ocuMenu.getContent());
                            // The caret goes to the end of the inserted content.
                            inputEditText.setSelection(ocuMenu.getContent().length());
                        }
                    }
                    break;
                case 2:
                    callOnOcuMenuClick(ConversationActivity.this, ocuMenu);
                    break;
            } // end switch
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private ConversationOcuMenu ocuMenu;

        private OcuMenuView view;

        public ItemClickListener(ConversationOcuMenu ocuMenu, OcuMenuView view) {
            this.ocuMenu = ocuMenu;
            this.view = view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The click position indexes the parent menu's sub menu list directly.
            ConversationOcuMenu subMenu = ocuMenu.getSubMenus().get(position);
            switch (subMenu.getMenu_type()) {
                case 1:
                    handleOcuMenu(ConversationActivity.this, subMenu);
                    break;
                case 3:
                    // A type 3 item with no content does nothing beyond closing the sub menu.
                    if (subMenu.getContent() == null) {
                        break;
                    }
                    // 点击时, 对应的替代输入法按钮
                    View emojiIcon = getEmojiIcon(ConversationActivity.this);
                    if (emojiIcon != null) {
                        emojiIcon.performClick();
                    }

                    if (inputEditText == null) {
                        break;
                    }
                    inputEditText.setText("");
                    inputEditText.setText(subMenu.getContent());
                    inputEditText.setSelection(subMenu.getContent().length());

                    break;
                case 2:
                    callOnOcuMenuClick(ConversationActivity.this, subMenu);
                    break;
            }
            // The sub menu is closed after every item click, whatever its type.
            view.hideSubMenu();
        }
    }


    public class PluginMessageSender implements MXChatPluginMessageSender {

        @Override
        public void sendMultiMessage(List<MXChatPluginMessge> messages) {
            for (MXChatPluginMessge message : messages) {
                // Null entries are skipped. The rest are sent one at a time, in list order.
                if (message != null) {
                    sendSingleMessage(message);
                }
            }

        }

        @Override
        public void sendSingleMessage(MXChatPluginMessge message) {
            /*save the message to database*/
            /*update cache*/
            /*refresh ui*/
            ChatDatabase conversationDBHelper;
            ConversationMessage cm;

            boolean isTopic = false;
            String content = message.toJsonString();
            // A null payload leaves isTopic false. The message is still built, saved and shown.
            if (content != null) {
                JSONObject jsonObject = JSON.parseObject(content);
                String key = jsonObject.getString("key");
                if ("create_a_topic".equals(key)) {
                    isTopic = true;
                }
            }

            cm = ConversationActivity.this.createTextMessage(message.toJsonString(), message.getBrief());
            cm.setLocalSortId(null);
            conversationDBHelper = ChatDatabase.getInstance(ConversationActivity.this);
            // The row id returned by the insert becomes the message id before the conversation's
            // last message is updated from it.
            cm.setId(conversationDBHelper.insertMessage(cm));
            conversationDBHelper.updateConversationLastMessage(cm, conversation.getConversation_id(), currentUserId);
            ConversationActivity.accessRefreshFromDatabase(ConversationActivity.this, conversationDBHelper);
            ChatSettings.getInstance().markDirty();
            MessageCache.getInstance().addMessage(cm);
            // isTopic is true only when the plugin payload's key is create_a_topic.
            refreshMessageItem(ConversationActivity.this, cm, true, isTopic);
        }
    }

    static boolean isTextInputMode(ConversationActivity activity) {
        return activity.textInputMode;
    }

    static void setTextInputMode(ConversationActivity activity, boolean value) {
        activity.textInputMode = value;
    }

    static boolean isReverseOrder(ConversationActivity activity) {
        return activity.reverseOrder;
    }

    static VoiceRecorder getVoiceRecorder(ConversationActivity activity) {
        return activity.voiceRecorder;
    }

    static boolean isAtBottom(ConversationActivity activity) {
        return activity.isAtBottom;
    }

    static void setScrollState(ConversationActivity activity, int value) {
        activity.scrollState = value;
    }

    static boolean isSending(ConversationActivity activity) {
        return activity.sending;
    }

    static boolean isClearInputOnSend(ConversationActivity activity) {
        return activity.clearInputOnSend;
    }

    static void setEditing(ConversationActivity activity, boolean value) {
        activity.editing = value;
    }

    static ImageView getEmojiIcon(ConversationActivity activity) {
        return activity.emojiIcon;
    }

    static void setSessionActive(ConversationActivity activity, boolean value) {
        activity.active = value;
    }

    static int readSelectedIndex(ConversationActivity activity) {
        return activity.selectedIndex;
    }

    static void setTextSyncTask(ConversationActivity activity, DraftSaveTask task) {
        activity.insertTextTask = task;
    }

    static void setMessageSender(ConversationActivity activity, ChatUpComingDialog dialog) {
        activity.chatPanelState = dialog;
    }

    protected boolean isReplyConversation() {
        return false;
    }

    protected boolean isInteractionDisabled() {
        return false;
    }

    static void accessSaveInputDraft(ConversationActivity activity, String text) {
        activity.draftInput = text;
    }

    static LinearLayout getToolsLayout(ConversationActivity activity) {
        return activity.textPanel;
    }

    static RelativeLayout getEditorLayout(ConversationActivity activity) {
        return activity.inputContainer;
    }

    static Button getVoiceRecordLayout(ConversationActivity activity) {
        return activity.voiceRecordButton;
    }

    static ImageButton getSmileIcon(ConversationActivity activity) {
        return activity.smileButton;
    }

    static boolean isSmileActive(ConversationActivity activity) {
        return activity.emojiMode;
    }

    static void setSmileActive(ConversationActivity activity, boolean value) {
        activity.emojiMode = value;
    }

    static int getInputMode(ConversationActivity activity) {
        return activity.panelState;
    }

    static void setInputMode(ConversationActivity activity, int value) {
        activity.panelState = value;
    }

    static View getCancelTipView(ConversationActivity activity) {
        return activity.recordHintCancelArea;
    }

    static View getTooShortTipView(ConversationActivity activity) {
        return activity.recordHintShortArea;
    }

    static Dialog getRecordDialog(ConversationActivity activity) {
        return activity.recordHintDialog;
    }

    static boolean isRecording(ConversationActivity activity) {
        return activity.isRecordHintShown;
    }

    static void setRecording(ConversationActivity activity, boolean value) {
        activity.isRecordHintShown = value;
    }

    static void startRecording(ConversationActivity activity) {
        activity.showVoiceRecordHint();
    }

    static VoiceRecorder getVoiceRecordView(ConversationActivity activity) {
        return activity.voiceRecorder;
    }

    static ImageView getVoiceIcon(ConversationActivity activity) {
        return activity.recordHintAnimView;
    }

    static TextView getUnreadCountView(ConversationActivity activity) {
        return activity.recordHintText;
    }

    static void scrollListToBottom(ConversationActivity activity, long delayMs) {
        activity.scrollToBottomDelayed(delayMs);
    }

    static LinearLayout getGraphLayoutBar(ConversationActivity activity) {
        return activity.graphLayoutBar;
    }

    static LinearLayout getBottomBarLayout(ConversationActivity activity) {
        return activity.bottomBarLayout;
    }

    static RelativeLayout getInputBar(ConversationActivity activity) {
        return activity.customHeaderContainer;
    }

    static LinearLayout getMessageContainer(ConversationActivity activity) {
        return activity.loadingContainer;
    }

    static void setPendingGraphIndex(ConversationActivity activity, int index) {
        activity.selectedIndex = index;
    }

    static boolean hasMoreFlag(ConversationActivity activity) {
        return activity.isDraftSaving;
    }


    static int getKeyboardHeight(ConversationActivity activity) {
        return activity.keyboardHeight;
    }

    static void setKeyboardHeight(ConversationActivity activity, int height) {
        activity.keyboardHeight = height;
    }

    static void setKeyboardShown(ConversationActivity activity, boolean shown) {
        activity.softInputShown = shown;
    }

    static RelativeLayout getActionPanel(ConversationActivity activity) {
        return activity.actionPanel;
    }

    static boolean isPendingScroll(ConversationActivity activity) {
        return activity.isRefreshing;
    }

    static ConversationMessage createTextMessage(ConversationActivity activity, String text) {
        return ChatMessageUtils.createTextMessage(activity, activity.conversation, text);
    }

    static void setInsertingEmoji(ConversationActivity activity, boolean value) {
        activity.emojiInserted = value;
    }

    static boolean readHasMore(ConversationActivity activity) {
        return activity.hasMore;
    }

    static boolean isSpeechInputVisible(ConversationActivity activity) {
        return activity.speechInputView != null && activity.speechInputView.getVisibility() == View.VISIBLE;
    }

    protected boolean shouldHideSceneName() {
        return false;
    }

    static int readMessageCount(ConversationActivity activity) {
        return activity.currentPage2;
    }
}
