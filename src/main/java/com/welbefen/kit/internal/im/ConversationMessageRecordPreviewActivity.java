/*
 * Plays a chat video full screen, downloading it first when no local copy exists, and offers save,
 * forward, bookmark and jump-to-conversation actions on long press. onCreate reads the intent
 * extras, resolves the local file path and either plays it at once or lets initView start a
 * download. The download listener marks read state, updates the stored preview path and starts
 * playback when the file is complete. The back key and the cancel button share the rule that an
 * unfinished download asks before leaving. Every exit passes through finish, which returns the
 * player's position and total time to the caller.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.customvideoview.BDVideoView;
import com.welbefen.kit.ui.widget.customvideoview.utils.StringUtils;
import com.welbefen.kit.ui.widget.customvideoview.view.CircleProgressView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.MessageActionPopup;
import unnamed.MessageCache;
import unnamed.MessageCollectionApi;
import unnamed.OrientationManager;
import unnamed.StoragePaths;
import unnamed.ValueConsumer;

/**
 * Registers itself as the touch listener of the video surface, so long presses on the player reach
 * the gesture detector in onTouch.
 */
public class ConversationMessageRecordPreviewActivity extends BaseActivity implements View.OnTouchListener {

    private BDVideoView videoPlayer;
    private LinearLayout downloadMask = null;
    private ImageView downloadingView = null;
    private String fileName = null;
    private File localFile = null;
    private String downloadUrl = null;
    /**
     * -999 means the id was not supplied; the read marking and database update after a download
     * run only when neither id still holds it.
     */
    private int messageId = -999;
    private int conversationId = -999;
    private boolean preview = true;
    /**
     * Set in onCreate from whether the resolved local file already exists; it decides whether
     * onCreate plays at once or initView starts a download.
     */
    private boolean needDownload = false;
    /**
     * Becomes true only in the download completed callback, and the exit paths consult it before
     * offering to continue or cancel the download.
     */
    private boolean downloaded = false;
    private boolean alreadySaved = false;
    private double videoLength;
    /**
     * When false, a finished download is played without touching the message cache, read state or
     * database.
     */
    private boolean needUpdate = true;
    private ConversationMessage message;
    private DownloadManager downloadManager;
    private CircleProgressView progressView;
    /**
     * A cancelable preview always goes through the download check on back and can never be saved
     * to the album.
     */
    private boolean cancelable = false;
    private ImageButton cancelButton;
    private int fileId;
    private MXVariableTextView titleView;
    private int fileIndex = -1;
    private int resultCode = 0;
    /**
     * Album saving requires this flag; updateSavable sets it from the intent flags and a failed
     * download clears it.
     */
    private boolean savable = true;
    /**
     * Both keys must be present in the intent for a long press to show the action popup instead of
     * the save options.
     */
    public static final String SHOW_OPTIONS_CONVERSATION_KEY = "EXTRA_SHOW_OPTIONS_CONVERSATION";
    public static final String SHOW_OPTIONS_MESSAGE_KEY = "EXTRA_SHOW_OPTIONS_MESSAGE";
    private Conversation conversation;
    private ConversationMessage optionsMessage;
    private int counter = 0;
    private boolean extraFlag = false;
    private String thumbnailUrl;
    private boolean secretConversation;
    private boolean loading = false;
    private boolean hasExtraOps = true;
    private String previewTitle;

    /**
     * When the intent sets this to false, initView attaches no touch listener, so long press does
     * nothing.
     */
    public static final String HAS_EXTRA_OPS_KEY = "has_extra_ops";

    /**
     * Built on the first touch and reused for all later touches.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_video_recorder_preview);

        // Missing extras fall back to these defaults, so a bare intent behaves as a non-cancelable
        // preview with no ids and no extra options.
        fileId = getIntent().getIntExtra("fileId", 0);
        fileName = getIntent().getStringExtra("fileName");
        preview = getIntent().getBooleanExtra("is_preview", true);
        alreadySaved = getIntent().getBooleanExtra("is_already_saved", false);
        needUpdate = getIntent().getBooleanExtra("is_need_update", true);
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
        fileIndex = getIntent().getIntExtra("INTENT_KEY_FILE_INDEX", -1);
        String previewFilePath = getIntent().getStringExtra("previewFilePath");
        videoLength = getIntent().getDoubleExtra("video_length", 0);
        thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        previewTitle = getIntent().getStringExtra("preview_title");
        secretConversation = getIntent().getBooleanExtra("is_secret_conversation", false);
        hasExtraOps = getIntent().getBooleanExtra(HAS_EXTRA_OPS_KEY, true);
        conversation = (Conversation) getIntent().getSerializableExtra(SHOW_OPTIONS_CONVERSATION_KEY);
        optionsMessage = (ConversationMessage) getIntent().getSerializableExtra(SHOW_OPTIONS_MESSAGE_KEY);

        if (fileName != null && !"".equals(fileName)) {
            this.localFile = new File(StoragePaths.getFileCacheDir() + File.separator + fileName);
        } else if (!TextUtils.isEmpty(previewFilePath)) {
            this.localFile = new File(previewFilePath.replace("file://", ""));
        } else {
            // With neither a file name nor a path there is nothing to play, so the activity closes
            // before any view is set up.
            finish();
            return;
        }

        // An existing file means no download is needed, even if a download url was passed.
        if (this.localFile != null && this.localFile.exists()) {
            needDownload = false;
        } else {
            needDownload = true;
        }

        // The manager must be set before initView, because initView may call startDownload, which
        // uses it.
        downloadManager = DownloadManager.getInstance(ConversationMessageRecordPreviewActivity.this);

        initView();

        // onStart and onStop call into this helper, and they run only after onCreate has assigned
        // it.
        sessionHelper = OrientationManager.getInstance();

        // When a download is needed, playback starts instead from the download completed callback.
        if (!needDownload) {
            playVideo(localFile);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getSize(point);
        }

        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            getResources().getDimensionPixelSize(resId);
            WindowUtils.dip2px(this,48f);
        }
    }

    /**
     * Both stay -1 unless the player reports play info, so the caller can tell that no playback
     * data was available.
     */
    private int totalTime = -1;
    private int playingTime = -1;

    @Override
    public void finish() {
        // Every exit path, including the dialogs and the download cancel callback, ends here, so
        // the result intent always carries playingTime and totalTime with RESULT_OK.
        BDVideoView.PlayInfo playInfo = videoPlayer != null ? videoPlayer.getPlayInfo() : null;
        if(playInfo!=null){
            totalTime = playInfo.totalTime;
            playingTime = playInfo.playingTime;
        }

        Intent intent = new Intent();
        intent.putExtra("playingTime", playingTime);
        intent.putExtra("totalTime", totalTime);
        ConversationMessageRecordPreviewActivity.this.setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        videoPlayer.onStop();
    }

    private OrientationManager sessionHelper;

    @Override
    protected void onStart() {
        super.onStart();
        sessionHelper.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sessionHelper.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only when it was found in initView.
        if (videoPlayer != null) videoPlayer.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back behaviour never runs and
        // handleBack alone decides whether to leave or ask.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack(true);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void playVideo(File localFile) {
        // The progress circle is hidden here because this method runs both on first open and when
        // a download completes.
        progressView.setVisibility(View.GONE);
        videoPlayer.startPlayVideo(localFile.getAbsolutePath());
    }

    private MessageActionPopup popupMenu;

    private void showMenu(final Conversation conversation, final ConversationMessage message) {

        // The popup is created once and reused across long presses.
        if (popupMenu == null) {
            popupMenu = new MessageActionPopup(this, false);
        }

        // The listener is replaced on each call so its actions use the conversation and message
        // passed this time.
        popupMenu.setActionListener(new MessageActionPopup.MessageActionListener() {
            @Override
            public void forward(View v, MessageActionPopup popup) {
                popup.dismiss();
                ConversationMessageRecordPreviewActivity.this.forwardMessage(message);
            }

            @Override
            public void bookmark(View v, MessageActionPopup popup) {
                popup.dismiss();
                ConversationMessageRecordPreviewActivity.this.addToFavorites(message);
            }

            @Override
            public void chatLocation(View v, MessageActionPopup popup) {
                popup.dismiss();
                ConversationMessageRecordPreviewActivity.this.openConversation(conversation, message);
            }

            @Override
            public void preview(View v, MessageActionPopup popup) {
                // The preview action only closes the popup, since the video is already being
                // previewed.
                popup.dismiss();
            }

        });

        // A second long press while the popup is open does not show it again.
        if (!popupMenu.isShowing()) {
            popupMenu.show();
        }

    }

    private void handleBack(boolean closedByBackKey) {
        // A plain preview of a file that is already local and not cancelable closes at once
        // without any dialog.
        if (preview && !needDownload && !cancelable) {
            finish();
            return;
        }
        // Unlike the cancel button, this check does not require the download to have started, so
        // back during the confirmation step also asks first.
        if (this.downloadUrl != null && !"".equals(downloadUrl) && !this.downloaded) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void initView() {

        videoPlayer = (BDVideoView) findViewById(R.id.custom_surface_camera);
        // Without extra operations no touch listener is attached, so long press shows neither menu
        // nor save options.
        if (hasExtraOps) {
            videoPlayer.setOnTouchListener(this);
        }

        downloadMask = (LinearLayout) findViewById(R.id.download_mask);
        downloadingView = (ImageView) findViewById(R.id.downloading);
        cancelButton = (ImageButton) findViewById(R.id.btn_mx_video_recoder_preview_cancel);
        titleView = (MXVariableTextView) findViewById(R.id.tv_mx_video_recoder_preview_title);

        if (!TextUtils.isEmpty(previewTitle)) {
            titleView.setText(previewTitle);
        }

        progressView = (CircleProgressView) findViewById(R.id.recorder_preview_progressbar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears only after the download listener has set loading; before
                // that, or after completion, the button simply closes.
                if (downloadUrl != null && !"".equals(downloadUrl) && loading && !downloaded) {

                    showExitDialog();
                } else {
                    ConversationMessageRecordPreviewActivity.this.finish();
                }
            }
        });

        // Must run before startDownload, because a download error later clears savable.
        updateSavable();

        if (needDownload) {
            // The download url and ids are read only when a download is needed, so for a local
            // file downloadUrl stays null and both exit paths finish directly.
            downloadUrl = getIntent().getStringExtra("video_donwload_url");
            messageId = getIntent().getIntExtra("message_id", -999);
            conversationId = getIntent().getIntExtra("conversation_id", -999);
            startDownload();
        }
    }

    private void updateSavable() {
        // alreadySaved or cancelable each block saving; for example a cancelable preview of an
        // unsaved file is still not savable.
        if (!alreadySaved && !cancelable) {
            savable = true;
        } else {
            savable = false;
        }
    }

    private void startDownload() {

        // The progress view and mask are shown over the player until the download completes or
        // fails.
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();
        downloadMask.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(thumbnailUrl)) {
            String previewUrlFull;
            if (!thumbnailUrl.startsWith("file://") && thumbnailUrl.startsWith("/")) {
                String host = MXKit.getInstance().getKitConfiguration().getServerHost();

                previewUrlFull = host + thumbnailUrl;
            } else {
                previewUrlFull = thumbnailUrl;
            }

            ImageLoader.getInstance().loadImageAsync(this, previewUrlFull, BitmapDrawable.class).subscribe(new ValueConsumer<BitmapDrawable>() {
                @Override
                public void accept(BitmapDrawable bitmapDrawable) throws Exception {
                    int oldWidth = bitmapDrawable.getBitmap().getWidth();
                    int oldHeight = bitmapDrawable.getBitmap().getHeight();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int viewHeight = dm.heightPixels;
                    int viewWidth = dm.widthPixels;
                    // The thumbnail is scaled to the screen width and keeps its aspect ratio with
                    // integer math, so a 640x360 bitmap on a 1080-pixel-wide screen gets height
                    // 360*1080/640 = 607.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, oldHeight * viewWidth / oldWidth);
                    lp.gravity = Gravity.CENTER;
                    // The mask is centred and pushed down by 25 dp.
                    lp.setMargins(0, WindowUtils.dip2px(ConversationMessageRecordPreviewActivity.this, 25f), 0, 0);
                    ConversationMessageRecordPreviewActivity.this.downloadMask.setLayoutParams(lp);
                    ConversationMessageRecordPreviewActivity.this.downloadMask.setBackgroundDrawable(bitmapDrawable);
                }
            }, new ValueConsumer<Throwable>() {
                // A failed thumbnail load is ignored, leaving the mask without the thumbnail
                // background.
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.mx_loading);
        downloadingView.startAnimation(anim);

        // The file is described by the download url, the same fileName used to build localFile,
        // and a size taken from the video_length extra.
        FilePO filePO = new FilePO();
        filePO.setDownload_url(this.downloadUrl);
        filePO.setName(fileName);
        filePO.setSize((long) videoLength);
        filePO.setListener(new DownloadListener2() {
            @Override
            public void start() {
                // Setting loading here is what lets the cancel button ask before leaving.
                loading = true;
                WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, getString(R.string.mx_toast_video_loading), Toast.LENGTH_SHORT);
            }

            @Override
            public void progress(long progress, long total) {
                // The quotient is scaled by 100 and truncated, so a quotient of 0.5 shows 50 on
                // the circle.
                double rate = StringUtils.div(progress, total, 2) * 100;
                progressView.setmCurrent((int) rate);
            }

            @Override
            public void error(String file) {
                downloadingView.clearAnimation();
                downloadMask.setVisibility(View.GONE);
                // After a failed download the file cannot be saved to the album even if a partial
                // file remains.
                savable = false;
                WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, getResources().getString(R.string.mx_toast_load_data_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void completed() {
                // Set first so that any exit after this point closes without the continue-download
                // dialog.
                downloaded = true;

                ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);

                // Read state and the stored preview path are updated only when updating was
                // requested and both ids came with the intent.
                if (needUpdate && messageId != -999 && conversationId != -999) {
                    // A cached message is updated in place; without one, a bare message holding
                    // only the id and the local path is built so the database update below still
                    // has what it needs.
                    message = MessageCache.getInstance().getMessage(conversationId, messageId);
                    if (message != null) {
                        message.setPreview_url(localFile.getAbsolutePath());
                    } else {
                        message = new ConversationMessage();
                        message.setMessage_id(messageId);
                        message.setPreview_url(localFile.getAbsolutePath());
                    }
                    // The conversation lookup needs the current user's identity id.
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    if (userAccount == null) {
                        return;
                    }
                    if (userAccount.getCurrentIdentity() == null) {
                        return;
                    }
                    Conversation conversation = ChatController.getInstance().getConversationByID(ConversationMessageRecordPreviewActivity.this, conversationId, userAccount.getCurrentIdentity().getId());

                    // In a secret chat with local deletion of secret messages switched off, the
                    // message is handed to destroySyncAfterMarkRead; otherwise multi-user and
                    // one-to-one conversations are marked read through separate calls.
                    if (conversation.isSecretChat() && MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                        MessageReadMarker.getInstance().destroySyncAfterMarkRead(ConversationMessageRecordPreviewActivity.this, message, String.valueOf(message.getFile_id()), conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                    } else {
                        if (conversation.isMultiUser()) {
                            ChatController.getInstance().markReadMultiConversationMessage(ConversationMessageRecordPreviewActivity.this, message, conversation.isLarge_conv(), null);
                        } else {
                            MessageReadMarker.getInstance().markRead(ConversationMessageRecordPreviewActivity.this, message, conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                        }
                    }
                    // Stores the local file path as the message's preview url, so the same message
                    // can later find the local copy.
                    ChatDatabase.getInstance(ConversationMessageRecordPreviewActivity.this).updateMessagePreviewUrl(message);
                }

                downloadingView.clearAnimation();

                // The mask is hidden half a second later on the main thread while playback starts
                // straight away.
                Handler downloadHandler = new Handler(getMainLooper());
                downloadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadMask.setVisibility(View.GONE);
                    }
                }, 500);

                playVideo(localFile);
            }
        });

        // The target directory is the same cache directory onCreate used with fileName, which is
        // why completed can play localFile directly.
        downloadManager.downloadFileWithConfirm(ConversationMessageRecordPreviewActivity.this, filePO, StoragePaths.getFileCacheDir() + File.separator, false, new DownloadManager.ConfirmCallback() {
            @Override
            public void positive() {
            }

            @Override
            public void cancel() {
                // Declining the download confirmation leaves the screen, since there is nothing to
                // play.
                ConversationMessageRecordPreviewActivity.this.finish();
            }
        });
    }

    private void finishWithResult() {
        resultCode = RESULT_OK;
        setResult(RESULT_OK, null);
        finish();
    }

    private void showExitDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(R.string.mx_message_record_preview_dialog_message);
        builder.setPositiveButton(R.string.mx_message_record_preview_continue_download,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        File cacheFile = localFile;

                        // If the file is already complete the dialog just closes and playback
                        // carries on; otherwise the download is started again.
                        if (cacheFile != null && cacheFile.exists()) {
                            dialog.dismiss();
                        } else {
                            startDownload();
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(R.string.mx_message_record_preview_back, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // A running download is cancelled by its url before leaving; a finished one is
                // left alone.
                if (!TextUtils.isEmpty(downloadUrl) && !downloaded) {
                    downloadManager.cancelDownload2(downloadUrl);
                }
                dialog.dismiss();
                ConversationMessageRecordPreviewActivity.this.finish();
            }
        });
        Dialog dialog = builder.create();
        // The dialog cannot be dismissed by back or outside touches, so one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    //*************Code for Request for save to cloud Drive

    private void showSaveOptions() {
        List<String> optionList = new ArrayList<String>();
        // Album save is always the first item, so index 0 always means album and the default
        // branch is reachable only when the cloud drive item is listed.
        if (WBSysUtils.isDisplaySaveToCloudDiskOption(this)) {
            optionList.add(getResources().getString(R.string.mx_album_save));
            optionList.add(getResources().getString(R.string.mx_storage_save));
        } else {
            optionList.add(getResources().getString(R.string.mx_album_save));
        }

        CharSequence[] options = optionList.toArray(new CharSequence[optionList.size()]);
        new MXDialog.Builder(this)
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Saving needs the savable flag and a non-empty local file;
                                // otherwise the choice closes the dialog without saving.
                                if (savable && localFile.exists() && localFile.length() > 0) {
                                    // The copy is named Video_ followed by the current time in
                                    // yyyyMMdd_HHmmss form and an .mp4 suffix.
                                    String videoFileName = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                                    File newFile = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), videoFileName);
                                    WBSysUtils.copyFile(localFile, newFile);
                                    // The media scanner broadcast makes the copied file visible in
                                    // the gallery.
                                    ConversationMessageRecordPreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newFile.getAbsolutePath()))));
                                    WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, ConversationMessageRecordPreviewActivity.this.getString(R.string.mx_toast_file_saved_to) + newFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                                }

                                break;
                            default:
                                // The owner value starts at 1000 and changes to 1002 for a
                                // multi-user conversation or 1001 for another one, only when a
                                // downloaded message exists and its conversation is found.
                                int owner = 1000;
                                if (message != null) {
                                    Conversation c = ChatDatabase.getInstance(ConversationMessageRecordPreviewActivity.this).getConversation(message.getConversation_id(), message.getCurrent_user_id());
                                    if (c != null) {
                                        owner = c.isMultiUser() ? 1002 : 1001;
                                    }
                                }
                                // The cloud drive app receives the fileId from the intent together
                                // with this owner value.
                                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ConversationMessageRecordPreviewActivity.this, fileId,
                                        owner);
                                break;
                        }

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 添加到收藏
     */
    protected void addToFavorites(ConversationMessage one) {
        // The message is collected by its id; the callback is built with a title and an
        // in-progress text, and success shows the favourite toast.
        new MessageCollectionApi().collectMessage(
                one.getMessage_id(),
                new WBViewCallBack(ConversationMessageRecordPreviewActivity.this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object object) {
                        WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                }
        );

    }

    /**
     * 从消息块打开对话
     */
    protected void openConversation(Conversation conversation, ConversationMessage message) {
        if (message != null) {
            // Nothing opens unless both the message and its conversation are present.
            if (conversation == null) {
                return;
            }
            // The conversation carries the message's row id and the search-result flag into
            // ConversationActivity, together with what handleUnreadMessage adds to the intent.
            conversation.setLast_msg_row_id(message.getId());
            conversation.setSearchResult(true);

            Intent intent = new Intent(ConversationMessageRecordPreviewActivity.this, ConversationActivity.class);
            WBSysUtils.handleUnreadMessage(ConversationMessageRecordPreviewActivity.this, conversation, intent);

            intent.putExtra("conversation_object", conversation);
            startActivity(intent);
        }
    }

    /**
     * 转发消息
     *
     */
    protected void forwardMessage(ConversationMessage one) {
        // The single message is wrapped in a list and passed under forward_messages to the
        // conversation picker.
        ArrayList<ConversationMessage> list = new ArrayList<>();
        list.add(one);
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        // Single-choice mode limits forwarding to one target conversation.
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle composer_selected_members_bundle = new Bundle();
        composer_selected_members_bundle.putSerializable("forward_messages", list);
        intent.putExtras(composer_selected_members_bundle);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {

        // Created lazily on the first touch and kept for later touches.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning false from onDown leaves the down event unconsumed by this
                    // listener, so the surface's own touch handling still sees it.
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // Long press does nothing for a secret-chat message, a conversation marked
                    // secret in the intent, or a currently open conversation in a secrecy scene.
                    if (message != null && message.isSecretChat()) {
                        return;
                    }
                    if (ConversationMessageRecordPreviewActivity.this.secretConversation) {
                        return;
                    }
                    if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
                        return;
                    }

                    // can only handle long press after vide downloaded
                    File localFile = ConversationMessageRecordPreviewActivity.this.localFile;
                    // Long press works only once the video file exists locally, so it is ignored
                    // while downloading or after a failed download.
                    if (localFile == null || !localFile.exists()) {
                        // still in download mode or error happened
                        return;
                    }

                    // With both option extras present the action popup is shown; otherwise only
                    // the save options are offered.
                    if (conversation != null && optionsMessage != null) {
                        // extra operation needed
                        showMenu(conversation, optionsMessage);
                    } else {
                        // only saving is supported
                        showSaveOptions();
                    }
                }
            });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                // Single and double taps are consumed here without any action.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // 捕获单击事件
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // 处理双击事件
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }

        // The detector's result is returned as this listener's result, so consumed taps do not
        // reach the video view's own click handling.
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
