/*
 * Lets the user build or edit a box entry as an ordered mix of text, images, videos and files in a
 * RichTextEditor, then saves the whole list as one encrypted message list. onCreate runs initView
 * and then initData, which loads the intent's items into the editor and, in update mode, plays a
 * cover-reveal animation driven by a timer and the handler. On save, submitEdit splits editor
 * items into texts, keyed by position in indexedMessages, and files. prepareUploads sorts the
 * files into existing box files and new local files, and the new ones are uploaded, looked up and
 * placed by position in buildMessages. mergeMessages then slots the texts in, and send or
 * updateSafeBox posts the result and finishes the activity with RESULT_OK.
 */
package com.welbefen.kit.internal.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.SafeBoxEditInfo;
import com.welbefen.kit.internal.common.bean.SafeDepositBoxInfo;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.richtext.RichTextEditor;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageHelper;
import unnamed.DateUtils2;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.FileClickPopupMenu;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.StringUtils2;
import unnamed.UploadChunker;

/**
 * 编辑保险箱文件页面
 */
public class SafetyDepositBoxEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the three pickers; onActivityResult switches on them, so the three values
     * must stay distinct.
     */
    private static final int REQUEST_PICK_VIDEO = 1024;
    private static final int REQUEST_PICK_IMAGE = 1026;
    /**
     * 文件选择器回调
     */
    private static final int REQUEST_PICK_FILE = 1025;


    // 收集本地保险箱文件列表
    private List<CollectionObject> matchedObjects;
    // 可上传文件inputList
    private List<UploadChunker> uploadItems = new ArrayList<>();
    // Each upload's place among the box's files, in upload order
    private List<Integer> uploadPositions;
    // 发送消息列表
    private List<ConversationMessage> messages = new ArrayList<>();

    /**
     * Holds the user's ordered items; its getEditInfoList is the single source for saving, for the
     * back-key change check and for the initial snapshot.
     */
    private RichTextEditor richTextEditor;
    private ProgressBar progressBar = null;
    /**
     * Items passed in under "safe_box_edit_data"; null means a new, empty entry, and initData then
     * skips the animation and shows the editor at once.
     */
    private List<CollectionObject> editData;
    /**
     * Box id from "safe_box_edit_id", -1 when absent; it is passed only to updateSafeBoxRemote.
     */
    private int boxEditId;
    /**
     * From "safe_box_edit_update"; it selects updateSafeBox over send, the cover animation, the
     * back-key check and the isBox flag given to every inserted item.
     */
    private boolean isUpdate;
    // 原始字符串数据
    private List<SafeBoxEditInfo> initialInfos = new ArrayList<>();
    // 扫描动画中的图片
    private ImageView coverImage;
    // 扫描线和原始图片
    private ImageView scanLine, originalImage;
    // 扫描控制
    private CountDownTimer scanTimer;
    //剪切图片的对象
    private ClipDrawable clipDrawable;
    //百分比
    private TextView percentText;
    //进度值
    private int progressValue = 1;
    /**
     * Option bar with the image, video and file buttons; it is hidden while the scan line animates
     * and shown again when it ends.
     */
    private LinearLayout optionLayout;
    /**
     * Text messages keyed by their index in the editor list; submitEdit recreates it as a
     * LinkedHashMap, so iteration follows insertion order, which is ascending index.
     */
    private HashMap<Integer, ConversationMessage> indexedMessages;

    //进度设置
    final Handler handler = new Handler() {
        // Each message 99 from the scan timer moves the reveal one step; after n messages the clip
        // level is 10000 - 80n and the percentage is 1 + n capped at 100.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    progressValue += 1;
                    // The level drops by 80 of 10000 per step, so it takes 125 steps to reach 0,
                    // while the percentage reaches its cap of 100 at step 99.
                    int l = clipDrawable.getLevel() - 80;
                    // Once the cover is fully clipped away the level is pinned at 0 and the editor
                    // is made visible, so the editor appears only after the whole reveal.
                    if (l <= 0) {
                        l = 0;
                        // 显示编辑器
                        richTextEditor.setVisibility(View.VISIBLE);
                    }
                    if (progressValue >= 100) {
                        progressValue = 100;
                    }
                    // The percentage is formatted into a string resource that takes one integer
                    // argument.
                    percentText.setText(String.format(getString(R.string.mx_safebox_edit_decrypt), progressValue));
                    //改变level实现进度改变，最大值为10000
                    clipDrawable.setLevel(l);
                    break;
            }
        }
    };

    /**
     * 根据owa_url决定文件打开方式
     */
    private int resolveOpenMode(CollectionObject collectionModel) {
        // Mode 1 is the default and stays 1 for any non-empty owa_url, the only kind openFile
        // passes in; the result goes unchanged to FileClickPopupMenu.
        int openMode = 1;
        if (collectionModel.getOwa_url().equals("")) {
            openMode = 1;
        } else if (collectionModel.getOwa_url() == null) {
            openMode = 3;
        }
        return openMode;
    }

    /**
     * 文字分两种(普通文本，超链接)
     *
     * @param index
     * @param content
     */
    private void addTextMessage(int index, String content) {
        // Empty text only shows a toast, so that editor position gets no entry in indexedMessages
        // and drops out of the saved list.
        if (content.length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_message_content_needed), Toast.LENGTH_SHORT);
        } else {
            ConversationMessage TextMessage = new ConversationMessage();
            TextMessage.setMessage_type("text_message");
            if (StringUtils2.isEmailOrUrl(content)) {
                TextMessage.setBody_text(content);
            } else {
                TextMessage.setBody_text(content);
            }
            // Creation time is the current epoch milliseconds stored as a string.
            TextMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
            UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
            // Without a current user or identity the text is dropped silently.
            if (ua == null || ua.getCurrentIdentity() == null) {
                return;
            }
            TextMessage.setSender_id(ua.getCurrentIdentity().getId());
            // The key is the item's index in the editor list; mergeMessages later uses it as the
            // insertion position in messages.
            indexedMessages.put(index, TextMessage);
        }
    }


    /**
     * 添加图片项
     *
     * @param collectDatum
     * @param content
     */
    private void addImageItem(CollectionObject collectDatum, String content, boolean isBox) {
        // collectDatum is null for a newly picked local file, and content is then its path; for
        // loaded items it is the item and its resolved thumbnail or URL.
        richTextEditor.insertImage(collectDatum, content, isBox);
    }

    /**
     * 插入选择的各种文件
     *
     * @param selectedPaths
     */
    private void addPickedFiles(FilePickerParcelObject selectedPaths) {
        // The picker returns parallel arrays; each path is routed by checkedStates first, then
        // expandedStates, else treated as a plain file, and every accepted path is inserted with
        // addFileItem.
        if (selectedPaths != null && selectedPaths.selectedCount > 0) {
            boolean[] checkedStates = selectedPaths.checkedStates;
            boolean[] expandedStates = selectedPaths.expandedStates;
            List<String> paths = selectedPaths.selectedPaths;
            for (int i = 0; i < paths.size(); i++) {
                Bitmap bitmap = null;
                if (checkedStates[i]) {
                    String imgPath = paths.get(i);
                    if (imgPath != null) { // 文件大小限制
                        // A non-zero result from checkAttachementSize rejects the file with a
                        // toast that shows the configured maximum upload size.
                        if (WBSysUtils.checkAttachementSize(this, imgPath) != 0) {
                            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                        } else {
                            addFileItem(null, imgPath, isUpdate);
                        }
                    }
                } else {
                    if (expandedStates[i]) {
                        String videoPath = paths.get(i);
                        if (videoPath != null && !"".equals(videoPath)) {
                            // 文件大小限制
                            if (WBSysUtils.checkAttachementSize(this, videoPath) != 0) {
                                WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                                continue;
                            } else {
                                // Building a video thumbnail doubles as a readability test; a path
                                // that yields no bitmap is refused with a toast.
                                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                            }
                        }
                        // Also reached when the path is null or empty, because bitmap then stays
                        // null, so those entries get the read-failure toast.
                        if (bitmap == null) {
                            WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);
                        } else {
                            addFileItem(null, videoPath, isUpdate);
                        }
                    } else {
                        String filePath = paths.get(i);
                        // 文件大小限制
                        if (WBSysUtils.checkAttachementSize(this, filePath) > 0) {
                            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                        } else {
                            CollectionObject collectionObject = new CollectionObject();
                            collectionObject.setDownload_url(filePath);
                            addFileItem(null, filePath, isUpdate);
                        }
                    }
                }
            }
        }
    }


    /**
     * 拼装message
     *
     * @param list
     * @param safeBoxList
     */
    private void buildMessages(List<UploadChunker> list, List<SafeDepositBoxInfo> safeBoxList) {
        // list, safeBoxList and uploadPositions are paired by index. The server must return the
        // infos in the order the ids were sent, and at least as many as list holds.
        for (int i = 0; i < list.size(); i++) {
            // One file message per successfully uploaded item i, filled from the server info at
            // the same index i.
            ConversationMessage message = new ConversationMessage();
            // File id and name come from the server's record rather than from the local upload, so
            // the saved message points at the box copy.
            message.setFile_id(safeBoxList.get(i).getBoxfileid());
            message.setName(safeBoxList.get(i).getFilename());
            // The size is narrowed to int, so a file of 2 GiB or more does not keep its true size.
            message.setSize((int) list.get(i).getFilePo().getSize());
            // IMAGE maps to "image", VIDEO to "video" and UNKNOWN to "file"; any other file type
            // leaves the message type unset.
            if (FileType.IMAGE.equals(list.get(i).getUploadFile().getFileType())) {
                message.setMessage_type("image");
                // In update mode the FilePo download URL is kept; otherwise a relative box path is
                // built, e.g. boxfileid 42 gives "/api/v2/strongbox/downloadfile?boxfileid=42".
                message.setDownload_url(isUpdate ? list.get(i).getFilePo().getDownload_url() : ("/api/v2/strongbox/downloadfile?boxfileid=" + safeBoxList.get(i).getBoxfileid()));
            } else if (FileType.VIDEO.equals(list.get(i).getUploadFile().getFileType())) {
                message.setMessage_type("video");
                message.setDownload_url(isUpdate ? list.get(i).getFilePo().getDownload_url() : ("/api/v2/strongbox/downloadfile?boxfileid=" + safeBoxList.get(i).getBoxfileid()));
            } else if (FileType.UNKNOWN.equals(list.get(i).getUploadFile().getFileType())) {
                message.setMessage_type("file");
                File file = list.get(i).getUploadFile().getFile();
                if (file.exists()) {
                    message.setDownload_url("file://" + file.getAbsolutePath());
                } else {
                    message.setDownload_url(isUpdate ? list.get(i).getFilePo().getDownload_url() : ("/api/v2/strongbox/downloadfile?boxfileid=" + safeBoxList.get(i).getBoxfileid()));
                }
            }
            message.setOwa_url("");
            message.setCreated_at(String.valueOf(System.currentTimeMillis()));
            UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
            // Without a current user or identity the method returns before merging or sending, so
            // nothing is saved and the progress bar stays visible.
            if (ua == null || ua.getCurrentIdentity() == null) {
                return;
            }
            message.setSender_id(ua.getCurrentIdentity().getId());
            // The local absolute path is kept in url as well; initData uses url as the display
            // content when an item has no thumbnail.
            message.setUrl(list.get(i).getUploadFile().getFile().getAbsolutePath());
            // messages starts with the existing files in editor order, and uploadPositions gives
            // each upload's index among all files. For editor files [new A, old X, new B] the
            // positions are 0 and 2, so [X] becomes [A, X] and then [A, X, B].
            messages.add(uploadPositions.get(i), message);
        }

        // Texts are merged only after all files are in, because their positions count the files.
        mergeMessages();
        // After merging, update mode rewrites the existing box entry and a new entry is sent as a
        // fresh message list.
        if (isUpdate) {
            updateSafeBox();
        } else {
            send();
        }
    }

    /**
     * 添加文本
     *
     * @param collectDatum
     */
    private void addTextItem(CollectionObject collectDatum) {
        // Text items carry only the CollectionObject; there is no path or isBox flag as with
        // media.
        richTextEditor.insertTextMessage(collectDatum);
    }

    /**
     * 添加文件项
     *
     * @param collectDatum
     * @param content
     */
    private void addFileItem(CollectionObject collectDatum, String content, boolean isBox) {
        // Used for loaded "file" items and for every path accepted from the file picker; isBox
        // carries isUpdate.
        richTextEditor.insertFile(collectDatum, content, isBox);
    }

    /**
     * 打开文件
     *
     * @param collectionModel
     */
    private void openFile(CollectionObject collectionModel) {
        // The URL is resolved in three steps: an existing download_url is used as is, otherwise a
        // file of the same name in the download root, otherwise the server's box download URL
        // built from the file id.
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        String url;
        if (TextUtils.isEmpty(collectionModel.getDownload_url())) {
            File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + collectionModel.getFile_name());
            if (file.exists()) {
                url = "file://" + file.getAbsolutePath();
            } else {
                url = serverHost + "/api/v2/strongbox/downloadfile?boxfileid=" + collectionModel.getFile_id();
            }
        } else {
            url = collectionModel.getDownload_url();
        }
        collectionModel.setDownload_url(url);

        // With downloads enabled and an online preview URL, a popup offers the choices; without
        // downloads, the preview URL alone opens in the web view.
        boolean isDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

        if (isDownloadEnable && !TextUtils.isEmpty(collectionModel.getOwa_url())) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            // With no current user nothing happens on this path.
            if (currentUser != null) {

                // Source code 6 and the open mode are handed to FileClickPopupMenu as they are.
                int isFrom = 6;
                int openMode = resolveOpenMode(collectionModel);
                FileClickPopupMenu menu = new FileClickPopupMenu(SafetyDepositBoxEditActivity.this,
                        collectionModel, currentUser.getCurrentIdentity().getId(),
                        isFrom, openMode);
                // The menu is shown at the bottom, lifted by the soft-button bar height so it is
                // not covered by it.
                if (!menu.isShowing()) {
                    menu.showAtLocation(richTextEditor, Gravity.BOTTOM, 0,
                            WBSysUtils.getSoftButtonsBarSizePort(SafetyDepositBoxEditActivity.this));
                }
            }
        } else {
            // Download is disabled here, so an online preview is the only way left to view the
            // file, opened at server host plus owa_url.
            if (!TextUtils.isEmpty(collectionModel.getOwa_url())) {
                MXWebActivity.loadUrl(SafetyDepositBoxEditActivity.this, MXKit.getInstance().getKitConfiguration().getServerHost() + collectionModel.getOwa_url());
            } else if (isDownloadEnable) { //查看office文件是否下载使能
                FileViewTool fileTool = new FileViewTool(SafetyDepositBoxEditActivity.this);
                //优先打开本地文件
                if (collectionModel.getDownload_url().startsWith("file://")) {
                    fileTool.showFileByType(collectionModel.getDownload_url().replaceFirst("file://", ""), collectionModel.getContent_type(), SafetyDepositBoxEditActivity.this);
                    return;
                }
                //其次下载并打开网络文件
                FilePO filePO = new FilePO();
                filePO.setName(collectionModel.getFile_name());
                // created_at must be numeric epoch milliseconds; it is converted to ISO 8601, and
                // a non-numeric value makes Long.parseLong throw NumberFormatException.
                filePO.setCreated_at(DateUtils2.formatIso8601(Long.parseLong(collectionModel.getCreated_at())));
                filePO.setDownload_url(collectionModel.getDownload_url());
                filePO.setThumbnail_url(collectionModel.getThumbnail_url());
                filePO.setSize(collectionModel.getFile_size());
                filePO.setContent_type(collectionModel.getContent_type());
                filePO.setCreator_id(collectionModel.getSender_id());
                WBSysUtils.downloadFile(SafetyDepositBoxEditActivity.this, filePO, true);
            } else {
                // Neither an online preview nor downloading is available, so the user only sees a
                // toast.
                WBSysUtils.toast(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 添加视频项
     *
     * @param collectDatum
     * @param content
     */
    private void addVideoItem(CollectionObject collectDatum, String content, boolean isBox) {
        // Mirrors addImageItem for videos; content is a thumbnail URL, a url or a local path, or
        // null when none exists.
        richTextEditor.insertVideo(collectDatum, content, isBox);
    }

    /**
     * 请求保险箱文件信息
     *
     * @param uploadList
     */
    private void requestSafeBoxInfos(final List<UploadChunker> uploadList) {
        // The file ids are joined with commas, e.g. ids 12 and 15 give "12,15", for one batch
        // query.
        StringBuilder fileIdList = new StringBuilder();
        for (UploadChunker upload : uploadList) {
            String firedId = String.valueOf(upload.getFilePo().getFile_id());
            // Empty ids are skipped so the list never holds an empty element between commas.
            if (TextUtils.isEmpty(firedId)) {
                continue;
            }
            if (fileIdList.length() > 0) {
                fileIdList.append(",").append(firedId);
            } else {
                fileIdList.append(firedId);
            }
        }
        String fileId = fileIdList.toString();
        // Only on success does the chain go on to buildMessages; failure is left to the base
        // WBViewCallBack.
        new CloudFileDownloader().queryFileInfos(fileId, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // The result is cast without checks; buildMessages reads it by index alongside
                // uploadList.
                List<SafeDepositBoxInfo> safeBoxList = (List<SafeDepositBoxInfo>) obj;
                buildMessages(uploadList, safeBoxList);
            }
        });
    }

    /**
     * 预览图像
     *
     * @param collectionObject
     */
    private void previewImage(final CollectionObject collectionObject) {
        // The image is downloaded first and only then shown; the download URL is the server host
        // plus download_url, or the box URL built from the file id when download_url is empty.
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        String imageEnginePath = MXKit.getInstance().getKitConfiguration().getImageEnginePath();
        String imageUrl;
        if (TextUtils.isEmpty(collectionObject.getDownload_url())) {
            imageUrl = serverHost + "/api/v2/strongbox/downloadfile?boxfileid=" + collectionObject.getFile_id();
        } else {
            imageUrl = serverHost + collectionObject.getDownload_url();
        }
        // The file is stored under its own name in the configured image engine path; the trailing
        // false is passed to the download manager unchanged.
        DownloadManager.getInstance(SafetyDepositBoxEditActivity.this).downloadWithListener(imageUrl, collectionObject.getFile_name(), imageEnginePath, false, new DownloadListener.NoOpDownloadListener() {
            @Override
            public void errorDownload(DownloadTask task, MXError error) {
                // A failed download shows the error's message and no preview opens.
                WBSysUtils.toast(SafetyDepositBoxEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void finishDownload(DownloadTask task) {
                String thumbnailUrl, normalUrl;
                //没有thumbnail_url时使用下载到本地的文件
                if (TextUtils.isEmpty(collectionObject.getThumbnail_url())) {
                    normalUrl = "file://" + task.getFile().getLocal_file_path();
                    thumbnailUrl = normalUrl;
                } else {
                    // With a thumbnail, the normal image is its 1280x1280 variant, e.g. "/t/5"
                    // becomes "/t/5/1280x1280".
                    normalUrl = thumbnailUrl = collectionObject.getThumbnail_url();
                    normalUrl = thumbnailUrl + "/1280x1280";
                }
                Intent intent = new Intent(SafetyDepositBoxEditActivity.this, ImageDetailsActivity.class);
                ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();

                // The original-size URL comes from the finished task and falls back to the normal
                // URL, then to the thumbnail, when empty.
                String orignalUrl = task.getFile().getDownload_url();
                ImageUrl imageUrl = new ImageUrl();
                imageUrl.setThumbnailUrl(thumbnailUrl);
                if (normalUrl == null || "".equals(normalUrl)) {
                    imageUrl.setNormalUrl(thumbnailUrl);
                    imageUrl.setOrignalUrl(thumbnailUrl);
                } else {
                    imageUrl.setNormalUrl(normalUrl);
                    if (orignalUrl == null || "".equals(orignalUrl)) {
                        imageUrl.setOrignalUrl(normalUrl);
                    } else {
                        imageUrl.setOrignalUrl(orignalUrl);
                    }
                }

                imageUrls.add(imageUrl);
                // A one-image gallery, opened at position 0 with the fade-in start animation.
                intent.putExtra("image_position", 0);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始数据准备
     *
     * @param fileInputList
     */
    private void prepareUploads(List<SafeBoxEditInfo> fileInputList) {
        // Each non-text input with a local path becomes an upload; one without a path is matched
        // by file id to the loaded editData as an existing file.
        List<UploadChunker> uploadList = new ArrayList<>();
        // Both lists are rebuilt on every save, so positions from an earlier attempt are never
        // reused.
        matchedObjects = new ArrayList<>();
        uploadPositions = new ArrayList<>();
        for (SafeBoxEditInfo fileInput : fileInputList) {
            if (!fileInput.getType().equals(FileType.TEXT)) {
                String path = fileInput.getImagePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    UploadFile uploadFile = new UploadFile(file.getName(), file);
                    uploadFile.setFileType(fileInput.getType());
                    UploadChunker uploadItem = new UploadChunker(uploadFile);
                    // The existing files and uploads before it in the editor.
                    uploadPositions.add(matchedObjects.size() + uploadList.size());
                    uploadList.add(uploadItem);
                } else {
                    // Every editData entry with the same file id is added, so duplicate ids yield
                    // several matched objects.
                    for (int j = 0; j < editData.size(); j++) {
                        if (editData.get(j).getFile_id() == fileInput.getFileId()) {
                            matchedObjects.add(editData.get(j));
                        }
                    }
                }
            }
        }
        // Existing files enter messages first. buildMessages puts each uploaded one back at its
        // place among them.
        if (matchedObjects != null && matchedObjects.size() > 0) {
            for (CollectionObject collect : matchedObjects) {
                ConversationMessage mess = new ConversationMessage();
                mess.setFile_id(collect.getFile_id());
                mess.setName(collect.getFile_name());
                mess.setSize(collect.getFile_size());
                mess.setMessage_type(collect.getMessage_type());
                mess.setDownload_url(collect.getDownload_url());
                mess.setOwa_url(collect.getOwa_url());
                // Existing items with a thumbnail get a 1280x1280 preview URL built from it.
                if (!TextUtils.isEmpty(collect.getThumbnail_url())) {
                    mess.setOpen_preview_url(collect.getThumbnail_url() + "/1280x1280");
                }
                mess.setCreated_at(String.valueOf(System.currentTimeMillis()));
                UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
                // Without a current user, preparation stops: nothing is uploaded or saved, and the
                // progress bar stays visible.
                if (ua == null || ua.getCurrentIdentity() == null) {
                    return;
                }
                mess.setSender_id(ua.getCurrentIdentity().getId());
                messages.add(mess);
            }
        }
        // In update mode with no new files, nothing needs uploading, so texts are merged and the
        // box is rewritten at once; in every other case the upload path runs, even with an empty
        // list.
        if (uploadList.size() == 0 && isUpdate) {
            mergeMessages();
            updateSafeBox();
        } else {
            uploadInBackground(uploadList);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The extras read here decide everything that follows: items to show, target box and mode.
        editData = (List<CollectionObject>) intent.getSerializableExtra("safe_box_edit_data");
        boxEditId = intent.getIntExtra("safe_box_edit_id", -1);
        isUpdate = intent.getBooleanExtra("safe_box_edit_update", false);
        // The editor is told whether this is an update before any item is inserted.
        richTextEditor.setInsertText(isUpdate);
        // A new, empty entry needs no reveal, so the editor is shown and every animation view is
        // hidden.
        if (editData == null) {
            richTextEditor.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            originalImage.setVisibility(View.GONE);
            scanLine.setVisibility(View.GONE);
            return;
        }
        // Items are inserted in order by message_type; an item of any other type is not shown.
        for (int i = 0; i < editData.size(); i++) {
            CollectionObject collectionObject = editData.get(i);
            if ("image".equals(collectionObject.getMessage_type())) {
                if (collectionObject.getThumbnail_url() != null && !"".equals(collectionObject.getThumbnail_url())) {
                    // A relative thumbnail gets the server host in front and the 1280x1280 suffix,
                    // e.g. "/th/9" becomes host + "/th/9/1280x1280"; an absolute http or https one
                    // is used as is.
                    addImageItem(collectionObject, (!collectionObject.getThumbnail_url().startsWith("http://") && !collectionObject.getThumbnail_url().startsWith("https://")) ? MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getThumbnail_url() + "/1280x1280" : collectionObject.getThumbnail_url(), isUpdate);
                } else if (collectionObject.getUrl() != null) {
                    // Without a thumbnail the item's url is used, and failing that the editor gets
                    // null content.
                    addImageItem(collectionObject, collectionObject.getUrl(), isUpdate);
                } else {
                    addImageItem(collectionObject, null, isUpdate);
                }
            } else if ("video".equals(collectionObject.getMessage_type())) {
                if (collectionObject.getThumbnail_url() != null && !"".equals(collectionObject.getThumbnail_url())) {
                    addVideoItem(collectionObject, (!collectionObject.getThumbnail_url().startsWith("http://") && !collectionObject.getThumbnail_url().startsWith("https://")) ? MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getThumbnail_url() + "/1280x1280" : collectionObject.getThumbnail_url(), isUpdate);
                } else if (collectionObject.getUrl() != null) {
                    addVideoItem(collectionObject, collectionObject.getUrl(), isUpdate);
                } else {
                    addVideoItem(collectionObject, null, isUpdate);
                }
            } else if ("text_message".equals(collectionObject.getMessage_type())) {
                addTextItem(collectionObject);
            } else if ("file".equals(collectionObject.getMessage_type())) {
                addFileItem(collectionObject, null, isUpdate);
            }
        }
        //需要统计原始数据
        initialInfos = richTextEditor.getEditInfoList();
        // Only update mode plays the reveal, and the editor becomes visible when the handler has
        // cleared the cover.
        if (isUpdate) {
            //设置动画
            startScanAnimation();
        }
        // 绑定RichEditorView的OnclickListener
        bindRichTextClicks();
    }

    /**
     * Must run before initData, which reads the editor, the animation views and clipDrawable.
     */
    private void initView() {
        // 左上角返回按钮
        ImageButton ib_back = (ImageButton) findViewById(R.id.title_left_button);
        // 图片输入
        ImageView iv_image = (ImageView) findViewById(R.id.iv_safe_box_edit_image);
        // 视频输入
        ImageView iv_video = (ImageView) findViewById(R.id.iv_safe_box_edit_video);
        // 文件输入
        ImageView iv_file = (ImageView) findViewById(R.id.iv_safe_box_edit_file);
        // 完成按钮
        MXButton finish_btn = (MXButton) findViewById(R.id.finish_edit_btn);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        // 富文本Editor
        richTextEditor = (RichTextEditor) findViewById(R.id.richeditor);
        // 解密进度
        percentText = (TextView) findViewById(R.id.tv_percent);
        // 封面图片
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        // 扫描线
        scanLine = (ImageView) findViewById(R.id.scan_line);
        // 原图
        originalImage = (ImageView) findViewById(R.id.iv_original);
        // 编辑选项栏
        optionLayout = (LinearLayout) findViewById(R.id.ll_safe_box_edit_option);
        finish_btn.setText(R.string.mx_save);
        finish_btn.setVisibility(View.VISIBLE);
        finish_btn.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_image.setOnClickListener(this);
        iv_file.setOnClickListener(this);
        // The cover's drawable must be a ClipDrawable for this cast; level 10000 shows it whole,
        // and the handler lowers it toward 0 to clip it away.
        clipDrawable = (ClipDrawable) coverImage.getDrawable();
        clipDrawable.setLevel(10000);
    }

    /**
     * 插入文件
     */
    private void pickFile() {
        // The picker starts only when read-storage permission is held; otherwise this method
        // starts nothing.
        if (FileUtils2.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            FilePickerActivity.startPicker(this, true, REQUEST_PICK_FILE);
        }
    }

    /**
     * 预览视频
     *
     * @param collectionObject
     */
    private void previewVideo(CollectionObject collectionObject) {
        // The video is not downloaded here; the preview screen gets the URL, built like the one in
        // previewImage.
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        String downloadUrl;
        if (TextUtils.isEmpty(collectionObject.getDownload_url())) {
            downloadUrl = serverHost + "/api/v2/strongbox/downloadfile?boxfileid=" + collectionObject.getFile_id();
        } else {
            downloadUrl = serverHost + collectionObject.getDownload_url();
        }
        Intent intent = new Intent(SafetyDepositBoxEditActivity.this, ConversationMessageRecordPreviewActivity.class);
        String fileName = collectionObject.getFile_name();
        // The extension is kept from the file name, e.g. "clip.mp4" gives ".mp4" and a name with
        // no dot gives "".
        String suffixName = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
        // The preview gets file id plus extension as its file name, e.g. id 42 gives "42.mp4".
        intent.putExtra("fileName", collectionObject.getFile_id() + suffixName);
        intent.putExtra("is_preview", false);
        intent.putExtra("message_id", collectionObject.getMessage_id());
        intent.putExtra("video_donwload_url", downloadUrl);
        // The file size goes under "video_length" as a double.
        intent.putExtra("video_length", (double) collectionObject.getFile_size());
        startActivity(intent);
    }

    /**
     * 子线程上传
     *
     * @param uploadList
     */
    private void uploadInBackground(final List<UploadChunker> uploadList) {
        // get account
        UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user nothing is uploaded and the save does not continue.
        if (ua == null || ua.getCurrentIdentity() == null) {
            return;
        }
        // Completions from an earlier save are dropped before a new batch starts.
        uploadItems.clear();
        // start background thread
        ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                CloudFileDownloader cloudFileDownloader = new CloudFileDownloader();
                cloudFileDownloader.uploadFiles(SafetyDepositBoxEditActivity.this, uploadList, new FileUploader2.UploadListener() {
                    @Override
                    public void onReupload(UploadChunker uploadItem) {

                    }

                    @Override
                    public void onProgress(UploadChunker uploadItem) {

                    }

                    @Override
                    public void onSingleComplete(UploadChunker uploadItem, String fileId) {
                        // Only completed uploads are collected, in completion order, and that
                        // order is the one sent for lookup.
                        uploadItems.add(uploadItem);
                    }

                    @Override
                    public void onFail(UploadChunker uploadItem, MXError error) {

                    }

                    @Override
                    public void onComplete(UploadChunker uploadItem) {
                        // The collected uploads are handed to requestSafeBoxInfos, which leads to
                        // buildMessages and the final save.
                        requestSafeBoxInfos(uploadItems);
                    }
                });
            }
        });
    }

    /**
     * 插入图片
     */
    private void pickImage() {
        // The gallery opens only when image read permission is held.
        if (FileUtils2.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
            GalleryActivity.launchForResult(this, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * 插入视频
     */
    private void pickVideo() {
        // The video picker opens only when video read permission is held.
        if (FileUtils2.hasPermission(this, Manifest.permission.READ_MEDIA_VIDEO)) {
            VideoActivity.start2(this, REQUEST_PICK_VIDEO);
        }
    }

    /**
     * 结束编辑传值返回
     */
    private void finishWithResult() {
        // The saved-to-box toast shows only when the saved list held at least one message.
        if (messages != null && messages.size() > 0) {
            //保存至保险箱成功提示
            WBSysUtils.toast(this, getString(R.string.mx_safety_deposit_box_save), Toast.LENGTH_LONG);
        }
        Intent backIntent = new Intent();
        // RESULT_OK comes with an empty intent, so the caller learns only that a save finished.
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }

    private void bindRichTextClicks() {
        richTextEditor.setOnRichTextClickListener(new RichTextEditor.OnRichTextClickListener() {
            @Override
            public void onRichTextClick(CollectionObject collectionObject, FileType fileType) {
                // UNKNOWN file types open through openFile, VIDEO and IMAGE through their
                // previews; any other type does nothing.
                if (fileType.equals(FileType.UNKNOWN)) {
                    openFile(collectionObject);
                } else if (fileType.equals(FileType.VIDEO)) {
                    previewVideo(collectionObject);
                } else if (fileType.equals(FileType.IMAGE)) {
                    previewImage(collectionObject);
                }
            }
        });
    }

    // 封面扫描动画
    private void startScanAnimation() {
        // The scan line moves up from 0 to 2.4 times its own height over 2000 ms at constant
        // speed, once.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -2.4f);
        //动画执行时间
        animation.setDuration(2000);
        //线性插值，动画的播放速度匀速效果
        animation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(animation);
        //监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The option bar is hidden while the scan line runs.
                optionLayout.setVisibility(View.GONE);
                // The timer ticks every 10 ms with an Integer.MAX_VALUE millisecond span; each
                // tick posts message 99 until the level reaches 0, about 125 ticks or 1.25 s.
                scanTimer = new CountDownTimer(Integer.MAX_VALUE, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (clipDrawable.getLevel() <= 0) {
                            // onFinish is called by hand, which hides the views but does not stop
                            // the timer; it keeps ticking until onDestroy cancels it.
                            onFinish();
                        } else {
                            handler.sendEmptyMessage(99);
                        }
                    }

                    @Override
                    public void onFinish() {
                        percentText.setVisibility(View.GONE);
                        originalImage.setVisibility(View.GONE);
                    }
                };
                scanTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //设置动画播放结束后布局消失
                scanLine.clearAnimation();
                // The scan line is removed and the option bar comes back once the movement ends.
                scanLine.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 合并Message
     */
    private void mergeMessages() {
        //占位数据
        if (indexedMessages.size() > 0) {
            // One placeholder per text, with id -1, is appended so that every text index is within
            // range when inserted. Messages [F0, F1] and texts at 1 and 3 give [F0, F1, P, P],
            // then [F0, T1, F1, P, P], then [F0, T1, F1, T3, P, P].
            for (int i = 0; i < indexedMessages.size(); i++) {
                ConversationMessage placeMessage = new ConversationMessage();
                placeMessage.setId(-1);
                messages.add(placeMessage);
            }
        }
        try {
            //正常插入数据
            for (Map.Entry<Integer, ConversationMessage> entry : indexedMessages.entrySet()) {
                // Keys arrive in ascending order, so each text lands at its editor index and later
                // insertions do not shift earlier ones.
                Integer posetion = entry.getKey();
                ConversationMessage conversationMessage = entry.getValue();
                // With no file messages and no placeholders, texts are simply appended in key
                // order.
                if (messages != null && messages.size() > 0) {
                    messages.add(posetion, conversationMessage);
                } else {
                    if (messages == null) {
                        messages = new ArrayList<ConversationMessage>();
                    }
                    messages.add(conversationMessage);
                }
            }

            //去除占位数据并修改顺序
            Iterator<ConversationMessage> iterator = messages.iterator();
            // Every entry with id -1 is taken to be a placeholder and removed, which leaves [F0,
            // T1, F1, T3] in the example above.
            while (iterator.hasNext()) {
                ConversationMessage messageNext = iterator.next();
                if (messageNext.getId() == -1) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            //保持稳定性
            MXLog.log("mxdebug", "[SafetyDepositBoxEditActivity] reset conversationList order found a exception");
        }
    }

    /**
     * Entry point of the save flow, reached from the finish button.
     */
    private void submitEdit() {
        // The progress bar stays up until the send or update callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // A fresh map and list on each submit, so entries from an earlier attempt are not merged again.
        indexedMessages = new LinkedHashMap<>();
        messages = new ArrayList<>();
        List<SafeBoxEditInfo> fileInputList = new ArrayList<>();
        List<SafeBoxEditInfo> insertedContent = richTextEditor.getEditInfoList();
        //都删除的情况
        if (insertedContent != null && insertedContent.size() == 0) {
            if (isUpdate) {
                updateSafeBox();
            } else {
                send();
            }
            return;
        }
        for (int i = 0; i < insertedContent.size(); i++) {
            // Text items go to indexedMessages under their editor index; all others, including
            // items with a null type, go on to the file path.
            if (insertedContent.get(i).getType() != null && insertedContent.get(i).getType().equals(FileType.TEXT)) {
                addTextMessage(i, insertedContent.get(i).getInputStr());
            } else {
                fileInputList.add(insertedContent.get(i));
            }
        }
        // Files trigger the upload and lookup chain; with only texts, they are merged and saved at
        // once.
        if (fileInputList.size() > 0) {
            prepareUploads(fileInputList);
        } else {
            //修改已有的
            mergeMessages();
            if (isUpdate) {
                updateSafeBox();
            } else {
                send();
            }
        }
    }

    private void send() {
        //加密数据
        String encryptedStr = ConversationMessageHelper.getInstance().encryptMessageList(this, messages);
        CloudFileDownloader cloudFileDownloader = new CloudFileDownloader();
        cloudFileDownloader.sendMessages(encryptedStr, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                // On failure the progress bar is hidden and the activity stays open, so the user
                // can save again.
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                progressBar.setVisibility(View.GONE);
                finishWithResult();
            }
        });
    }

    /**
     * 询问是否放弃保存
     */
    private void confirmDiscard() {
        // Confirm ends the activity without setResult, so the caller gets no RESULT_OK; cancel
        // only closes the dialog.
        MXDialog.Builder builder = new MXDialog.Builder(SafetyDepositBoxEditActivity.this);
        builder.setMessage(R.string.mx_whether_to_abandon_modification);
        builder.setPositiveButton(R.string.mx_ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.setNegativeButton(R.string.mx_cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 更新保险箱
     */
    private void updateSafeBox() {
        // Same as send, but it rewrites the box entry with id boxEditId.
        String encryptedStr = ConversationMessageHelper.getInstance().encryptMessageList(this, messages);
        CloudFileDownloader cloudFileDownloader = new CloudFileDownloader();
        cloudFileDownloader.updateSafeBoxRemote(encryptedStr, boxEditId, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                progressBar.setVisibility(View.GONE);
                finishWithResult();
            }
        });
    }

    /**
     * Two lists match when sizes and each position's file id agree and each non-empty initial text
     * equals the edited one; an initial empty text is not compared, so "" against "hi" counts as
     * unchanged.
     */
    public boolean isUnchanged(List<SafeBoxEditInfo> initialInfos, List<SafeBoxEditInfo> editInfoList) {
        // 第一层判断数量是否相同
        if (initialInfos.size() != editInfoList.size()) {
            return false;
        }
        // 逐项比较文件id和文本内容
        for (int i = 0; i < initialInfos.size(); i++) {
            if (initialInfos.get(i).getFileId() != editInfoList.get(i).getFileId()) {
                return false;
            }
            String str = initialInfos.get(i).getInputStr();
            if (!TextUtils.isEmpty(str) && !str.equals(editInfoList.get(i).getInputStr())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 成功
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // Unless the original-image option was chosen, each picture is first replaced by a
                // smaller copy from prepareSmallBitmap.
                String[] allPath = data.getStringArrayExtra("all_path");
                boolean isOrign = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                for (String imgPath : allPath) {
                    if (!isOrign) {
                        imgPath = WBSysUtils.prepareSmallBitmap(imgPath);
                    }
                    // A null path skips the size check but is still passed on to addImageItem.
                    if (imgPath != null) {
                        new File(imgPath).getName();
                        // 文件大小限制
                        if (WBSysUtils.checkAttachementSize(this, imgPath) != 0) {
                            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                            continue;
                        }
                    }
                    addImageItem(null, imgPath, isUpdate);
                }
                break;
            case REQUEST_PICK_VIDEO:
                String[] videoAllPath = data.getStringArrayExtra("all_path");
                for (String videoPath : videoAllPath) {
                    // Each returned entry is turned into a file path; entries that yield no path
                    // are dropped.
                    videoPath = FileUtils2.getPathFromUri(this, videoPath);
                    if (!TextUtils.isEmpty(videoPath)) {
                        addVideoItem(null, videoPath, isUpdate);
                    }
                }
                break;
            case REQUEST_PICK_FILE:
                // The file picker returns its selection as a parcel under the class's canonical
                // name.
                FilePickerParcelObject selectedPaths = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                addPickedFiles(selectedPaths);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // For a new entry the user is asked to confirm if the editor holds anything; in update
        // mode, only if the items differ from the snapshot.
        if (view.getId() == R.id.title_left_button) {
            if (!isUpdate) {
                List<SafeBoxEditInfo> safeBoxEditInfoList = richTextEditor.getEditInfoList();
                if (safeBoxEditInfoList != null && safeBoxEditInfoList.size() > 0) {
                    confirmDiscard();
                } else {
                    finish();
                }
            } else {
                List<SafeBoxEditInfo> safeBoxEditInfoList = richTextEditor.getEditInfoList();
                if (isUnchanged(initialInfos, safeBoxEditInfoList)) {
                    finish();
                } else {
                    confirmDiscard();
                }
            }


        } else if (view.getId() == R.id.iv_safe_box_edit_image) {
            pickImage();
        } else if (view.getId() == R.id.iv_safe_box_edit_video) {
            pickVideo();
        } else if (view.getId() == R.id.iv_safe_box_edit_file) {
            pickFile();
        } else if (view.getId() == R.id.finish_edit_btn) {
            submitEdit();
        }
    }

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_safe_deposit_box_edit);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer never finishes by itself, so it is cancelled here to stop further ticks from
        // posting to the handler.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Hardware back follows the same rules as the title back button and consumes the event
            // by returning true.
            case KeyEvent.KEYCODE_BACK:
                if (!isUpdate) {
                    List<SafeBoxEditInfo> safeBoxEditInfoList = richTextEditor.getEditInfoList();
                    if (safeBoxEditInfoList != null && safeBoxEditInfoList.size() > 0) {
                        confirmDiscard();
                    } else {
                        finish();
                    }
                } else {
                    List<SafeBoxEditInfo> safeBoxEditInfoList = richTextEditor.getEditInfoList();
                    if (isUnchanged(initialInfos, safeBoxEditInfoList)) {
                        finish();
                    } else {
                        confirmDiscard();
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
