package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageHelper;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.ConversationUtils;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.EmojiUtils;
import unnamed.FileDownloader;
import unnamed.FileTransferTask;
import unnamed.FileUtils2;
import unnamed.ImageThumbUtils;
import unnamed.LoadingDialog;
import unnamed.MessageCache;
import unnamed.MessageCollectionApi;
import unnamed.MessageContentFactory;
import unnamed.PreferenceHelper;
import unnamed.StoragePaths;
import unnamed.VoiceRecorder;

/**
 * Conversation screen. It also receives sensor events, and any wake lock it holds is released
 * through releaseWakeLock.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private static final int REQUEST_CODE_IMAGE_PREVIEW = 9995;

    private RelativeLayout          bottomLayout;

    private ConversationMessage pendingMessage;
    private VoiceRecorder adapterHelper;
    private PermissionRequest                       permissionRequest;
    private LinearLayout            panelLayout;
    private FrameLayout emojiContainer;
    private LinearLayout headerLayout;
    private EmojiPanel               emojiPanel;
    private boolean isFirstLoad;
    private WBPersonExtension personExtension;
    private RelativeLayout bottomBar3;
    private TextView countView;
    private TextView graphTitle;
    private TextView titleView;
    private TextView subtitleView;

    private String draftText2;
    private ChatController chatController;
    private View chooseDownMoreView;
    protected TextView leftUnreadCountView;
    protected int currentUserId;
    private View bottomBar2;
    private WrapContentHeightViewPager viewPager;
    private TextView chooseUpMoreText;
    private TextView chooseDownMoreText;
    private Map<String, Timer> timers = new HashMap<>();
    private View titleView2;
    private MXThemeTitleBarButton cancelButton;
    private ImageButton emojiButton4;

    protected List<ConversationMessage> messageList2 ;

    private ViewStub stubView;

    /**
     * Being volatile, a write from one thread is seen by reads on another.
     */
    private volatile boolean        isLoadingMessages;
    protected boolean canLoadMore;
    private boolean                                 fromDraft;
    private volatile boolean isCancelled;
    private   boolean                                 filesPicked;
    private   boolean                                 ocuMode;
    private boolean                                             fromCircle;
    private    boolean                                          isDraftSaving;
    private int                 keyboardHeight;

    private boolean draftDirty;
    private int pageSize;
    private int currentPage2;
    protected ConversationMessageAdapter messageAdapter;
    protected ImageButton voiceButton2;
    protected ImageButton callButton;
    protected Conversation conversation;
    final ChatCacheManager.UpdateListener dataCallback;
    private ConversationOCUOwner ocuOwner;
    protected boolean isAtBottom;
    private ClearDraftTask refreshTask;
    private String cameraFilePath;
    private List<ContactPeople> contactList;
    private DownloadManager audioPlayer;

    private Sensor proximitySensor;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private boolean atBottom;
    private LoadingDialog actionSheet;

    private boolean attachPanelShown;
    private int panelState;
    private GestureDetector gestureDetector;
    private AlertDialog confirmDialog;

    public class WordLimitFilter implements InputFilter {

        private final int MAX_LENGTH;

        /**
         * @param max 最大长度
         */
        public WordLimitFilter(int max) {
            // 也可以把 最大字符数跟提示的toast 可以写到构造函数中
            MAX_LENGTH = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This is the room left after the edit, because the replaced range dend-dstart is
            // freed before counting. With MAX_LENGTH 10, dest length 8 and 2 characters selected,
            // keep = 10 - (8 - 2) = 4.
            int keep = MAX_LENGTH - (dest.length() - (dend - dstart));

            // The toast appears whenever the incoming text is longer than the room left, even when
            // part of it is still kept below.
            if (keep < (end - start)) {
                WBSysUtils.toast(ConversationActivity.this,
                        String.format(ConversationActivity.this.getResources().getString(com.welbefen.kit.R.string.mx_conversation_input_words_limit), Integer.valueOf(MAX_LENGTH)),
                        0);
            }

            if (keep <= 0) {
                // 为 0时 把source 置空 不能粘贴 如果为null的话 系统自动将原本的字符串粘贴进来
                return "";
            }
            else if (keep >= end - start) {
                // Returning null tells the framework to accept source unchanged.
                return null; // keep original
            }
            else {
                // This turns the count into an end index within source. With start 3 and keep 4,
                // the kept slice is source[3, 7).
                keep += start;
                if (EmojiUtils.containsEmoji(source)) {
                    return null;
                }
                return source.subSequence(start, keep);
            }
        }
    }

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

    /**
     * Each static helper below touches exactly the member used in its body, so rely on the body
     * rather than the helper's name.
     */
    static boolean isInputLocked(ConversationActivity activity) {
        return activity.fromDraft;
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
        final String name = message.getName();
        // The suffix keeps the dot, so "voice.amr" gives ".amr" and the file is stored as file_id
        // + ".amr". A name without a dot makes lastIndexOf return -1 and substring throw.
        final String suffix = name.substring(name.lastIndexOf("."), name.length());
        audioPlayer.downloadWithListener(message.getDownload_url(), message.getFile_id() + suffix, StoragePaths.getAudioDir() + File.separator, true, new FileDownloader.DownloadListener() {

            @Override public void finishDownload(DownloadTask task) {
                // This path must match the directory and file name passed to downloadWithListener
                // above.
                AudioMediaManager.getInstance().setAudioFile(new File(StoragePaths.getAudioDir() + File.separator + message.getFile_id() + suffix), message.getMessage_id());
                dispatchProcessMessage(ConversationActivity.this, message);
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
                    runMessageDownload(ConversationActivity.this, message, download, index, fileIndex);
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
        setSelectionMode(Boolean.TRUE, position);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                resetPendingScroll();
                setSelectionMode(Boolean.FALSE, position);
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

    static RelativeLayout getHeaderLayout(ConversationActivity activity) {
        return activity.bottomBar3;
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
                                    0, true);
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
                refreshMessageDatabase(ConversationActivity.this, database);
                ThreadHelper.runOnMain(new Runnable() {
                    @Override public void run() {
                        ChatSettings.getInstance().markDirty();
                        // At the bottom of the list the message is put at the front of the cache;
                        // otherwise it is only stored.
                        if (isAtBottom(ConversationActivity.this)) {
                            MessageCache.getInstance().insertFirst(message);
                        } else {
                            MessageCache.getInstance().put(message);
                        }

                        retryMessage(ConversationActivity.this, message);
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
                updateMessageState(ConversationActivity.this, m);
                loadMessageList();
            }
        });
    }
    static RelativeLayout getBottomLayout(ConversationActivity activity) {
        return activity.bottomLayout;
    }

    static VoiceRecorder getListController(ConversationActivity activity) {
        return activity.adapterHelper;
    }

    static void setCancelled(ConversationActivity activity, boolean value) {
        activity.isCancelled = value;
    }

    static ConversationMessage getMessageByKey(ConversationActivity activity, String key) {
        return activity.loadMessageByKey(key);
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
        bottomBar2.setVisibility(View.GONE);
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
        activity.setMultiSelectCountValue(count);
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

}
