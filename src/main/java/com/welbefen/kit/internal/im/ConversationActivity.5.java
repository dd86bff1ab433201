package com.welbefen.kit.internal.im;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.emoji.EmojiAutoPopupWindow;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatMessageUtils;
import unnamed.ConversationUtils;
import unnamed.TextLinkSpan;
import unnamed.ActionSheetDialog;
import unnamed.FileUtils2;
import unnamed.ChatSettings;
import unnamed.ConversationService;
import unnamed.DownloadProxy;
import unnamed.DateRange;
import unnamed.ConversationMessageSender;
import unnamed.DateUtils2;
import unnamed.ConfigManager;
import unnamed.MessageCache;
import unnamed.DateFormatUtils;
import unnamed.StoragePaths;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.VideoFfmpegUtils;
import unnamed.FileTransferTask;
import unnamed.BacklogApi;
import unnamed.ConversationMessageHelper;
import unnamed.DownloadManager;
import unnamed.EmojiUtils;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    public static final int PICK_IMAGE_REQUEST_CODE = 9996;
    private static final int REQUEST_CODE_FILE = 9997;
    private static final int REQUEST_CODE_CAMERA = 9998;
    protected Conversation conversation;
    protected int currentUserId;
    protected MXCellingViewLayout ceilingLayout;
    protected TextView titleView;
    protected ConversationListView messageListView;
    protected List<ConversationMessage> messageList;
    protected ConversationEditText inputEditText;
    protected Button sendButton;
    protected ImageButton emojiButton4;
    protected boolean canLoadMore;
    private TextView countView;
    private boolean hasMore;

    private LinearLayout headerLayout;
    private boolean finishing;
    private TextView rightUnreadCountView;
    private boolean clearInputOnSend;
    private float touchY;
    private boolean fromDraft;
    private DownloadManager audioPlayer;
    private ProgressDialog progressDialog;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private MXLoadingDialog loadingDialog;
    private TextView titleView2;
    private ImageButton voiceButton2;
    private LinearLayout bottomLayout2;
    private LinearLayout panelLayout;
    private int panelState;
    private ImageButton plusButton;
    private RelativeLayout bottomBar3;
    private ViewStub stubView;
    private Button noticeButton;
    private boolean ceilingEnabled;
    private int pageSize;
    private PopupWindow popupWindow;
    private ConversationMessageSender.FileProgressListener sendCallback;
    private boolean draftDirty;
    private ResizeFrameLayout resizeLayout;
    private boolean descendingOrder = false;
    private boolean editing;
    private ImageView avatarView2;
    private OcuMenuView menuView;
    private boolean filePicked;
    private EmojiAutoPopupWindow emojiController;
    private View contentView;
    private Timer refreshTimer2;

    private SpeechInputView speechInputView;

    private Map<Integer, Integer> atMentionIds;

    final ChatCacheManager.UpdateListener dataCallback;


    private PermissionRequest permissionRequest;
    /**
     * Static, so one value is shared by every instance of this activity. It is -1 until assigned.
     */
    private static int conversationType = -1;

    /**
     * Collects selected messages for saving or downloading. When the title equals the "save to
     * local" string, only file messages count and images are skipped. Otherwise image messages are
     * always queued, and file messages are queued only when canDownloadFile returns false. Each
     * early exit first calls resetPendingSend if canLoadMore is set.
     */
    private void downloadSelectedMessages(List<ConversationMessage> list, String title) {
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
                WBSysUtils.toast(this, getString(R.string.mx_multi_choice_file_download_completed), 1);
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
                    refreshMessages(ConversationActivity.this);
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
                        ConversationActivity.getSelectedDateStr(ConversationActivity.this, date + " " + hour)));

                // The current time plus one hour is taken, with minutes set to 0. Seconds and
                // milliseconds keep their current values, and the result is divided down to
                // seconds. For example, 14:37:12 gives 15:00:12.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);
                long remindTime = calendar1.getTimeInMillis() / 1000;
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
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);
                long remindTime = calendar1.getTimeInMillis() / 1000;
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
            MXLog.log("mxdebug", "[ConversationActivity][beforeMessageSend](update_at) c time {} ", DateUtils2.formatSmartDate(this, Long.parseLong(message.getCreated_at())));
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
        activity.resendMessage3(message);
    }
}
