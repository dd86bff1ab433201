/*
 * Base activity for screens with a message bottom bar, where the user collects draft attachments,
 * uploads them, previews them and inserts @ mentions. Picker and preview results arrive in
 * onActivityResult by request code. Each accepted file becomes an UploadFile wrapped in an
 * UploadChunker, is put at the front of attachments, and gets an icon view that is handed to the
 * subclass through addAttachmentView. uploadAttachments checks the network and the size limit,
 * then startUploadingFiles shows a progress dialog and passes an expanded attachment list to
 * CircleMessageApi with an UploadCallback, whose events come back through the static accessors
 * near the end. totalFileSize counts video attachments only and decides whether the non-Wi-Fi
 * prompt is shown.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CircleMessageApi;
import unnamed.FileUtils2;
import unnamed.HttpLogger;
import unnamed.ImageThumbUtils;
import unnamed.ImageUtil;
import unnamed.LoadingDialog;
import unnamed.MentionSpan;
import unnamed.PersonListListener;
import unnamed.PreferenceHelper;
import unnamed.StoragePaths;
import unnamed.TakeResult;
import unnamed.UploadAttachmentExpander;
import unnamed.UploadChunker;

/**
 * 带 NewMessageBottomBar 的公共父 Activity，负责：
 * - 附件列表管理和上传
 * - 图片/视频预览
 * - @ 人员的选择与插入
 */
public abstract class NewMessageBottomBarActivity extends TakePhotoActivity implements PersonListListener {

    protected NewMessageBottomBar bottomBar;

    /**
     * Created in onCreate. startUploadingFiles uses it to send the batch, and the dialog's cancel
     * listener uses it to stop that batch.
     */
    private CircleMessageApi uploadManager;

    /**
     * Replaced by a new dialog on every startUploadingFiles call. The callback and its runnables
     * reach it through getProgressDialog, so it stays null until the first upload starts.
     */
    private FullScreenProgressDialog progressDialog;

    /**
     * Draft attachments, newest first, because every add inserts at index 0. Icon click handlers
     * look up their index here at click time, and removal indices reported to onAttachmentRemoved
     * refer to this list.
     */
    protected List<UploadChunker> attachments = new ArrayList<>();
    private ArrayList<FilePO> uploadedFiles = new ArrayList<>();
    /**
     * Sum of getTotalSize over the video attachments only. It grows when a video is picked
     * (requests 4 and 5), shrinks when a video is deleted or removed through preview, and is
     * compared with the stored limit when the device is not on Wi-Fi.
     */
    private long totalFileSize = 0L;
    /**
     * Rebuilt after every setContentView overload and released in onDestroy.
     */
    private LoadingDialog popupWindow;
    /**
     * Snapshot of the image attachments, taken when an image preview is opened. The removal
     * position returned under request 11 indexes this snapshot, so it has to be the same list that
     * was used to build the preview's URL list.
     */
    protected List<UploadChunker> imageAttachments = new ArrayList<>();

    // Counter for the unique suffix given to each UploadChunker.
    private final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Intent extra keys shared with the preview screens: the removal position they return, the
     * attachment index sent with a video preview, and a flag sent with every preview.
     */
    public static final String REMOVE_POSITION_EXTRA = "IMAGE_REMOVE_POSITION";
    public static final String FILE_INDEX_EXTRA = "INTENT_KEY_FILE_INDEX";
    public static final String CANCELABLE_EXTRA = "INTENT_KEY_CANCELABLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uploads and cancels depend on this manager, so they work only after onCreate has run.
        uploadManager = new CircleMessageApi();
    }

    // ---------- 具体子类必须提供 ----------

    /** 附件上传进度更新时回调 */
    public abstract void onAttachmentUploaded(UploadChunker attachment);

    /** 接收 @ 了的用户列表 */
    @Override
    public abstract void onPersonsSelected(List<WBPersonPO> members);

    public abstract void onAttachmentsChanged();

    /** 附件移除某索引时回调 */
    public abstract void onAttachmentRemoved(int index);

    /** 将附件图标视图加入草稿区 */
    public abstract void addAttachmentView(View view, boolean show);

    // =========================================================================
    //  附件图标的删除按钮
    // =========================================================================

    public class DeleteClickListener implements View.OnClickListener {

        /**
         * The attachment is held by reference, so removal finds it wherever it has moved after
         * later attachments were inserted in front of it.
         */
        private UploadChunker attachment;

        public DeleteClickListener(UploadChunker attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onClick(View v) {
            // The index is read before removal so the subclass can drop the view at the same
            // position. If the attachment is no longer in the list, indexOf gives -1, remove does
            // nothing, and onAttachmentRemoved is still called with -1.
            int index = attachments.indexOf(attachment);
            attachments.remove(this.attachment);
            onAttachmentRemoved(index);
            // Only videos are counted in totalFileSize, so only a deleted video subtracts its
            // size.
            if (this.attachment.getUploadFile() != null
                    && this.attachment.getUploadFile().getFileType() == FileType.VIDEO) {
                totalFileSize -= this.attachment.getTotalSize();
            }
        }
    }

    /**
     * Returns the DATA column (a file path) of the first row that the resolver returns for uri and
     * the optional selection. It returns null when the query gives no cursor or no rows, and the
     * cursor is closed in every case. getColumnIndexOrThrow throws if the provider has no DATA
     * column.
     */
    private String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { MediaStore.Files.FileColumns.DATA }, selection,
                    selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            }
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * 优先通过 UploadFile 对象引用匹配，若未命中则尝试 attachment 的 uniqueSuffix
     * 作为次级键，最后返回 null，防止错误索引污染。
     */
    private UploadChunker findMatchingAttachment(UploadChunker callbackAttachment) {
        // With no UploadFile there is nothing to compare, so null is returned before either lookup
        // runs.
        if (callbackAttachment == null || callbackAttachment.getUploadFile() == null) {
            return null;
        }

        UploadFile target = callbackAttachment.getUploadFile();

        // Primary: exact UploadFile identity.
        for (UploadChunker attachment : attachments) {
            // The comparison is by reference, not equals, so only the very same UploadFile object
            // matches. Null entries in attachments are skipped.
            if (attachment != null && attachment.getUploadFile() == target) {
                return attachment;
            }
        }

        // Secondary: unique suffix identifier.
        String uniqueSuffix = callbackAttachment.getUniqueSuffix();
        // An empty or null suffix is never used as a key, so an attachment whose suffix is empty
        // can be matched only by identity. Audio attachments are created without setUniqueSuffix.
        if (!TextUtils.isEmpty(uniqueSuffix)) {
            for (UploadChunker attachment : attachments) {
                if (attachment != null && uniqueSuffix.equals(attachment.getUniqueSuffix())) {
                    return attachment;
                }
            }
        }

        return null;
    }

    private void hideKeyboard(EditText editText) {
        WBSysUtils.hideSoftInput(getApplication(), editText);
    }

    /**
     * 显示进度对话框并上传附件。
     * 
     * @param ids 用于保存上传结果 ID 的列表
     */
    private void startUploadingFiles(ArrayList<String> ids) {
        // A new dialog is built for each upload. Its maximum is 100, so the percent values from
        // onProgress are shown directly. Because it is not cancelable, back presses and outside
        // touches do not dismiss it; only the upload-cancel listener does.
        progressDialog = new FullScreenProgressDialog(this, R.style.dialog);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
            @Override
            public void onCancel() {
                // Dismisses the dialog first and then tells the manager to stop the running batch.
                progressDialog.dismiss();
                uploadManager.cancelUpload();
            }
        });

        // 按已上传偏移量重置各附件的上传状态
        for (int i = 0; i < attachments.size(); i++) {
            // States are recomputed before every upload. An offset of 0 resets to NEW, and a
            // partial offset becomes READY. An attachment whose offset has reached its total size
            // keeps its current state. For example, with a total of 1000, an offset of 400 gives
            // READY, while an offset of 1000 leaves the state unchanged.
            if (attachments.get(i).getOffset() == 0) {
                attachments.get(i).setState(UploadChunker.STATE_NEW);
            } else if (attachments.get(i).getOffset() < attachments.get(i).getTotalSize()) {
                attachments.get(i).setState(UploadChunker.STATE_READY);
            }
        }

        // Progress and completion events refer to entries of this expanded list. That is why
        // ProgressRunnable and mergeUploadResults map entries back to attachments by UploadFile
        // identity or suffix instead of by position.
        List<UploadChunker> expanded = UploadAttachmentExpander.expandAttachments(attachments, null);

        // The ids list is not filled here. UploadCallback appends the returned ids to it when the
        // batch completes.
        uploadManager.uploadAttachmentsOptional(this, expanded, new UploadCallback(this, expanded, ids), false);
    }

    /**
     * 将上传结果中的文件信息合并回原始附件列表。
     */
    private void mergeUploadResults(List<UploadChunker> uploadedAttachments) {
        // With either list null there is nothing to merge, and the originals keep their previous
        // FilePO and remote id.
        if (uploadedAttachments == null || attachments == null) {
            return;
        }

        // 按 UploadFile 身份匹配原始附件，跳过缩略图项
        for (UploadChunker result : uploadedAttachments) {
            if (result == null || result.getUploadFile() == null) {
                continue;
            }

            UploadFile source = result.getUploadFile();
            // Entries whose form id marks them as thumbnails are skipped, so only the main file's
            // FilePO and remote id are copied back onto an original.
            if (UploadAttachmentExpander.isThumbnailFormId(source.getFormId())) {
                continue;
            }

            for (UploadChunker original : attachments) {
                // The first original that holds the same UploadFile object receives the result. A
                // result whose UploadFile belongs to no original is ignored.
                if (original.getUploadFile() == source) {
                    original.setFilePo(result.getFilePo());
                    original.setRemoteId(result.getRemoteId());
                    break;
                }
            }
        }
    }

    /**
     * 启动文件上传并显示进度对话框；
     * 参数为 true 或没有附件时只收集已上传文件的 ID。
     */
    public void uploadAttachments(boolean checkSize) {
        ArrayList ids = new ArrayList<String>();

        // When checkSize is true, or when there are no attachments, no network check or upload
        // takes place and only collectUploadedIds runs.
        if (checkSize || attachments == null || attachments.size() <= 0) {
            collectUploadedIds(ids);
            return;
        }

        // Wi-Fi state is read before the connectivity check. A null NetworkInfo, as on a device
        // without Wi-Fi, just leaves isWifi false.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo select = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = false;
        if (WBSysUtils.isNetworkConnected(this)) {
            if (select != null && select.isAvailable() && select.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
                isWifi = true;
            // The limit is stored as a string preference, and a missing or empty value leaves it
            // at 0. Off Wi-Fi, any video then triggers the confirmation, while a draft with no
            // video (totalFileSize 0) uploads directly. The comparison is inclusive: with a limit
            // of 100, a total of 100 uploads directly and a total of 150 shows the dialog.
            // Integer.parseInt throws on a non-numeric value.
            String fileSizeLimitStr = PreferenceHelper.getString(this, "mx_down_file_size_limit");
            int file_size_limit = 0;
            if (!TextUtils.isEmpty(fileSizeLimitStr))
                file_size_limit = Integer.parseInt(fileSizeLimitStr);
            if (isWifi
                    || this.totalFileSize <= file_size_limit) {
                startUploadingFiles(ids);
            } else {
                Resources resources = this.getResources();
                String title = resources.getString(R.string.mx_system_tip);
                String message = resources.getString(R.string.mx_file_to_server_no_wifi_confirm);
                // The upload starts only from this click listener. The other listener passed is
                // null, so the draft is left as it is.
                WBSysUtils.showSystemDialog(this, title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUploadingFiles(ids);
                    }
                }, null, true);
            }
        } else {
            // Without any network connection, the user sees a toast and nothing is uploaded.
            WBSysUtils.toast(this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 将当前已上传文件 ID 收集到给定列表中，供发送消息使用。
     */
    public void collectUploadedIds(ArrayList<String> outIds) {
        // Appends and never clears, so ids already in outIds stay first. After a completed batch,
        // the callback's list holds the server ids followed by these "uploaded_file:" entries.
        for (FilePO fp : uploadedFiles) {
            outIds.add("uploaded_file:" + fp.getId());
        }
    }

    // =========================================================================
    //  结果回调
    // =========================================================================
    @TargetApi(19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never checked, so any non-null data is processed, and a null Intent ends
        // handling for every request code.
        if (data == null)
            return;
        ImageLoader loader = ImageLoader.getInstance();
        switch (requestCode) {
            // Request 3: picked images, given as paths in "all_path" with a flag that says whether
            // originals are sent. Blank entries are skipped.
            case 3:
                String[] allPaths = data.getStringArrayExtra("all_path");
                boolean is_original_image = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                for (int i = 0; i < allPaths.length; i++) {
                    String imagePath = allPaths[i];
                    if (imagePath == null || "".equals(imagePath.trim())) {
                        continue;
                    }
                    String uploadPath = imagePath;
                    // Unless originals were chosen, the reduced copy from prepareSmallBitmap is
                    // uploaded instead. A null result skips the image without any message.
                    if (!is_original_image) {
                        uploadPath = WBSysUtils.prepareSmallBitmap(imagePath);
                    }
                    if (uploadPath != null) {
                        // A result of 0 means the file passes the size check. Any other value
                        // shows the oversize toast with the maximum upload size, and the loop
                        // moves on to the next path.
                        int checkImagePath = WBSysUtils.checkAttachementSize(this, uploadPath);
                        if (checkImagePath == 0) {
                            // Only the reduced copy is rotated according to its EXIF tag and
                            // rewritten as JPEG. Originals are uploaded exactly as picked.
                            if (!is_original_image) {
                                int d = ImageUtil.readExifRotation(uploadPath);
                                Bitmap bmp = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(uploadPath), d);
                                ImageUtil.saveJpeg(bmp, uploadPath);
                            }
                            File file = new File(uploadPath);
                            UploadFile uploadFile = new UploadFile(file);
                            uploadFile.setOriginal_image(is_original_image);
                            // The upload name is the current time in milliseconds plus the source
                            // extension, so "a.png" becomes "<millis>.png". A path with no dot
                            // gives just the milliseconds.
                            int idx = imagePath.lastIndexOf(".");
                            if (idx == -1) {
                                uploadFile.setFileName(String.valueOf(System.currentTimeMillis()));
                            } else {
                                uploadFile.setFileName(System.currentTimeMillis() + imagePath.substring(idx));
                            }
                            uploadFile.setFileType(FileType.IMAGE);
                            // The preview URIs point at the picked file, not at the reduced upload
                            // copy.
                            uploadFile.setImageUris("file://" + allPaths[i]);

                            // A GIF uses itself as its thumbnail. Other images get a comma-joined
                            // pair of file URIs, the 200 one first and the 1280 one second. If
                            // either thumbnail path is missing, the picked file is used instead.
                            if (FileUtils2.getImageInfo(imagePath).isGif) {
                                uploadFile.setImageThumbnailUris("file://" + allPaths[i]);
                            } else {
                                // 生成缩略图
                                ImageThumbUtils.ThumbnailResult thumbs = ImageThumbUtils.generateThumbnails(this,
                                        imagePath);
                                if (thumbs != null && !TextUtils.isEmpty(thumbs.thumb200Path)
                                        && !TextUtils.isEmpty(thumbs.thumb1280Path)) {
                                    uploadFile.setImageThumbnailUris(
                                            "file://" + thumbs.thumb200Path + ","
                                                    + "file://" + thumbs.thumb1280Path);
                                } else {
                                    uploadFile.setImageThumbnailUris("file://" + allPaths[i]);
                                }
                            }

                            ParseUtil.getImageSize(this, "file://" + allPaths[i], uploadFile);
                            UploadChunker uploadChunker = new UploadChunker(uploadFile);
                            uploadChunker.setUniqueSuffix(createAttachmentId());
                            // Each image is inserted at index 0, so several images picked together
                            // end up in reverse order: picking a, b, c gives c, b, a.
                            attachments.add(0, uploadChunker);
                            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                                    .inflate(R.layout.mx_comm_draft_attach_icon, null);
                            ImageView imageView = (ImageView) layout.findViewById(R.id.attach_icon);
                            loader.displayImage("file://" + imagePath, imageView,
                                    Constant.IMAGE_OPTIONS_PREFER_RGB565);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NewMessageBottomBarActivity.this,
                                            ImageDetailsActivity.class);
                                    // imageAttachments is rebuilt on every click, so the position
                                    // sent to the preview and the removal position returned under
                                    // request 11 refer to the same snapshot.
                                    imageAttachments = filterImageAttachments(attachments);
                                    ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                                    int position = indexOfImage(imageAttachments,
                                            "file://" + imagePath, imageUrls);

                                    intent.putExtra("image_position", position);
                                    intent.putExtra("activity_start_anim",
                                            MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                                    intent.putExtra("image_urls", imageUrls);
                                    intent.putExtra(CANCELABLE_EXTRA, true);
                                    startActivityForResult(intent, 11);
                                }
                            });
                            ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
                            del_btn.setOnClickListener(new DeleteClickListener(uploadChunker));
                            addAttachmentView(layout, true);
                        } else {
                            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                                    WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                        }
                    }
                }
                break;
            // Request 4: one video, with its path in "send_file_path" and a cover image path in
            // "thumbail_path". An oversize video shows a toast and ends the whole result handling.
            case 4:
                String vpath = data.getStringExtra("send_file_path");
                if (vpath != null) {
                    if (WBSysUtils.checkAttachementSize(this, vpath) != 0) {
                        WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                                WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                        return;
                    }
                    String thumb_path = data.getStringExtra("thumbail_path");
                    File f = new File(vpath);
                    UploadFile uploadFile = new UploadFile(f);
                    uploadFile.setFileName(System.currentTimeMillis() + vpath.substring(vpath.lastIndexOf(".")));
                    uploadFile.setFileType(FileType.VIDEO);
                    uploadFile.setImageUris("file://" + vpath);
                    uploadFile.setImageThumbnailUris("file://" + thumb_path);
                    ParseUtil.fillVideoMetadataForUploadFile(uploadFile);

                    UploadChunker uploadChunker = new UploadChunker(uploadFile);
                    uploadChunker.setUniqueSuffix(createAttachmentId());
                    // Videos add their size to totalFileSize, which uploadAttachments compares
                    // with the non-Wi-Fi limit.
                    this.totalFileSize += uploadChunker.getTotalSize();
                    attachments.add(0, uploadChunker);
                    final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.mx_comm_draft_attach_icon, null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.attach_icon);
                    String thumbPath = "file://" + thumb_path;
                    loader.displayImage(thumbPath, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMessageBottomBarActivity.this,
                                    ConversationMessageRecordPreviewActivity.class);
                            intent.putExtra("previewFilePath", vpath);
                            intent.putExtra(CANCELABLE_EXTRA, true);
                            // The index is looked up at click time, not stored, because later
                            // attachments added at the front shift it. Request 12 then removes the
                            // attachment at the returned position.
                            intent.putExtra(FILE_INDEX_EXTRA, attachments.indexOf(uploadChunker));
                            startActivityForResult(intent, 12);
                        }
                    });
                    ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
                    del_btn.setOnClickListener(new DeleteClickListener(uploadChunker));
                    addAttachmentView(layout, true);
                }
                break;
            // Request 5: videos picked from storage, given as paths in "all_path", each turned
            // into a file URI. The path is then resolved by URI type: external-storage documents
            // map "primary:rel" to the SD card folder plus "/rel", downloads and media documents
            // query the DATA column, content URIs query it directly, and file URIs give their
            // path.
            case 5:
                String[] sdAllPath = data.getStringArrayExtra("all_path");
                for (String sdPath : sdAllPath) {
                    Uri uri = Uri.fromFile(new File(sdPath));
                    if (uri == null) {
                        continue;
                    }
                    Bitmap thumbBm = null;
                    String absolutePath = null;
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        // Document 中的 URI 通过 Document ID 来处理
                        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                            String docId = DocumentsContract.getDocumentId(uri);
                            String[] split = docId.split(":");
                            String type = split[0];

                            if ("primary".equalsIgnoreCase(type)) {
                                // Only the "primary" volume is resolved. A document on any other
                                // volume leaves absolutePath null. For example,
                                // "primary:DCIM/a.mp4" becomes "<sd card folder>/DCIM/a.mp4".
                                absolutePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
                            }

                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            String id = DocumentsContract.getDocumentId(uri);
                            // Download document ids are parsed as numbers, and Long.valueOf throws
                            // NumberFormatException on any other form.
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            absolutePath = queryDataPath(this, contentUri, null, null);
                        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            String docId = DocumentsContract.getDocumentId(uri);
                            String[] split = docId.split(":");
                            // Media documents are always looked up in the external video table,
                            // using the id part after the colon.
                            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            String selection = "_id=?";
                            String[] selectionArgs = new String[] { split[1] };
                            absolutePath = queryDataPath(this, contentUri, selection, selectionArgs);
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // 普通 content 类型，直接获取
                        absolutePath = queryDataPath(this, uri, null, null);
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        // file 类型，路径直接给出
                        absolutePath = uri.getPath();
                    }
                    // A null or empty path skips the size check and leaves thumbBm null, which
                    // then ends handling with the read-failure toast.
                    if (absolutePath != null && !"".equals(absolutePath)) {
                        // An oversize video returns from onActivityResult, so later paths in the
                        // same result are never added.
                        int sdCheckSize = WBSysUtils.checkAttachementSize(this, absolutePath);
                        if (sdCheckSize == 0) {
                            // 生成视频缩略图
                            thumbBm = ThumbnailUtils.createVideoThumbnail(absolutePath,
                                    MediaStore.Video.Thumbnails.MINI_KIND);
                        } else {
                            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                                    WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                            return;
                        }
                    }

                    // Every failure from here on returns from the whole method, not just from this
                    // iteration, so the remaining picked paths are dropped.
                    if (thumbBm == null) {
                        WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_send_fail), Toast.LENGTH_SHORT);
                        return;
                    }

                    // 保存缩略图文件
                    String saveSDCardPath = StoragePaths.getImageCacheDir();
                    String savePicPath = "mx_circle_video_cover_" + System.currentTimeMillis() + ".jpg";
                    File savePicPathFile = new File(saveSDCardPath, savePicPath);
                    File parentDir = savePicPathFile.getParentFile();
                    // A missing cache directory is created first. If that fails, handling stops
                    // before any stream is opened.
                    if (parentDir != null && !parentDir.exists()) {
                        if (!parentDir.mkdirs()) {
                            WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_send_fail), Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(savePicPathFile);
                        thumbBm.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.flush();
                    } catch (IOException e) {
                        MXLog.e("mx_app_warning", e);
                        WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_send_fail), Toast.LENGTH_SHORT);
                        return;
                    } finally {
                        if (stream != null) {
                            try {
                                // A failing close is ignored, because the data was already flushed
                                // and the cover file is still used.
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    final String vp = absolutePath;
                    String thumb_path = savePicPathFile.getAbsolutePath();
                    final UploadFile uploadFile = new UploadFile(new File(vp));
                    uploadFile.setFileName(System.currentTimeMillis() + vp.substring(vp.lastIndexOf(".")));
                    uploadFile.setFileType(FileType.VIDEO);
                    uploadFile.setImageUris("file://" + vp);
                    uploadFile.setImageThumbnailUris("file://" + thumb_path);
                    ParseUtil.fillVideoMetadataForUploadFile(uploadFile);

                    UploadChunker uploadChunker = new UploadChunker(uploadFile);
                    uploadChunker.setUniqueSuffix(createAttachmentId());
                    this.totalFileSize += uploadChunker.getTotalSize();
                    attachments.add(0, uploadChunker);

                    final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                            .inflate(R.layout.mx_comm_draft_attach_icon, null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.attach_icon);
                    // The icon shows the bitmap already in memory instead of reloading the saved
                    // cover from disk.
                    imageView.setImageBitmap(thumbBm);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMessageBottomBarActivity.this,
                                    ConversationMessageRecordPreviewActivity.class);
                            intent.putExtra("previewFilePath", vp);
                            intent.putExtra(CANCELABLE_EXTRA, true);
                            intent.putExtra(FILE_INDEX_EXTRA, attachments.indexOf(uploadChunker));
                            startActivityForResult(intent, 12);
                        }
                    });
                    ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
                    del_btn.setOnClickListener(new DeleteClickListener(uploadChunker));
                    addAttachmentView(layout, true);

                }
                break;
            case 6:
            case 7: {
                // 音频选择
                Uri audio_uri = data.getData();
                if (audio_uri != null) {

                    // Requests 6 and 7: audio. A content URI is resolved to the DATA column of
                    // the first row, when the provider has one.
                    String absolutePath = audio_uri.toString();
                    Cursor cu = null;
                    // If there is no row or no DATA column, absolutePath stays as the URI string
                    // itself, and that string then fails the exists() check below.
                    if (absolutePath.startsWith("content:")) {
                        try {
                            // All columns are queried, and getColumnIndex returns -1 when DATA is
                            // absent, which the next check handles.
                            cu = getContentResolver().query(audio_uri, null, null, null, null);
                            if (cu != null && cu.moveToFirst()) {
                                int dataCol = cu.getColumnIndex(MediaStore.Audio.Media.DATA);
                                if (dataCol >= 0) {
                                    absolutePath = cu.getString(dataCol);
                                }
                            }
                        } finally {
                            if (cu != null) {
                                cu.close();
                            }
                        }
                    } else if (absolutePath.startsWith("file://")) {
                        absolutePath = Uri.decode(absolutePath.replace("file://", ""));
                    }
                    File f = new File(absolutePath);
                    // A missing file is dropped without any message.
                    if (!f.exists())
                        return;
                    int sdCheckSize = WBSysUtils.checkAttachementSize(this, absolutePath);
                    if (sdCheckSize == 0) {
                        UploadFile uploadFile = new UploadFile(f);
                        uploadFile.setFileName(System.currentTimeMillis() + absolutePath.substring(absolutePath.lastIndexOf(".")));
                        uploadFile.setFileType(FileType.AUDIO);
                        // Audio attachments get no unique suffix and no preview on icon click, and
                        // they do not count toward totalFileSize.
                        UploadChunker uploadChunker = new UploadChunker(uploadFile);
                        attachments.add(0, uploadChunker);
                        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                                .inflate(R.layout.mx_comm_draft_attach_icon, null);
                        ImageView imageView = (ImageView) layout.findViewById(R.id.attach_icon);
                        imageView.setImageResource(R.drawable.mx_audio_icon);
                        ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
                        del_btn.setOnClickListener(new DeleteClickListener(uploadChunker));
                        addAttachmentView(layout, true);
                    } else {
                        WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                                WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
                    }
                }
                break;
            }
            case 9: {
                // @ 人员选择结果
                ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                List<WBPersonPO> selectedPersons = contactsResult.getPersonResult();
                onPersonsSelected(selectedPersons);
                break;
            }
            case 11: {
                // Request 11: the image preview. The returned position indexes imageAttachments as
                // it was built when the preview opened. It is translated to the attachments index
                // before removal, so the subclass receives the view position. Images do not count
                // toward totalFileSize, so nothing is subtracted here.
                int removePosition = data.getIntExtra(REMOVE_POSITION_EXTRA, -1);
                if (removePosition != -1) {
                    UploadChunker removeAttachment = imageAttachments.get(removePosition);
                    int index = attachments.indexOf(removeAttachment);
                    attachments.remove(removeAttachment);
                    imageAttachments.remove(removeAttachment);
                    onAttachmentRemoved(index);
                }
                break;
            }
            case 12: {
                // Request 12: the video preview. The returned position is used directly as an
                // index into attachments, which is the list that FILE_INDEX_EXTRA was taken from.
                // Only a removed video reduces totalFileSize.
                int removePosition = data.getIntExtra(REMOVE_POSITION_EXTRA, -1);
                if (removePosition != -1) {
                    UploadChunker removedVideo = attachments.remove(removePosition);
                    onAttachmentRemoved(removePosition);
                    if (removedVideo.getUploadFile() != null
                            && removedVideo.getUploadFile().getFileType() == FileType.VIDEO) {
                        totalFileSize -= removedVideo.getTotalSize();
                    }
                }
                break;
            }
        }
    }

    /**
     * 根据当前消息中的图片列表和当前图片获取已选图片的索引，用来初始化图片浏览中的数据
     */
    protected int indexOfImage(List<UploadChunker> imageUploadChunkers, String currentImageUrl, ArrayList<ImageUrl> data) {
        // 默认至少有选中的一张图片
        int selectedImageIndex = 0;
        // A null or empty list gives index 0 and adds nothing to data.
        if (imageUploadChunkers == null || imageUploadChunkers.isEmpty())
            return selectedImageIndex;
        // Only IMAGE entries are added to data, but the selected index is the position i in the
        // input list. The two agree only when the input is already filtered to images, as it is
        // with filterImageAttachments. If no entry matches currentImageUrl, the index stays 0.
        for (int i = 0; i < imageUploadChunkers.size(); i++) {
            UploadFile uploadFile = imageUploadChunkers.get(i).getUploadFile();
            if (uploadFile.getFileType() == FileType.IMAGE) {
                ImageUrl chunkUrl = new ImageUrl();
                String imageThumbnailURis = uploadFile.getImageThumbnailUris();
                String imageURIs = uploadFile.getImageUris();
                chunkUrl.setThumbnailUrl(imageURIs);
                if (imageThumbnailURis != null && !"".equals(imageThumbnailURis)) {
                    if (imageThumbnailURis.contains(",")) {
                        imageThumbnailURis = imageThumbnailURis.split(",")[0].trim();
                    }
                    chunkUrl.setNormalUrl(imageThumbnailURis);
                    if (imageURIs != null && imageURIs.equals(currentImageUrl))
                        selectedImageIndex = i;
                } else {
                    // Without thumbnail URIs, both slots hold the full image URI.
                    chunkUrl.setNormalUrl(imageURIs);
                    if (imageURIs != null && imageURIs.equals(currentImageUrl))
                        selectedImageIndex = i;
                }
                data.add(chunkUrl);
            }
        }
        return selectedImageIndex;
    }

    protected ArrayList<String> toFileUrls(ArrayList<String> filePaths) {
        ArrayList<String> result = new ArrayList<>();
        for (String path : filePaths) {
            result.add("file://" + path);
        }
        return result;
    }

    /**
     * 在输入框光标处插入 @ 人员，随后隐藏软键盘
     */
    protected void insertMentions(final EditText contentView, List<WBPersonPO> members) {
        StringBuilder sb = new StringBuilder();
        // 人名位置：偶数位是 start index（包括前面的 '@'），奇数位是 end index（不包括）
        String at_me_string = getString(R.string.mx_conversation_person_at_me);
        // pos has two slots per member. With a one-character suffix, the names "A" and "Bo" give
        // the text "@A?@Bo?" (where ? is the suffix) and pos {0, 3, 3, 7}.
        int[] pos = new int[2 * members.size()];
        for (int i = 0, n = members.size(); i < n; ++i) {
            int offset = i * 2;
            sb.append("@");
            pos[offset] = sb.length() - 1;
            sb.append(members.get(i).getName());
            sb.append(at_me_string);
            pos[offset + 1] = sb.length();
        }

        HttpLogger.logText("handleAtPersons", "sb: " + sb + ", pos: " + Arrays.toString(pos));

        SpannableString spannedString = SpannableString.valueOf(sb);
        for (int i = 0, n = members.size(); i < n; ++i) {
            int offset = i * 2;
            int start = pos[offset];
            int end = pos[offset + 1];

            // Each span covers the '@', the name and the suffix. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // text typed at either edge out of the mention.
            spannedString.setSpan(new MentionSpan(sb.subSequence(start, end)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int offset = contentView.getSelectionStart();
        Editable editable = contentView.getEditableText();
        // A cursor inside the text inserts the mentions there. A cursor at the end (offset equal
        // to the length), or no selection (-1), appends them instead.
        if (offset >= 0 && offset < editable.length()) {
            editable.insert(offset, spannedString);
        } else {
            editable.append(spannedString);
        }

        // 延迟隐藏软键盘
        ThreadHelper.runOnMain(() -> hideKeyboard(contentView), 200L);
    }

    /**
     * 打开选择器来选择要 @ 的人员
     */
    protected void selectAtPersons(final GroupPO groupPO) {
        // A group that is neither the main group nor a public group opens the group's own member
        // picker. A null group, the main group or a public group opens the general contact picker
        // in mode 101 instead. Both pickers report back as request 9.
        if (groupPO != null && !groupPO.isMain() && !groupPO.isPublic_group()) {
            Intent intent = new Intent(this, CircleAtPersonActivity.class);
            intent.putExtra("group_object", groupPO);
            startActivityForResult(intent, 9);
        } else {
            ContactsParams params = new ContactsParams.Builder()
                    .setMode(101)
                    .build(this);
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 9);
        }
    }

    /**
     * Keeps the input order, and expects every entry to have a non-null UploadFile.
     */
    protected List<UploadChunker> filterImageAttachments(List<UploadChunker> attachments) {
        List<UploadChunker> filteredAttachments = new ArrayList<>();
        for (UploadChunker tempAtttachment : attachments) {
            if (tempAtttachment.getUploadFile().getFileType() == FileType.IMAGE) {
                filteredAttachments.add(tempAtttachment);
            }
        }
        return filteredAttachments;
    }

    /**
     * 将拍照得到的图片加入附件列表
     */
    private void addImageAttachment(String imagePath) {

        // Here the check result is split: a negative value shows the oversize toast and 1 shows
        // the missing-file toast. Any other value goes on to add the photo.
        int sdCheckSize = WBSysUtils.checkAttachementSize(this, imagePath);

        if (sdCheckSize < 0) {
            WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                    WBSysUtils.uploadFileMaxSize()), Toast.LENGTH_SHORT, true);
            return;
        }

        if (sdCheckSize == 1) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_file_not_exist), Toast.LENGTH_SHORT, true);
            return;
        }

        // The camera file itself is rotated according to its EXIF tag and overwritten as JPEG
        // before it is wrapped, so the upload and the preview both see the upright image.
        int d = ImageUtil.readExifRotation(imagePath);
        Bitmap bmp = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(imagePath), d);
        ImageUtil.saveJpeg(bmp, imagePath);

        File f = new File(imagePath);
        UploadFile uploadFile = new UploadFile(f);
        uploadFile.setFileName(System.currentTimeMillis() + imagePath.substring(imagePath.lastIndexOf(".")));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + imagePath);

        // 生成缩略图
        ImageThumbUtils.ThumbnailResult thumbs = ImageThumbUtils.generateThumbnails(this, imagePath);
        if (thumbs != null && !TextUtils.isEmpty(thumbs.thumb200Path) && !TextUtils.isEmpty(thumbs.thumb1280Path)) {
            uploadFile.setImageThumbnailUris("file://" + thumbs.thumb200Path + ","
                    + "file://" + thumbs.thumb1280Path);
        } else {
            uploadFile.setImageThumbnailUris("file://" + imagePath);
        }

        ParseUtil.getImageSize(this, "file://" + imagePath, uploadFile);

        UploadChunker uploadChunker = new UploadChunker(uploadFile);
        uploadChunker.setUniqueSuffix(createAttachmentId());
        attachments.add(0, uploadChunker);

        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.mx_comm_draft_attach_icon, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.attach_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMessageBottomBarActivity.this,
                        ImageDetailsActivity.class);
                imageAttachments = filterImageAttachments(attachments);
                ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                int position = indexOfImage(imageAttachments,
                        "file://" + imagePath, imageUrls);

                intent.putExtra("image_position", position);
                intent.putExtra("activity_start_anim",
                        MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra(NewMessageBottomBarActivity.CANCELABLE_EXTRA, true);
                startActivityForResult(intent, 11);
            }
        });
        ImageView del_btn = (ImageView) layout.findViewById(R.id.del_btn);
        del_btn.setOnClickListener(new DeleteClickListener(uploadChunker));

        // inSampleSize 8 decodes at 1/8 of the width and height, so the icon bitmap holds about
        // 1/64 of the photo's pixels.
        BitmapFactory.Options encodingOptions = new BitmapFactory.Options();
        encodingOptions.inSampleSize = 8;
        bmp = BitmapFactory.decodeFile(imagePath, encodingOptions);

        imageView.setImageBitmap(bmp);
        addAttachmentView(layout, true);
    }

    /**
     * Returns the live list, not a copy. Changes made by callers affect uploads, matching and
     * removal indices.
     */
    public List<UploadChunker> getAttachments() {
        return attachments;
    }

    /**
     * Package-level accessors let UploadCallback and the runnables reach this activity's private
     * upload state.
     */
    static CircleMessageApi getUploadManager(NewMessageBottomBarActivity parm0) {
        return parm0.uploadManager;
    }

    static FullScreenProgressDialog getProgressDialog(NewMessageBottomBarActivity parm0) {
        return parm0.progressDialog;
    }

    static long getTotalFileSize(NewMessageBottomBarActivity parm0) {
        return parm0.totalFileSize;
    }

    static void setTotalFileSize(NewMessageBottomBarActivity parm0, long parm1) {
        parm0.totalFileSize = parm1;
    }

    // 为新加入的 UploadChunker 创建唯一后缀。
    protected String createAttachmentId() {
        // identityHashCode separates activity instances and the counter separates attachments
        // within one instance. The third id might look like "circle_12345_3". The counter is only
        // ever incremented.
        return "circle_" + System.identityHashCode(this) + "_" + idCounter.incrementAndGet();
    }

    // 查找与上传回调对应的附件的包可见访问方法
    static UploadChunker findAttachmentOf(NewMessageBottomBarActivity parm0, UploadChunker parm1) {
        return parm0.findMatchingAttachment(parm1);
    }

    // 启动附件上传的包可见访问方法
    static void startUploading(NewMessageBottomBarActivity parm0, ArrayList parm1) {
        parm0.startUploadingFiles(parm1);
    }

    // 上传完成时合并结果的包可见访问方法
    static void updateAttachments(NewMessageBottomBarActivity parm0, List parm1) {
        parm0.mergeUploadResults(parm1);
    }

    @Override
    protected void onDestroy() {
        // Releases the popup built by the latest setContentView call before the activity is torn
        // down.
        if (popupWindow != null) {
            popupWindow.release();
            popupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The popup is built only after the content is set. onDestroy releases the one stored
        // last.
        popupWindow = new LoadingDialog.KeyboardPopupBuilder(this)
                .setup()
                .build();
    }

    @Override
    public void takeSuccess(TakeResult result) {
        // Only the first image of the result is added, using its original path.
        super.takeSuccess(result);
        ArrayList<TImage> selectedPhoto = result.getImages();
        if (selectedPhoto != null && !selectedPhoto.isEmpty()) {
            String imagePath = selectedPhoto.get(0).getOriginalPath();
            addImageAttachment(imagePath);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Same popup setup as the other setContentView overloads, built after the layout is
        // inflated.
        popupWindow = new LoadingDialog.KeyboardPopupBuilder(this)
                .setup()
                .build();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // Same popup setup as the other setContentView overloads.
        popupWindow = new LoadingDialog.KeyboardPopupBuilder(this)
                .setup()
                .build();
    }

}
