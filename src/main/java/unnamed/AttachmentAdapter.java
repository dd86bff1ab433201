/*
 * Backs a list view of mail attachments. getView binds each LocalPart to a row that shows a tinted
 * download icon, an image or video thumbnail, or a type icon, together with the decoded name and
 * the size from the header. Taps reach AttachmentClickListener or OpenClickListener. These open a
 * local copy, build a preview URL for the web activity, or call startDownload, which passes the
 * part to the messaging controller with this adapter inside its argument array. downloadAttachment
 * and writeAttachment copy the provider stream into the message's attachment folder, record it
 * with saveDownloadRecord and report through the save callback. The progressTimer, the downloading
 * flag, lastClickTime and the per-attachment retry map are state that these paths share, and the
 * saving paths cancel the timer.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailService;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class AttachmentAdapter extends BaseAdapter {
    /**
     * Debounce window for AttachmentClickListener. A tap that arrives less than 1000 ms after the
     * last handled tap is ignored.
     */
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Receives every loadAttachment request that startDownload and saveAttachment send.
     */
    private MessagingController controller;
    private Message message;
    private Context context;
    private List<LocalStore.LocalPart> attachments;
    private Account account;
    /**
     * Listener that startDownload hands to the controller. saveAttachment takes its own listener
     * instead.
     */
    private AttachmentLoadListener callback;
    /**
     * Holds the content type that getView guessed for the row it bound most recently, so each bind
     * overwrites it. openAttachment's error log also reads it.
     */
    private String contentType;
    /**
     * Read only by getSizeLabel.
     */
    private boolean fileSizeOnly;
    /**
     * Working counter for writeAttachment's retries. startDownload and saveAttachment reset it to
     * 0, and writeAttachment reloads it from retryCounts before incrementing, so the map carries
     * the real count for each attachment.
     */
    private int retryCount;
    /**
     * Set to true when a tap starts a download. getSizeLabel takes its local-copy branch only
     * while this is false.
     */
    private boolean downloading;
    /**
     * Kept in a field because the registration callback in openPreview reads it only when success
     * arrives. A second preview started before then replaces the URL that gets loaded.
     */
    private String previewUrl = null;
    /**
     * The one timer that polls download progress. startProgressTimer replaces it, and
     * recordSavedAttachment, saveDownloadRecord and downloadAttachment cancel it.
     */
    private Timer progressTimer;
    /**
     * Written at the end of AttachmentClickListener.onClick only. Taps that are debounced, or that
     * open a complete part and return early, leave it unchanged.
     */
    private long lastClickTime = 0;

    public AttachmentAdapter(Context context, Message message, Account account, MessagingController controller, AttachmentLoadListener callback, List<LocalStore.LocalPart> attachments) {
        this.context = context;
        this.attachments = attachments;
        this.message = message;
        this.account = account;
        this.controller = controller;
        this.callback = callback;
    }

    /**
     * Caches a row's child views in the view tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        public TextView info;
        public TextView downloadInfo;
        public TextView downloadSize;
        public ImageView thumbnail;
        public ImageView videoIndicator;
        public ImageView icon;
        public ImageButton deleteButton;
        public RelativeLayout background;
        public ProgressBar progressBar;
        public TextView sizeText;
    }

    /**
     * Maps an attachment id to the number of FileNotFoundException retries in writeAttachment. The
     * IOException handler also reads it to decide whether to show the loading toast.
     */
    private HashMap<Long, Integer> retryCounts = new HashMap<>();
    private String pendingPath;

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids change whenever setAttachments replaces or
        // reorders the list.
        return position;
    }

    /**
     * Turns a guessed content type into the drawable shown as the row's type icon.
     */
    private int getIconResource(String contentType) {
        return FileUtils2.getFileIconResId(contentType);
    }

    /**
     * Builds the preview URL as server host, then the stored path fragment, then the email,
     * folder, message uid and attachment name, then the list index and fixed layout and zoom
     * flags. The name is RFC 2231-decoded first and then URL-encoded as UTF-8. For the third
     * attachment the URL ends with "&index=2&mxLayout=1&enableZoom=true". The page opens only
     * after Exchange registration succeeds.
     */
    private void openPreview(LocalStore.LocalPart attachment) {
        // This stored value goes straight between the host and "email=", so any path and query
        // separator must come from the value itself.
        String previewUrlPort = PreferenceUtils.getString(context, "MX_MAIL_PREVIEW_URL_API");
        StringBuilder url = new StringBuilder();
        url.append(MXKit.getInstance().getKitConfiguration().getServerHost());
        url.append(previewUrlPort);
        url.append("email=");
        url.append(Uri.encode(account.getEmail()));
        url.append("&folder=");
        url.append(Uri.encode(message.getFolder().getName()));
        url.append("&mid=");
        url.append(message.getUid());
        url.append("&attachment=");
        try {
            // RFC 2231 decoding runs before URL encoding. For example, "utf-8''a%20b.pdf" becomes
            // "a b.pdf" and is then encoded as "a+b.pdf".
            url.append(URLEncoder.encode(decodeRfc2231(getAttachmentName(attachment)), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // indexOf gives the attachment's position in the current list, or -1 when the part is no
        // longer in it.
        previewUrl = url.append("&index=").append(attachments.indexOf(attachment)).append("&mxLayout=1").append("&enableZoom=true").toString();
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][previewFile] preview url {} ", previewUrl);

        // With no current user the method does nothing: no registration happens and no message is
        // shown.
        if (MXAPI.getInstance(context).currentUser() != null) {
            try {
                MailService.getInstance().registerExchangeAccount(account, true,
                        new WBViewCallBack(context) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object response) {
                                // Reads the previewUrl field at the moment success arrives, not
                                // the local URL built above. mContext is the context that was
                                // handed to the callback.
                                MXWebActivity.loadUrl(mContext, previewUrl);
                            }
                        });
            } catch (Exception e) {
                // Only exceptions thrown synchronously by the registration call land here.
                // Failures reported asynchronously go to the callback's failure method.
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][previewFile](Exchange) register exchange failed cause {} ", e);
            }
        }
    }

    /**
     * option is the index picked in showOptionsDialog. Both dialogs list preview first, so 0
     * always previews. Index 1 is labelled "download" in one dialog and "open" in the other, and
     * both are handled the same way: download when there is no readable local copy, otherwise open
     * the copy.
     */
    private void handleAction(int option, final ViewHolder holder, final LocalStore.LocalPart
            attachment) {
        if (option == 0) {
            openPreview(attachment);
        } else if (option == 1) {
            final File file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            // A missing attachment file, or a provider stream that cannot be opened, both count as
            // "not downloaded".
            if (file == null || !isReadable(attachment)) {
                downloading = true;
                startDownload(attachment, false);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Switches the row to the in-progress background, just as the download-only branch
                // of AttachmentClickListener does.
                holder.background.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));
                startProgressTimer(holder, attachment);
            } else {
                String newContentType = null;
                try {
                    // Uses the local file name to refine the MIME type when the file has a name,
                    // and otherwise guesses from the part. On MessagingException the type stays
                    // null and the file is opened anyway.
                    if (!TextUtils.isEmpty(file.getName())) {
                        newContentType = MimeUtils.resolveContentType(context, null,
                                MimeUtils.baseContentType(attachment.getMimeType()), file.getName());
                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", newContentType);
                    } else {
                        newContentType = MimeUtils.guessContentType(attachment.getMimeType(), getAttachmentName(attachment));
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                }

                new FileViewTool(context).showMailAttachmentFile(file, newContentType, context);
            }
        }

    }

    /**
     * Queries only the "_data" column and returns the first row's value, or null when the cursor
     * is null or empty. The cursor is closed in finally, even when getColumnIndexOrThrow throws
     * because the column is absent.
     */
    private String getDataPath(Context context, Uri uri, String clause, String arg[]) {
        Cursor cursor = null;
        final String data = "_data";
        String[] projection = {
                data
        };
        String path = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, clause, arg,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(data);
                path = cursor.getString(column_index);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Reads the "size" parameter of the Content-Disposition header. It returns 0 when the
     * parameter is missing or not an int, and also when the header cannot be decoded.
     */
    private int readSizeHeader(LocalStore.LocalPart part) {
        try {
            String contentType = MimeUtils.unfoldAndDecode(part.getContentDisposition());
            String sizeStr = MimeUtils.getHeaderParameter(contentType, "size");
            if (sizeStr != null) {
                return Integer.parseInt(sizeStr);
            }
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        } catch (NumberFormatException e) {
            // Ignore, return 0
        }
        return 0;
    }

    /**
     * Finds a filesystem path for the attachment's provider URI based on its authority or scheme,
     * and tries to take a video frame from it. If that fails, it copies the stream to a temp file
     * and tries again, then tries the cached attachment file by name, and finally falls back to a
     * placeholder image.
     */
    private void setThumbnail(LocalStore.LocalPart part, ImageView imageView, String fileName) {
        final Uri uri = AttachmentProvider.getAttachmentUri(account, part.getAttachmentId());
        if (uri == null) {
            return;
        }
        String realPath = null;
        boolean isMediaDocument = DocumentsContract.isDocumentUri(context, uri);
        if (isMediaDocument) {
            // For external storage, a document id such as "primary:Movies/a.mp4" maps to the SD
            // card folder plus "/Movies/a.mp4". Ids for any volume other than primary leave
            // realPath null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    realPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
                }

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                realPath = getDataPath(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");

                Uri contentUri = null;
                // Media documents are always looked up in the external video table, using the part
                // after the colon as the _id, whatever type prefix the id carries.
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                realPath = getDataPath(context, contentUri, selection, selectionArgs);
            }
        } else {
            // For URIs that are not documents, a content URI is queried for _data and a file URI
            // gives its path directly. Any other scheme leaves realPath null.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                realPath = getDataPath(context, uri, null, null);

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                realPath = uri.getPath();
            }
        }
        Bitmap bitmap = null;
        if (realPath != null && !"".equals(realPath)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        if (bitmap == null) {
            final ContentResolver resolver = context.getContentResolver();
            try {

                InputStream input = resolver.openInputStream(uri);
                try {
                    // createVideoThumbnail needs a path, so the stream is first written to a temp
                    // file whose name is the current time in milliseconds plus ".jpg".
                    String path = System.currentTimeMillis() + ".jpg";
                    File file = new File(StoragePaths.getTempDir(), path);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {

                        IOUtils.copy(input, fos);
                        fos.flush();

                    } finally {
                        fos.close();
                    }
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        // Parts whose attachment id is -1 skip the cached-file lookup and go straight to the
        // placeholder.
        if (bitmap == null && part.getAttachmentId() != -1) {
            // try to get file from caching
            bitmap = loadAttachmentThumbnail(fileName);
        }
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.mx_file_attach_90x90);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Looks for fileName inside the current message's attachment folder and tries to take a video
     * frame from it. Returns null when no message is set or no frame can be made.
     */
    private Bitmap loadAttachmentThumbnail(String fileName) {
        Bitmap bitmap = null;
        if (this.message == null) return null;
        File currentFileDir = null;
        currentFileDir = new File(MXMail.getAttachFilePath(this.message));
        String fileFullPath = new File(currentFileDir, fileName).getAbsolutePath();
        bitmap = ThumbnailUtils.createVideoThumbnail(fileFullPath, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }

    /**
     * Copies the provider stream into the outgoing attachment folder. If the name is already
     * taken, it uses the file CursorUtils.getUniqueFile returns instead. mkdir creates only the
     * last folder level. Both streams close through try-with-resources, even when the copy throws.
     */
    private void copyToAttachmentDir(String name, Uri fileUri) throws IOException {
        File attachmentDir = new File(MXMail.getAttachFilePathOut());
        if (!attachmentDir.exists()) {
            attachmentDir.mkdir();
        }
        File saveFile = new File(attachmentDir, name);
        if (saveFile.exists()) {
            saveFile = CursorUtils.getUniqueFile(attachmentDir, name);
        }
        try (InputStream in = context.getContentResolver().openInputStream(fileUri);
             OutputStream out = new FileOutputStream(saveFile)) {
            IOUtils.copy(in, out);
            out.flush();
        }
    }

    /**
     * Polls MimeUtils.getProgress() every 60 ms on the Timer thread and pushes it to the bar only
     * while it is below the header size. A timer started before is cancelled, so progressTimer is
     * the only one running and a cancel from the save paths stops it.
     */
    public void startProgressTimer(final ViewHolder holder, final LocalStore.LocalPart attachment) {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The bar is updated only while progress is below the header size. When the header
                // has no size, getSize returns 0 and the bar never moves.
                if (MimeUtils.getProgress() < getSize(attachment)) {
                    holder.progressBar.setProgress(MimeUtils.getProgress());
                }
            }
        }, 0, 60);
    }

    /**
     * Read only by getSizeLabel.
     */
    public void setFileSizeOnly(boolean flag) {
        fileSizeOnly = flag;
    }

    public void showLoadingToast() {
        WBSysUtils.toast(context, context.getString(R.string.mx_mail_message_view_status_attachment_loading), Toast.LENGTH_LONG);
    }

    /**
     * Treats the attachment as readable only if its provider stream opens and closes without
     * error. Any exception, including a null stream, gives false.
     */
    public boolean isReadable(LocalStore.LocalPart part) {
        Uri uri = AttachmentProvider.getAttachmentUri(account, part.getAttachmentId());
        try {
            context.getContentResolver().openInputStream(uri).close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Looks for the name in this order: the Content-Type "name" parameter, then the
     * Content-Disposition "filename" parameter, then "noname" plus an extension mapped from the
     * type, such as "noname.pdf". A MessagingException thrown before any of these is assigned
     * returns null. The result can still be RFC 2231-encoded, which is why some callers decode it.
     */
    public String getAttachmentName(LocalStore.LocalPart part) {
        String name = null;
        try {
            String contentType = MimeUtils.unfoldAndDecode(part.getContentType());
            String contentDisposition = MimeUtils.unfoldAndDecode(part.getContentDisposition());

            name = MimeUtils.getHeaderParameter(contentType, "name");

            if (name == null) {
                name = MimeUtils.getHeaderParameter(contentDisposition, "filename");
            }
            if (name == null) {
                String extension = MimeUtils.getExtensionByMimeType(contentType);
                name = "noname" + ((extension != null) ? "." + extension : "");
            }
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return name;
    }

    public List<LocalStore.LocalPart> getAttachments() {
        return attachments;
    }

    /**
     * Parses the Content-Disposition "size" parameter. For example, "attachment; filename=a.pdf;
     * size=2048" gives 2048. A missing, non-numeric or out-of-range value, or a header that cannot
     * be decoded, gives 0. The progress bar maximum and the size labels both depend on this value.
     */
    public int getSize(LocalStore.LocalPart part) {
        int size = 0;
        try {
            String contentType = MimeUtils.unfoldAndDecode(part.getContentDisposition());
            String sizeValue = MimeUtils.getHeaderParameter(contentType, "size");

            if (sizeValue != null) {
                try {
                    size = Integer.parseInt(sizeValue);
                } catch (NumberFormatException e) {
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means a fresh row: the layout is inflated and the holder is stored in the
        // tag. Otherwise the recycled row's holder is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mx_mail_message_compose_file_attachment, null);
            holder.thumbnail = (ImageView) view.findViewById(
                    R.id.attachment_thumbnail);
            holder.videoIndicator = (ImageView) view.findViewById(R.id.attachment_thumbnail_video);
            holder.downloadSize = (TextView) view.findViewById(
                    R.id.attachment_download_size);
            holder.info = (TextView) view.findViewById(R.id.attachment_info);
            holder.downloadInfo = (TextView) view.findViewById(R.id.attachment_download_info);
            holder.icon = (ImageView) view.findViewById(R.id.attachment_icon);
            holder.background = (RelativeLayout) view.findViewById(R.id.rl_mx_mail_compose_file_bg);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.attachment_delete);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.sizeText = (TextView) view.findViewById(R.id.attachment_size);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final LocalStore.LocalPart attachment = attachments.get(position);
        String name = null;
        try {
            // The results of these two calls are not used. A MessagingException from either one
            // skips the rest of the binding.
            MimeUtils.unfoldAndDecode(attachment.getContentType());
            MimeUtils.unfoldAndDecode(attachment.getContentDisposition());
            name = getAttachmentName(attachment);
            // Each bind first resets the holder to the downloaded state, because a recycled row
            // keeps the visibility and background left by its previous attachment.
            holder.deleteButton.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.info.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadInfo.setVisibility(View.VISIBLE);
            holder.downloadSize.setVisibility(View.VISIBLE);
            holder.background.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_downloaded_bg));
            // Overwrites the shared contentType field. The icon and the branch choices below use
            // this row's guess.
            contentType = MimeUtils.guessContentType(attachment.getMimeType(), name);
            int id = getIconResource(contentType);
            holder.icon.setImageResource(id);
            // The download layout is shown only when the part is incomplete and there is no
            // readable local copy. Any other case goes to the video, image or file-icon layouts.
            if (!(MXMail.getAttachFile(message, name) != null && isReadable(attachment)) && !attachment.isComplete()) {
                holder.downloadInfo.setVisibility(View.VISIBLE);
                holder.downloadSize.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                Context context = holder.icon.getContext();
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable
                        .mx_mail_message_compose_download);
                // A theme color of -1 leaves the download icon untinted. mutate keeps the tint
                // from reaching other users of the same drawable.
                int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(context);
                if (drawable != null && themeColor != -1) {
                    drawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                }
                holder.icon.setImageDrawable(drawable);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                // Videos show a thumbnail with the play indicator. setThumbnail does the file work
                // synchronously during the bind.
                if (FileUtils2.isVideo(contentType)) {
                    holder.downloadInfo.setVisibility(View.GONE);
                    holder.downloadSize.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.videoIndicator.setVisibility(View.VISIBLE);

                    setThumbnail(attachment, holder.thumbnail, name);
                } else {
                    if (!FileUtils2.isImage(contentType)) {
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.videoIndicator.setVisibility(View.GONE);
                        holder.downloadInfo.setVisibility(View.VISIBLE);
                        holder.downloadSize.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadInfo.setVisibility(View.GONE);
                        holder.downloadSize.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.videoIndicator.setVisibility(View.GONE);
                        if (attachment.isComplete()) {
                            MessageBody body = attachment.getBody();
                            if (body instanceof LocalStore.LocalAttachmentBody) {
                                Uri dataUrl = ((LocalStore.LocalAttachmentBody) body).getContentUri();
                                String path = dataUrl.toString();
                                boolean isAddPrefix = !dataUrl.toString().startsWith("file://");
                                if (isAddPrefix) {
                                    path = "file://" + dataUrl.toString();
                                }
                                ImageLoader.getInstance().displayImage(path, holder.thumbnail, Constant.IMAGE_OPTIONS_RGB565_ERROR);
                            }

                        } else {
                            // An incomplete image with a readable local copy loads through the
                            // attachment provider URI instead.
                            Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
                            ImageLoader.getInstance().displayImage(uri.toString(), holder.thumbnail, Constant.IMAGE_OPTIONS_RGB565_ERROR);
                        }
                    }
                }
            }

            // New listeners are attached on every bind so that each one holds this row's
            // attachment, not the one the view showed before it was recycled.
            holder.background.setOnClickListener(new AttachmentClickListener(holder, attachment));

            holder.thumbnail.setOnClickListener(new OpenClickListener(holder, attachment));

            // Uses the same header size that the progress timer compares against.
            holder.progressBar.setMax(getSize(attachment));

            // The shown name is unfolded and RFC 2231-decoded. For example,
            // "UTF-8''r%C3%A9sum%C3%A9.pdf" is shown as "résumé.pdf".
            name = decodeRfc2231(MimeUtils.unfoldAndDecode(name));
            holder.downloadInfo.setText(name);
            holder.downloadSize.setText(FileUtils2.formatFileSize(getSize(attachment)));
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return view;
    }

    /**
     * Shows the raw header size when the permission checker matches account and message.getFrom().
     * Otherwise the header size as well: for a readable local copy that is not mid-download, and
     * with fileSizeOnly or without.
     */
    public String getSizeLabel(String displayName, LocalStore.LocalPart part) {
        String contentType = MimeUtils.baseContentType(part.getContentType());
        boolean showFullSize = AttachmentPermissionChecker.getInstance(context)
                .matches(account, message != null ? message.getFrom() : null);
        if (showFullSize) {
            return FileUtils2.formatFileSize(getSize(part));
        }
        if (MXMail.getAttachFile(message, displayName) != null && isReadable(part) && !downloading) {
            return FileUtils2.formatFileSize(getSize(part));
        }
        if (fileSizeOnly) {
            return FileUtils2.formatFileSize(getSize(part));
        } else {
            return FileUtils2.formatFileSize(getSize(part));
        }
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Handles taps on the thumbnail. A complete part opens its LocalAttachmentBody file directly.
     * Any other part uses the message's attachment file, shown either through the preview/open
     * dialog or opened at once when preview is turned off.
     */
    class OpenClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private LocalStore.LocalPart attachment;

        public OpenClickListener(ViewHolder holder, LocalStore.LocalPart attachment) {
            this.holder = holder;
            this.attachment = attachment;
        }

        @Override
        public void onClick(View view) {
            File file = null;
            String newContentType = null;
            if (attachment.isComplete()) {
                MessageBody body = attachment.getBody();
                if (body instanceof LocalStore.LocalAttachmentBody) {
                    Uri dataUrl = ((LocalStore.LocalAttachmentBody) body).getContentUri();
                    file = new File(dataUrl.toString());
                } else {
                    // A complete part whose body is not a LocalAttachmentBody is ignored.
                    return;
                }
            } else {
                file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            }
            try {
                // A non-empty file name lets resolveContentType refine the type. Otherwise the
                // type is guessed from the part's MIME type and name.
                if (!TextUtils.isEmpty(file.getName())) {
                    newContentType = MimeUtils.resolveContentType(context, null,
                            MimeUtils.baseContentType(attachment.getMimeType()), file.getName());
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", newContentType);
                } else {
                    newContentType = MimeUtils.guessContentType(attachment.getMimeType(), getAttachmentName(attachment));
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }

            if (attachment.isComplete()) {
                new FileViewTool(context).showMailAttachmentFile(file, newContentType, context);
            } else {
                if (MXFeatureEngine.getInstance(context).isFilePreviewEnable()) {
                    final String[] operations = new String[]{context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_open)};
                    showOptionsDialog(operations, holder, attachment);
                } else {
                    new FileViewTool(context).showMailAttachmentFile(file, newContentType, context);
                }
            }

        }
    }

    /**
     * Passes the tapped item index straight to handleAction, so the items must list preview first
     * and download or open second.
     */
    private void showOptionsDialog(final String[] items, final ViewHolder holder, final LocalStore.LocalPart attachment) {
        new DialogFactory.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleAction(which, holder, attachment);
            }
        })
                .setCancelable(true)
                .show();
    }

    /**
     * Handles taps on the row background. The tap is debounced, and a complete part opens
     * directly. If there is no readable copy, the feature flags decide between a dialog, a
     * preview, a download or a refusal. If there is a readable copy, it shows the preview/open
     * dialog or opens the file.
     */
    class AttachmentClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private LocalStore.LocalPart attachment;

        public AttachmentClickListener(ViewHolder holder, LocalStore.LocalPart attachment) {
            this.holder = holder;
            this.attachment = attachment;
        }

        @Override
        public void onClick(View view) {
            long timestamp = System.currentTimeMillis();
            // For example, with lastClickTime at 10000 a tap at 10600 is dropped because 600 <
            // 1000, while a tap at 11000 goes through.
            if (timestamp - lastClickTime < CLICK_INTERVAL_MS) {
                return;
            }
            File file = MXMail.getAttachFile(message, getAttachmentName(attachment));
            String newContentType = null;
            try {
                newContentType = MimeUtils.guessContentType(attachment.getMimeType(), getAttachmentName(attachment));
            } catch (MessagingException e) {
                e.printStackTrace();
            }

            if (attachment.isComplete()) {
                MessageBody body = attachment.getBody();
                if (body instanceof LocalStore.LocalAttachmentBody) {
                    Uri dataUrl = ((LocalStore.LocalAttachmentBody) body).getContentUri();
                    file = new File(dataUrl.toString());
                    new FileViewTool(context).showMailAttachmentFile(file, newContentType, context);
                }
                return;
            } else {
                if (file == null || !isReadable(attachment)) {
                    boolean isEnableFileDownload = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    boolean isEnableFilePreview = MXFeatureEngine.getInstance(context).isFilePreviewEnable();

                    // With both features on, a dialog offers preview and download. With only
                    // preview on, the preview opens. With only download on, the download starts
                    // with the progress bar. With neither, the forbidden-download message is
                    // shown.
                    if (isEnableFileDownload && isEnableFilePreview) {
                        final String[] operations = new String[]{context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_download)};
                        showOptionsDialog(operations, holder, attachment);
                    } else if (isEnableFilePreview) {
                        openPreview(attachment);
                    } else if (isEnableFileDownload) {
                        downloading = true;
                        startDownload(attachment, false);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.background.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));
                        startProgressTimer(holder, attachment);
                    } else {
                        WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                    }
                } else {
                    holder.progressBar.setVisibility(View.GONE);

                    if (MXFeatureEngine.getInstance(context).isFilePreviewEnable()) {
                        final String[] operations = new String[]{context.getString(R.string.mx_mail_attachment_preview), context.getString(R.string.mx_mail_attachment_open)};
                        showOptionsDialog(operations, holder, attachment);
                    } else {
                        new FileViewTool(context).showMailAttachmentFile(file, newContentType, context);
                    }
                }
            }
            // The time is read again after handling, so the debounce window starts when this tap's
            // work finishes.
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Splits the value at its first two apostrophes into charset, language and percent-encoded
     * text, and decodes the text with the charset. For example, "utf-8'en'a%20b" gives "a b". The
     * input comes back unchanged when it is null or empty, has no apostrophe, starts with one,
     * lacks a second one, or has nothing after the second. An unknown charset is retried as UTF-8.
     */
    private String decodeRfc2231(String input) {

        if (input == null || input.isEmpty()) {
            return input;
        }

        // 格式: charset'language'encoded-string
        // RFC 2231 format: charset'language'encoded-string
        int firstQuote = input.indexOf('\'');
        // A leading apostrophe is returned untouched, so the UTF-8 default below only applies to a
        // charset made of whitespace. For example, " 'en'x%41" trims to an empty charset and
        // decodes as UTF-8 to "xA".
        if (firstQuote == -1 || firstQuote == 0) {
            return input;
        }

        int secondQuote = input.indexOf('\'', firstQuote + 1);
        if (secondQuote == -1) {
            return input;
        }

        String charset = input.substring(0, firstQuote).trim();
        String language = input.substring(firstQuote + 1, secondQuote);
        String encodedValue = input.substring(secondQuote + 1);

        // 如果encodedValue为空，直接返回原输入
        // If encoded value is empty, return the original input
        if (encodedValue.isEmpty()) {
            return input;
        }

        // 如果charset为空，使用默认charset
        // If charset is empty, use the default charset
        if (charset.isEmpty()) {
            charset = "UTF-8";
        }

        try {
            byte[] decodedBytes = percentDecode(encodedValue);
            // Only the charset that was named can throw UnsupportedEncodingException here. Any
            // other failure is logged as a warning and the input is returned.
            return new String(decodedBytes, charset);
        } catch (UnsupportedEncodingException e) {
            MXLog.e("mx_app_warning", "Unsupported charset: " + charset + " for RFC 2231 value: " + input, e);
            try {
                byte[] decodedBytes = percentDecode(encodedValue);
                return new String(decodedBytes, "UTF-8");
            } catch (Exception fallbackException) {
                MXLog.e("mx_app_warning", "Failed to decode RFC 2231 value with UTF-8: " + input, fallbackException);
                return input;
            }
        } catch (Exception e) {
            MXLog.w("mx_app_warning", "Failed to decode RFC 2231 value: " + input, e);
            return input;
        }
    }

    /**
     * Turns each "%XX" into one byte and writes every other character as its low 8 bits. A "%"
     * with fewer than two characters after it, such as the end of "a%2", is kept as is. An invalid
     * pair such as "%zz" keeps the "%" and then copies both letters.
     */
    private byte[] percentDecode(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;
        while (i < encoded.length()) {
            char c = encoded.charAt(i);
            if (c == '%' && i + 2 < encoded.length()) {
                // 解码十六进制字符 decode hexadecimal character
                try {
                    String hex = encoded.substring(i + 1, i + 3);
                    int value = Integer.parseInt(hex, 16);
                    baos.write(value);
                    i += 3;
                } catch (NumberFormatException e) {
                    // 如果解码失败，保留原始字符 if decoding fails, keep the original character
                    baos.write((byte) c);
                    i++;
                }
            } else {
                baos.write((byte) c);
                i++;
            }
        }
        return baos.toByteArray();
    }

    /**
     * Posts to the main looper, so the timer cancel and the database insert run on the UI thread.
     * The record takes its local path from the LocalAttachmentBody URI when there is one. Unlike
     * saveDownloadRecord, it does not check for a readable local copy before inserting.
     */
    public void recordSavedAttachment(final LocalStore.LocalPart attachment) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }

                String attachmentName = getAttachmentName(attachment);
                FilePO po = new FilePO();
                po.setName(attachmentName);
                po.setSize(getSize(attachment));
                String type = null;
                try {
                    type = attachment.getMimeType();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                po.setContent_type(MimeUtils.guessContentType(type, getAttachmentName(attachment)));
                po.setOriginal_type(String.valueOf(6));
                po.setDownload_at(System.currentTimeMillis());
                MessageBody body = attachment.getBody();

                if (body != null && (body instanceof LocalStore.LocalAttachmentBody)) {
                    Uri uri = ((LocalStore.LocalAttachmentBody) body).getContentUri();
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][attachmentSaved] local file path {} ", uri.toString());
                    po.setLocal_file_path(uri.toString());
                }

                FileDbService.getInstance(AttachmentAdapter.this.context).insertFile(po);
            }
        });
    }

    /**
     * Picks a display name, falling back to the URI's file name when the header gives none. It
     * resolves a content type, falling back to the base MIME type. For URIs from this app's
     * attachment provider it tries FileViewTool first. Otherwise, or when that throws, it sends an
     * ACTION_VIEW intent.
     */
    public void openAttachment(LocalStore.LocalPart attachment, Context context) throws MessagingException {
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] !!!!!!!!!!!");
        final Uri uri = AttachmentProvider.getAttachmentUriForViewing(account, attachment.getAttachmentId());

        String name = getAttachmentName(attachment);
        MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile]  getPartName {}", name);
        if (TextUtils.isEmpty(name)) {
            name = UriFileNameResolver.getFileNameByUri(context, uri);
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getFileNameByUri {}", name);
        }

        String newContentType = null;

        if (!TextUtils.isEmpty(name)) {
            newContentType = MimeUtils.resolveContentType(
                    AttachmentAdapter.this.context,
                    uri,
                    MimeUtils.baseContentType(attachment.getMimeType()),
                    name);
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] getQualityContentType {}", newContentType);
        }

        if (TextUtils.isEmpty(newContentType)) {
            newContentType = MimeUtils.baseContentType(attachment.getMimeType());
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][showFile] canonicalizeMimeType {}", newContentType);
        }

        // The provider authority depends on the package. "com.welbefen.client" uses the bare name;
        // any other package prefixes its own package name.
        String authority = "com.welbefen.client".equals(context.getPackageName()) ?
                "com.fsck.k9.mx.attachmentprovider" : context.getPackageName() + ".com.fsck.k9.mx.attachmentprovider";

        // For a content URI the host is the provider authority, so this comparison picks out URIs
        // served by this app's own attachment provider.
        if (authority.equalsIgnoreCase(uri.getHost())) {
            try {
                new FileViewTool(context).tryToOpenMailAttachment(context, uri, newContentType);
                return;
            } catch (Exception e) {
                MXLog.log("mxmail", "[FileViewTool][showMailAttachment] tryToOpenMailAattachment fail {}", e);
                e.printStackTrace();

            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The intent uses a type guessed again from the part, which replaces the resolved type
            // computed above.
            newContentType = MimeUtils.guessContentType(attachment.getMimeType(), getAttachmentName(attachment));
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        intent.setDataAndType(uri, newContentType);
        // The read grant lets the receiving app open the provider URI. NEW_TASK is needed when the
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            MXLog.e("MXMail", "Could not display attachment of type " + contentType, e);
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    public void saveDownloadRecord(final LocalStore.LocalPart attachment, final String localFilePath, final String uri) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }

                String attachmentName = getAttachmentName(attachment);

                if (MXMail.getAttachFile(AttachmentAdapter.this.message, attachmentName) != null && isReadable(attachment)) {
                    FilePO po = new FilePO();
                    po.setName(attachmentName);
                    po.setSize(getSize(attachment));
                    String type = null;
                    try {
                        type = attachment.getMimeType();
                    } catch (MessagingException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    po.setContent_type(MimeUtils.guessContentType(type, getAttachmentName(attachment)));
                    po.setOriginal_type(String.valueOf(6));
                    po.setDownload_at(System.currentTimeMillis());
                    File file = new File(localFilePath);
                    po.setLocal_file_path(file.getAbsolutePath());
                    po.setDownload_url(uri);
                    if (FileUtils2.isImage(MimeUtils.guessContentType(type, getAttachmentName(attachment)))) {
                        po.setThumbnail_url("file://" + file.getAbsolutePath());
                    }
                    FileDbService.getInstance(AttachmentAdapter.this.context).insertFile(po);
                }
            }
        });
    }

    /**
     * Requires mounted external storage, and shows the not-saved message otherwise. The controller
     * gets the argument array {true, override, this adapter} together with the callback field.
     * When no message is set, nothing is requested, but retryCount is still reset.
     */
    public void startDownload(LocalStore.LocalPart attachment, boolean override) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][saveFile](DownloadAttachment-Failed) there is no place to save tha attachment");
            WBSysUtils.toast(context, context.getString(R.string.mx_mail_message_view_status_attachment_not_saved), Toast.LENGTH_SHORT);
            return;
        }
        if (message != null) {
            controller.loadAttachment(account, message, attachment, new Object[]{true, override, AttachmentAdapter.this}, callback);
        }
        // Resetting here means the next FileNotFoundException for an attachment without a map
        // entry counts from 1.
        retryCount = 0;
    }

    public void setAttachments(List<LocalStore.LocalPart> attachments) {
        this.attachments = attachments;
    }

    /**
     * Runs the whole write on the calling thread, targeting the current message's attachment
     * folder.
     */
    public void downloadAttachment(LocalStore.LocalPart attachment, boolean saveAs, AttachmentSaveCallback callback) throws MessagingException {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        File impendingDownloadFile = new File(MXMail.getAttachFilePath(message));
        writeAttachment(attachment, saveAs, impendingDownloadFile, callback);
    }

    /**
     * Same as startDownload, but it uses the caller's listener and save flag and does not log a
     * failed storage check.
     */
    public void saveAttachment(LocalStore.LocalPart attachment, boolean save, AttachmentLoadListener callback) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            WBSysUtils.toast(context, context.getString(R.string.mx_mail_message_view_status_attachment_not_saved), Toast.LENGTH_SHORT);
            return;
        }
        if (message != null) {
            controller.loadAttachment(account, message, attachment, new Object[]{true, save, AttachmentAdapter.this}, callback);
        }
        retryCount = 0;
    }

    /**
     * Copies the provider stream for the attachment into the target folder under a normalized and,
     * if needed, unique name. It then records the download, resolves a content type and also
     * copies the file into the outgoing folder. Finally it reports through the callback: excluded
     * types and override runs report without opening, and other runs report false and open the
     * saved file.
     */
    public void writeAttachment(LocalStore.LocalPart attachment, boolean override, File impendingDownloadFile, AttachmentSaveCallback callback) {
        try {
            String name = CursorUtils.normalizeFileName(getAttachmentName(attachment));
            File saveFile = new File(impendingDownloadFile, name);
            // mkdir creates only the last level of the target folder. Missing parent folders make
            // the copy fail with an IOException.
            if (!impendingDownloadFile.exists()) {
                impendingDownloadFile.mkdir();
            }

            // A name that is already taken is replaced with the file CursorUtils.getUniqueFile
            // returns for the folder, so an earlier copy is not overwritten.
            if (saveFile.exists()) {
                saveFile = CursorUtils.getUniqueFile(impendingDownloadFile, name);
            }

            Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] uri {}", uri.toString());
            String newContentType = null;
            try {
                final InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    final OutputStream out = new FileOutputStream(saveFile);
                    try {
                        IOUtils.copy(in, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (FileNotFoundException e) {
                // Example: the first FileNotFoundException for id 7 finds no map entry, so
                // retryCount (0 after startDownload) becomes 1 and is stored. If 1 is below
                // MXMail.ATTACHMENT_DOWNLOAD_RETRY_COUNTS, the body is cleared and the download
                // restarts. Otherwise only the limit is logged.
                if (retryCounts.size() != 0 && retryCounts.containsKey(attachment.getAttachmentId())) {
                    retryCount = retryCounts.get(attachment.getAttachmentId());
                }
                retryCount++;
                retryCounts.put(attachment.getAttachmentId(), retryCount);

                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] file not found ex {}", e);
                if (retryCounts != null && retryCounts.get(attachment.getAttachmentId()) < MXMail.ATTACHMENT_DOWNLOAD_RETRY_COUNTS) {
                    try {
                        attachment.setBody((MessageBody) null);
                    } catch (MessagingException e1) {
                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] set part body ex {}", e);
                    }
                    startDownload(attachment, false);
                } else {
                    MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] retry count larger than max count");
                }
            }
            // After a FileNotFoundException the method goes on. The steps below still run, and
            // copyToAttachmentDir opens the same URI again, which can throw an IOException that
            // reaches the outer catch.
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] local part content type {}", attachment.getContentType());
            // Excluded content types write no download record, and below they report saved=false
            // without opening the file.
            if (!ContentTypeChecker.isExcludedType(attachment.getContentType())) {
                saveDownloadRecord(attachment, saveFile.toString(), uri.toString());
            }
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] file {}", saveFile.toString());
            try {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] uri {}", uri.toString());
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] part.getMimeType {}", attachment.getMimeType());
                newContentType = MimeUtils.resolveContentType(
                        AttachmentAdapter.this.context,
                        uri,
                        MimeUtils.baseContentType(attachment.getMimeType()),
                        name);
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] newContentType{}", newContentType);
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] MessagingException{}", e);
                e.printStackTrace();
            }
            // This copy uses the normalized name, not saveFile's unique name. copyToAttachmentDir
            // picks its own unique name if that one is already taken.
            copyToAttachmentDir(name, uri);
            if (ContentTypeChecker.isExcludedType(attachment.getContentType())) {
                callback.onAttachmentSaved(attachment.getAttachmentId(), false);
                return;
            }
            // Override runs report true and stop. Other runs report false and then open the saved
            // file with the resolved type.
            if (override) {
                MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] attachment auto download and save to local succeed!");
                callback.onAttachmentSaved(attachment.getAttachmentId(), true);
                return;
            }
            callback.onAttachmentSaved(attachment.getAttachmentId(), false);
            MXLog.log("mxmail", "[DownloadAttachmentAdapter][writeFile] write file succeed and open it");
            new FileViewTool(context).showMailAttachmentFile(saveFile, newContentType, context);
        } catch (IOException ioe) {
            MXLog.e("mx_app_warning", ioe);
            if (MXMail.DEBUG) {
                MXLog.e("MXMail", "Error saving attachment", ioe);
            }
            // Shows the loading message when no retry is recorded for this attachment, or when its
            // count is 0. Example: with the map {7:2}, a failure for id 9 shows the message and a
            // failure for id 7 does not.
            if (retryCounts.size() == 0) {
                showLoadingToast();
            } else if (!retryCounts.containsKey(attachment.getAttachmentId()) || retryCounts.get(attachment.getAttachmentId()) == 0) {
                showLoadingToast();
            }
        }
    }
}
