package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatMessageUtils;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.CardMessageParser;
import unnamed.CloudDocHelper;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageMenu;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.FileTransferTask;
import unnamed.FileUtils2;
import unnamed.ImageThumbUtils;
import unnamed.VideoFfmpegUtils;
import unnamed.VoiceRecorder;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {


    public static final String EXTRA_CONVERSATION_OBJECT = "conversation_object";
    public static final String EXTRA_CONVERSATION_BACK = "conversation_back";
    private static final int SCENARIO_ID = 9994;

    private PermissionRequest permissionRequest;
    private Dialog recordHintDialog;
    private ResizeFrameLayout resizeLayout;
    private VoiceRecorder voiceRecorder;
    private ImageView recordHintAnimView;
    private View recordHintAnimArea;
    private View recordHintCancelArea;
    private View recordHintShortArea;
    private boolean isRecordHintShown;
    private TextView recordHintText;
    protected ConversationEditText messageEditText;
    protected ConversationListView messageListView;
    /**
     * Guards messageList during inserts. UI refreshes are posted outside it.
     */
    private final Object lock;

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
                        if (isNewestFirst(ConversationActivity.this)) {
                            scrollListToTopFromActivity(ConversationActivity.this, 0L);
                            messageListView.setSelection(0);
                        } else {
                            if (shouldScroll) {
                                updateTimestamp(ConversationActivity.this, 0L);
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
                    this.messageEditText.setText("");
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
                    uploadChatFile(ConversationActivity.this, chatFileWrap, uploadFileInfo, position, count);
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
                        nativeOperation.setScenarioId(getScenarioId(ConversationActivity.this));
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
                    if (isNewestFirst(ConversationActivity.this)) {
                        scrollListToTopFromActivity(ConversationActivity.this, 0L);
                        messageListView.setSelection(0);
                    } else {
                        updateTimestamp(ConversationActivity.this, 0L);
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
                                getString(R.string.mx_toast_video_read_fail_can_not_send), 0);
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
                        sendMessageNow(messageItem, false);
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

    private ConversationMessage pendingMessage2;

    /** 草稿相关 */
    protected RelativeLayout actionPanel;
    private TextView titleView2;
    protected Conversation conversation;
    protected Button sendButton2;
    private MXLoadingDialog loadingDialog;
    private ConversationMessageMenu mediaHelper;
    private String conversationKey2;
    private boolean hasMore;
    private final String conversationKey;
    private ConversationMessageSender.FileProgressListener sendCallback;
    private boolean draftDirty;
    private Map<String, Timer> timers = new HashMap<String, Timer>();

    private boolean descendingOrder;
    /**
     * In ascending order a non-empty list keeps a placeholder as its last entry. Code that counts
     * or indexes messages must allow for it.
     */
    protected List<ConversationMessage> messageList;
    private float touchY;
    /**
     * Volatile, because the loading flag is read through isMessagesLoading and may be read off the
     * UI thread.
     */
    private volatile boolean isLoadingMessages;
    private boolean filesPicked;
    private boolean isVoiceTouchActive;
    private boolean hasUnreadMarker;
    private RelativeLayout customHeaderContainer;//自定义会话顶部布局
    protected boolean isAtBottom;
    private TextView draftTextView;
    private Button sendButton;
    protected List<ConversationMessage> messageList2;
    private Animation fadeInAnimation;
    private View audioModeTipView;
    protected ImageButton voiceButton;
    protected ImageButton emojiButton;
    private LinearLayout bottomLayout;
    private LinearLayout headerLayout;
    protected TextView titleView;
    private ConversationMessage pendingMessage;
    private LinearLayout loadingContainer;
    protected ViewStub emptyViewStub;
    private ViewStub stubView;
    protected ConversationMessageAdapter messageAdapter;
    private int firstVisibleIndex;
    private int replyMessageId;
    private int lastVisibleIndex;
    private DialogInterface.OnDismissListener dismissListener;

}
