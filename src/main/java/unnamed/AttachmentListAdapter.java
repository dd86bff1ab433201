/*
 * Backs the attachment grid or list of the mail compose screen and drives viewing and downloading
 * of each entry. getItemViewType chooses one of two layouts: 0 is a media tile for images and
 * videos, and 1 is a file row, which is also used for anything not yet downloaded. The caller owns
 * three lists (attachments, pendingAttachments and outAttachments), and the delete buttons edit
 * all three in place. A tap opens the picker for the add placeholder (flag -1), opens an
 * attachment that is already local, or starts a download. The download runs through the chat
 * database record when the attachment has a messageId, through AttachmentDownloader over the
 * message's MIME parts otherwise, or in a web page when file download is disabled. Each finished
 * download rewrites the Attachment's state, uri, contentType and size in place and then calls
 * MXMail.refreshAttachmentView.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import com.welbefen.kit.ui.widget.customvideoview.utils.StringUtils;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.bean.MailAttachmentOutInfo;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.customvideoview.utils.StringUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class AttachmentListAdapter extends BaseAdapter {
  /**
   * Both Glide loads in ThumbnailLoadTask use these options: memory caching stays on, every
   * variant is kept in the disk cache, images decode as RGB_565, and a placeholder is shown on
   * error.
   */
  private final RequestOptions imageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).error(R.drawable.mx_image_placeholder);

  /**
   * For these two sourceType values, the media tile always shows the camera overlay and loads from
   * uri whatever the content type is, and formatSize shows an empty size when size is not
   * positive.
   */
  private static final int TYPE_INLINE_PREVIEW = 22;
  private static final int TYPE_INLINE_THUMBNAIL = 23;

  LayoutInflater inflater;

  /**
   * Filled lazily in getView from mailMessage when null. downloadAttachment casts every entry to
   * LocalStore.LocalAttachmentBodyPart.
   */
  private List<AttachmentHandle> partList;

  /**
   * Caller-owned list that the delete handlers shrink in place. Media tiles match entries by
   * equals, and file rows match them by id.
   */
  private List<Attachment> pendingAttachments;

  /**
   * Backing data for getCount and getItem. The delete handlers remove entries from it, and the
   * download callbacks mutate its elements in place.
   */
  private List<Attachment> attachments;

  private Context context;

  private Handler handler;

  /**
   * Set through setMessage. It is the source for the lazily collected partList, for local
   * attachment files and for preview icons. When it is null, openAttachment opens through the uri
   * instead of a file.
   */
  private Message mailMessage;

  private Account account;

  /**
   * At most one timer is tracked. startProgressTimer cancels the previous one, and both download
   * callbacks cancel the timer and reset this field to null.
   */
  private Timer progressTimer;

  /**
   * Public and replaceable through setOutAttachments. The delete handlers drop every entry whose
   * getFileId equals the id of the deleted attachment, so duplicate entries are all removed.
   */
  public List<MailAttachmentOutInfo> outAttachments = new ArrayList<>();

  public List<MailAttachmentOutInfo> getOutAttachments() {
    return outAttachments;
  }

  public void setPartList(List<AttachmentHandle> partList) {
    this.partList = partList;
  }

  public Handler getHandler() {
    return this.handler;
  }

  public List<AttachmentHandle> getPartList() {
    return this.partList;
  }

  public List<Attachment> getAttachments() {
    return attachments;
  }

  /**
   * Static accessor that PreviewImageTarget and ThumbnailTarget use to reach the context through
   * ThumbnailLoadTask.getAdapter.
   */
  static Context contextOf(AttachmentListAdapter adapter) {
    return adapter.context;
  }

  /**
   * Stores the caller's list references rather than copies. Removals done by the delete buttons
   * are therefore visible to whoever passed the lists in.
   */
  public AttachmentListAdapter(Context context, Account account, List<Attachment> pendingAttachments, List<Attachment> attachments) {
    this.context = context;
    this.pendingAttachments = pendingAttachments;
    this.account = account;
    this.attachments = attachments;
    inflater = LayoutInflater.from(this.context);
  }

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
    // The id is the position itself, so ids shift after a delete.
    return position;
  }

  /**
   * Checks the declared content type and also a type guessed from the name, so an entry declared
   * as octet-stream but named like a video still counts as media. Not_Download wins over
   * everything else: an undownloaded image gets the file row (1), and only downloaded images and
   * videos get the tile (0).
   */
  @Override
  public int getItemViewType(int position) {
    Attachment attachment = attachments.get(position);
    String contentType = MimeUtils.guessContentType("application/octet-stream", attachment.getName());
    boolean isImage = FileUtils2.isImage(attachment.contentType) || FileUtils2.isVideo(attachment.contentType) || FileUtils2.isImage(contentType) || FileUtils2.isVideo(contentType);
    if (attachment.state == Attachment.LoadingState.Not_Download) {
      return 1;
    } else if (isImage) {
      return 0;
    } else {
      return 1;
    }
  }

    /**
     * Binds one cell. The view type is recomputed here as well as at inflation, and
     * getViewTypeCount returns 2, so a recycled convertView always carries the layout that matches
     * its position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AttachmentListAdapter.ViewHolder viewHolder;
        // A new view gets an empty holder in its tag. The holder's fields are filled below on
        // every bind rather than only here.
        if (convertView == null) {
            viewHolder = new AttachmentListAdapter.ViewHolder();
            final int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case 0:
                    convertView = inflater.inflate(R.layout.mx_mail_message_compose_attachment, null);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.mx_mail_message_compose_file_attachment, null);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttachmentListAdapter.ViewHolder) convertView.getTag();
        }

        // Lazily collects the MIME parts from the message. If this throws, partList stays null,
        // the next getView tries again, and until then downloadAttachment only hides its progress
        // bar.
        if (this.partList == null) {
            try {
                this.partList = MimeUtils.collectAttachmentParts(this.mailMessage);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }

        Attachment attachment = attachments.get(position);
        // Rebinds from the attachment each time, so state changed by a finished download shows up
        // after notifyDataSetChanged or a refresh.
        switch (getItemViewType(position)) {
            case 0:
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.attachment_thumbnail);
                viewHolder.thumbnailNormal = (ImageView) convertView.findViewById(R.id.attachment_thumbnail_normal);
                viewHolder.cameraIcon = (ImageView) convertView.findViewById(R.id.mx_mail_camera);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.attachment_size);
                viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.attachment_delete);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_download);

                View progressbar = convertView.findViewById(R.id.progressBar);

                // The decoded name feeds the content-type guess. The declared type is only refined
                // when it is not null; otherwise contentType stays "" and the item falls through
                // to the generic file icon.
                String name = MimeUtils.decode(attachment.getName());

                String contentType = "";
                if (attachment.contentType != null) {
                    contentType = MimeUtils.guessContentType(attachment.contentType, name);
                }

                String size = formatSize(attachment);

                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                viewHolder.thumbnailNormal.setVisibility(View.GONE);
                // Inline preview sources and videos get the camera overlay, and images load
                // without it. Any other type hides the thumbnail and shows the type icon in
                // thumbnailNormal.
                if (attachment.sourceType == TYPE_INLINE_PREVIEW || attachment.sourceType == TYPE_INLINE_THUMBNAIL) {
                    viewHolder.cameraIcon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(attachment.uri, viewHolder.thumbnail, Constant.IMAGE_OPTIONS_RGB565_ERROR);
                } else {
                    if (FileUtils2.isVideo(contentType)) {
                        viewHolder.cameraIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(attachment.uri, viewHolder.thumbnail, Constant.IMAGE_OPTIONS_RGB565_ERROR);
                    } else if (FileUtils2.isImage(contentType)) {
                        viewHolder.cameraIcon.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(attachment.uri.toString(), viewHolder.thumbnail, Constant.IMAGE_OPTIONS_RGB565_ERROR);
                    } else {
                        name = MimeUtils.decode(attachment.getName());
                        int iconResId = FileUtils2.getFileIconResId(contentType);
                        viewHolder.cameraIcon.setVisibility(View.GONE);
                        viewHolder.thumbnail.setVisibility(View.GONE);
                        viewHolder.thumbnailNormal.setVisibility(View.VISIBLE);
                        viewHolder.thumbnailNormal.setBackgroundResource(iconResId);
                    }
                }
                viewHolder.sizeView.setText(size);

                // Uses the position captured at bind time, so it relies on notifyDataSetChanged
                // rebinding before the next click. If only the add placeholder is left after the
                // removal, the list is cleared entirely. For example, [photo, placeholder] becomes
                // [placeholder] and then [], so getCount returns 0.
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Attachment removedAttachment = attachments.get(position);
                        long fileId = removedAttachment.id;
                        int pendingCount = pendingAttachments.size();
                        for (int i = 0; i < pendingCount; i++) {
                            Attachment pending = pendingAttachments.get(i);
                            if (Objects.equals(pending, removedAttachment)) {
                                String mimeType = attachments.get(position).contentType;
                                pendingAttachments.remove(i);
                                break;
                            }
                        }
                        if (outAttachments != null && !outAttachments.isEmpty()) {
                            // Removes through the iterator so that every matching entry can be
                            // dropped during the walk without a concurrent modification error.
                            for (Iterator<MailAttachmentOutInfo> iterator = outAttachments.iterator(); iterator.hasNext(); ) {
                                long id = iterator.next().getFileId();
                                if (fileId == id) {
                                    iterator.remove();
                                }
                            }
                        }
                        attachments.remove(position);
                        if (attachments.size() == 1 && attachments.get(0).flag == -1) {
                            attachments.clear();
                        }
                        notifyDataSetChanged();
                        MXMail.getInstance().refreshAttachmentView(fileId, false, true, removedAttachment);
                    }
                });

                // The add placeholder hides delete, thumbnail and size. Its clicks go to the
                // tile's thumbnail listener with flag -1.
                if (attachment.flag == -1) {
                    viewHolder.thumbnail.setBackgroundResource(R.drawable.mx_mail_message_compose_add);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.thumbnail.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.GONE);
                }

                // The flag is captured here, so a later change to the attachment's flag has no
                // effect until the next bind.
                viewHolder.thumbnail.setOnClickListener(new AttachmentClickListener(position, viewHolder, attachment.flag));

                progressbar.setVisibility(View.GONE);

                break;
            case 1:
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.attachment_size);
                viewHolder.infoText = (TextView) convertView.findViewById(R.id.attachment_info);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.attachment_icon);
                viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.attachment_delete);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.attachment_size);
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_mx_mail_compose_file_bg);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                View progressbarFile = convertView.findViewById(R.id.progressBar);

                Attachment attachmentFile = attachments.get(position);
                // Writes the guessed type back onto the attachment, so the icon lookup, formatSize
                // and later opens all see the refined type instead of null or octet-stream.
                if (attachmentFile.contentType == null || attachmentFile.contentType.equalsIgnoreCase("application/octet-stream")) {
                    attachmentFile.contentType = MimeUtils.guessContentType("application/octet-stream", attachmentFile.getName());
                }
                int iconResIdFile = FileUtils2.getFileIconResId(attachmentFile.contentType);

                String nameFile = MimeUtils.decode(attachmentFile.getName());
                String sizeFile = formatSize(attachment);

                // The non-placeholder branch sets every visibility and the background explicitly,
                // so a recycled row that last showed the placeholder is fully restored.
                if (attachmentFile.flag == -1) {
                    viewHolder.container.setBackgroundResource((R.drawable.mx_mail_message_compose_add));
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.GONE);
                    viewHolder.infoText.setVisibility(View.GONE);
                } else {
                    viewHolder.container.setBackground(null);
                    viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.mx_mail_mail_attachment_file_bg));
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    viewHolder.infoText.setVisibility(View.VISIBLE);
                    viewHolder.sizeText.setText(sizeFile);
                    // An undownloaded entry shows a download icon tinted with the theme color.
                    // mutate() keeps the tint from spreading to other drawables loaded from the
                    // same resource. A themeColor of -1 leaves the icon untinted.
                    if (attachmentFile.state == Attachment.LoadingState.Not_Download) {
                        Drawable mipmap = ContextCompat.getDrawable(context, R.drawable.mx_mail_message_compose_download);
                        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(context);
                        if (mipmap != null && themeColor != -1) {
                            mipmap.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                        }
                        viewHolder.icon.setImageDrawable(mipmap);
                    } else {
                        viewHolder.icon.setImageResource(iconResIdFile);
                    }
                    viewHolder.infoText.setText(nameFile);
                }

                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the tile handler, this one matches pending entries by id. Only
                        // the first match is removed.
                        long fileId = attachments.get(position).id;
                        for (int i = 0; i < pendingAttachments.size(); i++) {
                            Attachment pending = pendingAttachments.get(i);
                            if (pending.id == fileId) {
                                String mimeType = attachments.get(position).contentType;
                                pendingAttachments.remove(i);
                                break;
                            }
                        }
                        if (outAttachments != null && !outAttachments.isEmpty()) {
                            for (Iterator<MailAttachmentOutInfo> iterator = outAttachments.iterator(); iterator.hasNext(); ) {
                                long id = iterator.next().getFileId();
                                if (fileId == id) {
                                    iterator.remove();
                                }
                            }
                        }
                        attachments.remove(position);
                        if (attachments.size() == 1 && attachments.get(0).flag == -1) {
                            attachments.clear();
                        }
                        notifyDataSetChanged();
                        // Passes the attachment captured at bind time to the refresh.
                        MXMail.getInstance().refreshAttachmentView(fileId, false, true, attachment);
                    }
                });

                viewHolder.container.setOnClickListener(new AttachmentClickListener(position, viewHolder, attachmentFile.flag));

                progressbarFile.setVisibility(View.GONE);

                break;


        }
        return convertView;
    }


  /**
   * Inline sources, videos and images show an empty string when size is 0 or less. Every other
   * file is always formatted. For example, a PDF of size 0 gives formatFileSize(0), while an image
   * of size 0 gives "".
   */
  private String formatSize(Attachment attachment) {
    String size = "";
    if (attachment.sourceType == TYPE_INLINE_PREVIEW || attachment.sourceType == TYPE_INLINE_THUMBNAIL) {
      if (attachment.size > 0) {
        size = FileUtils2.formatFileSize(attachment.size);
      } else {
        size = "";
      }
    } else {


      if (FileUtils2.isVideo(attachment.contentType)) {
        if (attachment.size > 0) {
          size = FileUtils2.formatFileSize(attachment.size);
        } else {
          size = "";
        }
      } else {
        if (FileUtils2.isImage(attachment.contentType)) {
          if (attachment.size > 0) {
            size = FileUtils2.formatFileSize(attachment.size);
          } else {
            size = "";
          }
        } else {
          size = FileUtils2.formatFileSize(attachment.size);
        }
      }
    }
    return size;
  }

  @Override
  public int getViewTypeCount() {
    // Two layouts, matching the 0 and 1 returned by getItemViewType.
    return 2;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public void setMessage(Message message) {
    this.mailMessage = message;
  }

  /**
   * Holds the bind-time position, holder and flag for one tile thumbnail or one file-row
   * container.
   */
  class AttachmentClickListener implements View.OnClickListener {

    private int position;

    private int attachmentFlag;

    private AttachmentListAdapter.ViewHolder holder;

    public AttachmentClickListener(int position, AttachmentListAdapter.ViewHolder viewHolder, int attachmentFlag) {
      this.position = position;
      this.attachmentFlag = attachmentFlag;
      this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
      Attachment attachment = attachments.get(position);
      // The placeholder branch casts the context, so an add tap requires the adapter to be hosted
      // by MessageCompose.
      if (attachmentFlag == -1) {
        ((MessageCompose) context).pickAttachment();
      } else {
        if (attachment.state == Attachment.LoadingState.Not_Download) {
          //未下载，需要网络下载
          handleAttachmentClick(attachment, holder);
        } else {
          openAttachment(position);
        }
      }
    }
  }

  /**
   * Returns early when the attachment has no uri. Stored attachments (id other than -1) switch to
   * the account's provider uri, but the content type is still resolved against the original uri.
   * When a message is set, the local file from getAttachFile is shown, with its type re-resolved
   * from the file name. Without a message the provider or original uri is shown instead. Any
   * exception is logged and nothing opens.
   */
  private void openAttachment(int position) {
    Attachment attachment = attachments.get(position);
    Uri uri = attachment.uri;
    if (uri == null) {
      return;
    }
    try {
      if (attachment.id != -1) {
        uri = AttachmentProvider.getAttachmentUri(account, attachment.id);
      }
      String decodedName = MimeUtils.decodeFileName(attachment.getName());
      attachment.contentType = MimeUtils.resolveContentType(context, attachment.uri, attachment.contentType, decodedName);
      if (uri == null) {
        return;
      }
      if (mailMessage != null) {
        File f = MXMail.getAttachFile(mailMessage, decodedName);
        if (f != null) {
          String cType = "";
          if (!TextUtils.isEmpty(f.getName())) {
            cType = MimeUtils.baseContentType(attachment.contentType);
            cType = MimeUtils.resolveContentType(context, null, cType, f.getName());
          } else {
            cType = MimeUtils.guessContentType(attachment.contentType, decodedName);
          }

          new FileViewTool(context).showMailAttachmentFile(f, cType, context);
        }
      } else {
        new FileViewTool(context).showMailAttachment(uri, attachment, context);
      }
    } catch (Exception e) {
      MXLog.e("mx_app_warning", e);
    }
  }

  /**
   * Reads only the DATA column of the first row and returns it, or null when there are no rows or
   * no cursor. The cursor is closed in finally even on the early return. getColumnIndexOrThrow
   * throws when the provider lacks the column.
   */
  private String queryDataPath(Context context, Uri uri, String pathCol, String[] path) {
    String[] column = {MediaStore.Images.Media.DATA};
    Cursor cursor = null;
    String result = null;
    try {
      cursor = context.getContentResolver().query(uri, column, pathCol, path, null);
      if (cursor != null && cursor.moveToFirst()) {
        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        result = cursor.getString(index);
        return result;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }


  /**
   * Builds a FilePO from the chat message's url, name and size and hands it to DownloadManager.
   * When the download completes, the attachment is re-pointed to the downloaded file and the view
   * is refreshed. start and error leave the attachment unchanged.
   */
  private void downloadVideoPreview(final Context context, final Attachment attachment, ConversationMessage m) {

    final DownloadManager downloadManager = DownloadManager.getInstance(context);
    final FilePO filePO = new FilePO();
    filePO.setDownload_url(m.getDownload_url());
    filePO.setName(m.getName());
    filePO.setSize(m.getSize());

    filePO.setListener(new DownloadListener2() {
      @Override
      public void start() {
      }

      @Override
      public void progress(long currentSize, long contentSize) {
        StringUtils.div(currentSize, contentSize, 2);

      }

      @Override
      public void completed() {

        // Assumes the file was saved in the download directory under the message name. This is the
        // same directory that is passed to downloadFileWithConfirm below.
        final String filePath = StoragePaths.getDownloadDir() + File.separator + filePO.getName();
        attachment.state = Attachment.LoadingState.URI_ONLY;
        Uri att_uri = null;
        if (att_uri == null) {
          try {
            // If the FileProvider rejects the path, the failure is only logged and the
            // attachment's uri becomes null.
            att_uri = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(filePath));
          } catch (Exception e) {
            MXLog.log("mxmail", "find file path exception!!");
          }
        }
        attachment.uri = att_uri;
        attachment.fileName = m.getName();
        attachment.contentType = MimeUtils.resolveContentType(context, attachment.uri, attachment.contentType, attachment.getName());
        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] reset attachment contentType {} ", attachment.contentType);
        attachment.size = m.getSize();
        MXMail.getInstance().refreshAttachmentView(attachment.id, true, false, attachment);
      }

      @Override
      public void error(String error) {
      }
    });
    // Both confirm callbacks are empty, so everything that follows the download happens in the
    // listener set on filePO above.
    downloadManager.downloadFileWithConfirm(context, filePO, StoragePaths.getDownloadDir() + File.separator, false, new DownloadManager.ConfirmCallback() {
      @Override
      public void positive() {
      }

      @Override
      public void cancel() {
      }
    });
  }
  /**
   * Does nothing without a current user. With downloads enabled, a messageId means a chat record
   * exists: images go to the image preview, videos are downloaded and opened as a media message at
   * once, and other types wait for storage permission. Without a messageId the MIME part is
   * downloaded. With downloads disabled, webUri opens in a web page, and a relative url such as
   * "/f/1" gets the configured server host prepended.
   */
  private void handleAttachmentClick(final Attachment attachment, final ViewHolder holder) {
    final MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
    if (currentUser == null) {
      return;
    }
    final int userId = currentUser.getId();
    final String messageID = attachment.messageId;
    if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
      holder.progressBar.setVisibility(View.VISIBLE);
      // holder.container and progressBar come from the file-row layout. This path is reached only
      // for Not_Download entries, which getItemViewType always puts in that layout.
      holder.container.setBackground(context.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));
      if (!TextUtils.isEmpty(messageID)) {
        //存在本地数据库，说明存在，有可能附件没下载完毕
        final ConversationMessage m = ChatDatabase.getInstance(context).getLatestMessage(attachment.messageId, userId);


        if ("image".equals(m.getMessage_type())) {
          loadImagePreview(context, attachment, m);
        } else if ("video".equals(m.getMessage_type())) {
          downloadVideoPreview(context, attachment, m);
          Conversation conversation = ChatDatabase.getInstance(context).queryConversation(m.getConversation_id());
          ChatMessageUtils.openMediaMessageWithId(context, conversation, m);
        } else {
          requestStoragePermission(context, attachment, m, holder.progressBar);
        }
      } else {
        //数据库不存在 网络下载
        downloadAttachment(attachment, holder);
      }

    } else {
      Uri uri = attachment.webUri;
      if (uri == null) {
        return;
      }
      String url = uri.toString();

      if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
        url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
      }
      MXWebActivity.loadUrl(context, url);
    }
  }

  /**
   * The progress maximum is the message size cast to int. onComplete hides the bar on the main
   * looper, re-points the attachment to the downloaded file, refreshes and opens it. The
   * attachment update itself runs on whatever thread the downloader calls back on. onError only
   * hides the bar.
   */
  private void downloadAndPreview(final Context context, final Attachment attachment, final ProgressBar progressbar, final ConversationMessage m) {
    progressbar.setMax((int) m.getSize());
    ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
    final ChatFileWrap fileWrap = chatDatabase.getChatFileWrap(m);
    fileWrap.setMessage(m);
    WBSysUtils.downloadConversationFile(context, fileWrap, true, true, 0, 0, new FileDownloader3.DownloadListener() {
      @Override
      public void onProgress(final long current, final long length) {
        progressbar.setProgress((int) (current / length));
      }

      @Override
      public void onDuplicate(FilePO file, final File cacheFile) {
      }

      @Override
      public void onComplete(final File file) {

        new Handler(AttachmentListAdapter.this.context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            progressbar.setVisibility(View.GONE);
          }
        });


        attachment.state = Attachment.LoadingState.URI_ONLY;
        Uri att_uri = null;
        if (att_uri == null) {
          try {
            // A failed lookup is logged, and the attachment keeps a null uri while still being
            // marked URI_ONLY.
            att_uri = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(file.getAbsolutePath()));
          } catch (Exception e) {
            MXLog.log("mxmail", "find file path exception!!");
          }
        }
        attachment.uri = att_uri;
        attachment.fileName = file.getName();
        attachment.contentType = MimeUtils.resolveContentType(context, attachment.uri, attachment.contentType, attachment.getName());
        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] reset attachment contentType {} ", attachment.contentType);
        attachment.size = file.length();
        MXMail.getInstance().refreshAttachmentView(attachment.id, true, false, attachment);
        new FileViewTool(AttachmentListAdapter.this.context).showConversationFile(file.getAbsolutePath(), m, AttachmentListAdapter.this.context);
      }

      @Override
      public void onError(String msg) {

        new Handler(AttachmentListAdapter.this.context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            progressbar.setVisibility(View.GONE);
          }
        });
      }
    });
  }

  public void setOutAttachments(List<MailAttachmentOutInfo> outAttachments) {
    this.outAttachments = outAttachments;
  }

  /**
   * A null permission means none is needed, and the download starts at once. Otherwise the context
   * must be an Activity for the request. A denial does nothing, and a rationale case shows the
   * dialog without downloading.
   */
  private void requestStoragePermission(final Context context, final Attachment attachment, final ConversationMessage message, final ProgressBar progressbar) {
    //检测权限
    String permission = PermissionRequest.getWriteExternalStoragePermission();
    if (permission == null) {
      downloadAndPreview(context, attachment, progressbar, message);
    } else {
      PermissionRequest permissionRequest = new PermissionRequest((Activity) context);
      permissionRequest.requestPermissions(new String[]{permission}, new PermissionListener() {
        @Override
        public void onGranted() {
          downloadAndPreview(context, attachment, progressbar, message);
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
        }

        @Override
        public void onShouldShowRationale(List<String> deniedPermissions) {
          String showMsg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
          PermissionRequest.showDialog(context, showMsg);
        }
      });
    }
  }

  /**
   * Chooses the URLs. With no preview url, the thumbnail serves as both normal and original.
   * Otherwise normal is the preview, and original is the download url, or the preview again when
   * the download url is empty. Local files then override: an existing local thumbnail becomes
   * thumbnail and normal, and an existing local original becomes original and normal. Because that
   * check runs last, the original wins for normal. The work goes to the single-thread pool, which
   * keeps the tasks in order.
   */
  private void loadImagePreview(final Context context, final Attachment attachment, ConversationMessage m) {
    final ImageUrl imageUrl = new ImageUrl();
    String open_preview_url = m.getOpen_preview_url();
    String thumbnail_url = m.getThumbnail_url();
    String download_url = m.getDownload_url();
    imageUrl.setOriginal_image(m.isOriginal_image());
    imageUrl.setThumbnailUrl(thumbnail_url);
    imageUrl.setMessage_id(m.getMessage_id());
    imageUrl.setMxFileId(m.getFile_id());
    if (open_preview_url == null || "".equals(open_preview_url)) {
      imageUrl.setNormalUrl(thumbnail_url);
      imageUrl.setOrignalUrl(thumbnail_url);
    } else {
      imageUrl.setNormalUrl(open_preview_url);
      if (download_url == null || "".equals(download_url)) {
        imageUrl.setOrignalUrl(open_preview_url);
      } else {
        imageUrl.setOrignalUrl(download_url);
      }
    }

    if (FileUtils2.fileExists(m.getLocalThumbnail())) {
      imageUrl.setThumbnailUrl(m.getLocalThumbnail());
      imageUrl.setNormalUrl(m.getLocalThumbnail());
    }

    if (FileUtils2.fileExists(m.getLocalOriginal())) {
      imageUrl.setOrignalUrl(m.getLocalOriginal());
      imageUrl.setNormalUrl(m.getLocalOriginal());
    }

    ThreadPoolManager.getGlobalSingleThreadPool().execute(new ThumbnailLoadTask(attachment, imageUrl, m));
  }

  /**
   * Resolves a file path from the uri and asks for a video thumbnail. If that fails, it copies the
   * stream to a temp file and tries again, and last of all it uses MXMail's preview icon for
   * stored attachments. The work runs on the io scheduler, and the bitmap is set on the main
   * thread.
   */
  @SuppressLint("CheckResult")
  private void loadThumbnail(final Attachment attachment, final ImageView imageView) {

    final Uri uri = attachment.uri;
    if (uri == null) {
      return;
    }

    Observable.<Bitmap>create(emitter -> {

        Bitmap bitmap = null;
        String pathResult = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
          // ExternalStorageProvider
          if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // For example, the document id "primary:DCIM/a.mp4" splits into "primary" and
            // "DCIM/a.mp4", giving the SD card folder plus "/DCIM/a.mp4". Volumes other than
            // primary leave the path null.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
              pathResult = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
            }

          } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            final String id = DocumentsContract.getDocumentId(uri);
            // The download document id is parsed as a row id and appended to the public downloads
            // uri.
            final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            pathResult = queryDataPath(context, contentUri, null, null);
          } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // For a media document such as "video:42", only the part after the colon is used, as
            // the _id selection argument against the external video table.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{split[1]};

            pathResult = queryDataPath(context, contentUri, selection, selectionArgs);
          }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
          pathResult = queryDataPath(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
          pathResult = uri.getPath();
        }
        if (pathResult != null && !"".equals(pathResult)) {
          bitmap = ThumbnailUtils.createVideoThumbnail(pathResult, MediaStore.Images.Thumbnails.MINI_KIND);
        }

        if (bitmap == null) {
          ContentResolver contentResolver = context.getContentResolver();
          try {
            InputStream is = contentResolver.openInputStream(attachment.uri);
            // The file name comes from the current time in milliseconds, so each fallback writes a
            // new temp file.
            String imageName = System.currentTimeMillis() + ".jpg";
            File destinationFile = new File(StoragePaths.getTempDir(), imageName);

            FileOutputStream fos = new FileOutputStream(destinationFile);
            try {
              IOUtils.copy(is, fos);
              fos.flush();
            } finally {
              fos.close();
            }

            bitmap = ThumbnailUtils.createVideoThumbnail(destinationFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // This last fallback applies only to stored attachments, which have an id other than -1.
        if (bitmap == null && attachment.id != -1) {
          Bitmap icon = MXMail.getPreviewIcon(attachment, mailMessage);
          bitmap = icon;
        }
        // Only a non-null bitmap is emitted. When there is none, the stream completes without
        // calling the consumer.
        if (bitmap != null) {
          emitter.onNext(bitmap);
        }
        emitter.onComplete();
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ValueConsumer<Bitmap>() {
      @Override
      public void accept(Bitmap bitmap) throws Exception {
        if (bitmap == null) {
          imageView.setImageResource(R.drawable.mx_file_attach_90x90);
        } else {
          imageView.setImageBitmap(bitmap);

        }
      }
    });

  }

  /**
   * Finds the first part whose attachment id matches and sizes the progress bar from it. The
   * progress timer starts only when a part was found. The list passed to downloadAttachments holds
   * at most that one part.
   */
  private void downloadAttachment(final Attachment attachment, final ViewHolder holder) {
    if (partList == null) {
      holder.progressBar.setVisibility(View.GONE);
      return;
    }
    final List<LocalStore.LocalAttachmentBodyPart> attachmentList = new ArrayList<>();
    for (AttachmentHandle attachmentHandle : partList) {
      LocalStore.LocalAttachmentBodyPart part = (LocalStore.LocalAttachmentBodyPart) attachmentHandle;
      if (part.getAttachmentId() == attachment.id) {
        attachmentList.add(part);
        AttachmentDownloader downloader = AttachmentDownloader.getInstance(context);
        int attachmentSize = downloader.getAttachmentSize(part);
        holder.progressBar.setMax(attachmentSize);
        break;
      }
    }
    if (!attachmentList.isEmpty()) {
      startProgressTimer(holder, attachmentList.get(0));
      MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] click attachment contentType {} ", attachmentList.get(0).getContentType());
    }
    AttachmentDownloader.getInstance(context).downloadAttachments(mailMessage, account, true, attachmentList, new MXCommonCallBack() {
      @Override
      public void onSuccess(Object response) {
        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] download attachment succeed");
        // Only the part that was downloaded for this attachment is taken out.
        Iterator<AttachmentHandle> iterator = partList.iterator();
        while (iterator.hasNext()) {
          AttachmentHandle handle = iterator.next();
          if (attachmentList.contains(handle)) {
            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] remove temp of partLists {} ", attachment.contentType);
            iterator.remove();
          }
        }
        //撤销progressbar
        new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            holder.progressBar.setVisibility(View.GONE);
          }
        });
        if (progressTimer != null) {
          progressTimer.cancel();
          progressTimer = null;
        }

        //附件状态重设  Uri  contentType
        attachment.state = Attachment.LoadingState.URI_ONLY;
        // An attachment with id -1 keeps its existing uri, and a stored one switches to the
        // account's provider uri.
        Uri att_uri = attachment.id == -1 ? attachment.uri : AttachmentProvider.getAttachmentUri(account, attachment.id);
        attachment.uri = att_uri;
        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] download attachment {} ", attachment.toString());
        attachment.contentType = MimeUtils.resolveContentType(context, attachment.uri, attachment.contentType, attachment.getName());
        MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] reset attachment contentType {} ", attachment.contentType);

        //在界面中增加预览
        MXMail.getInstance().refreshAttachmentView(attachment.id, true, false, attachment);

        // Prefers the local file from the message and falls back to the uri. Nothing opens when
        // the uri is null.
        if (att_uri != null) {
          File f = MXMail.getAttachFile(mailMessage, attachment.getName());
          if (f != null) {
            String cType = "";
            if (!TextUtils.isEmpty(f.getName())) {
              cType = MimeUtils.baseContentType(attachment.contentType);
              cType = MimeUtils.resolveContentType(context, null, cType, f.getName());
            } else {
              cType = MimeUtils.guessContentType(attachment.contentType, attachment.getName());
            }

            new FileViewTool(context).showMailAttachmentFile(f, cType, context);
          } else {
            new FileViewTool(context).showMailAttachment(att_uri, attachment, context);
          }
        }
      }

      // The attachment state is left unchanged, so it stays Not_Download and a later tap retries
      // the download.
      @Override
      public void mxError(Object error) {
        new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            holder.progressBar.setVisibility(View.GONE);
          }
        });
        if (progressTimer != null) {
          progressTimer.cancel();
          progressTimer = null;
        }
      }

    });
  }

  /**
   * Union of the views in both layouts. Only the fields for the bound layout are set, and the
   * others keep whatever they held before.
   */
  static class ViewHolder {

    public ImageView thumbnail;

    public ImageView thumbnailNormal;

    public ImageView cameraIcon;

    public TextView sizeView;

    public ImageButton deleteButton;

    public ImageView icon;

    public TextView sizeText;

    public TextView infoText;

    public ProgressBar progressBar;

    public RelativeLayout container;
  }

  /**
   * Polls every 60 ms, starting at once on the Timer's own thread. It copies MimeUtils.getProgress
   * into the bar only while that value is below the part size, so the bar stops just short of full
   * until the success callback hides it.
   */
  public void startProgressTimer(final ViewHolder holder, final LocalStore.LocalAttachmentBodyPart part) {

    if (progressTimer != null) {
      progressTimer.cancel();
    }
    progressTimer = new Timer();

    progressTimer.scheduleAtFixedRate(new TimerTask() {

      @Override
      public void run() {
        if (MimeUtils.getProgress() < AttachmentDownloader.getInstance(context).getAttachmentSize(part)) {
          holder.progressBar.setProgress(MimeUtils.getProgress());
        }
      }
    }, 0, 60);

  }

  /**
   * Runs on the single-thread pool. It resolves the image URLs there and then starts both Glide
   * loads on the main looper, since Glide.with(context) is called from that posted runnable.
   */
  class ThumbnailLoadTask implements Runnable {

    private Attachment attachment;

    private ImageUrl imageUrl;

    private ConversationMessage conversationMessage;

    public ThumbnailLoadTask(Attachment attachment, ImageUrl imageUrl, ConversationMessage message) {
      this.attachment = attachment;
      this.imageUrl = imageUrl;
      this.conversationMessage = message;
    }

    /**
     * Package-level accessors that PreviewImageTarget and ThumbnailTarget use to reach the
     * adapter, the attachment and the chat message.
     */
    AttachmentListAdapter getAdapter() {
      return AttachmentListAdapter.this;
    }

    Attachment getAttachment() {
      return attachment;
    }

    ConversationMessage getConversationMessage() {
      return conversationMessage;
    }

    @Override
    public void run() {

      final String thumbnailUrl = MXUrlUtils.resolveUrl(imageUrl.getThumbnailUrl());
      final String normalUrl = MXUrlUtils.resolveUrl(imageUrl.getNormalUrl());
      final String originUrl = MXUrlUtils.resolveUrl(imageUrl.getOrignalUrl());

      final Handler mainHandler = new Handler(context.getMainLooper());
      mainHandler.post(new Runnable() {
        @Override
        public void run() {

          loadGlideImages(thumbnailUrl, normalUrl);


        }
      });

    }

    /**
     * Both targets receive the normal URL. The thumbnail goes to ThumbnailTarget, and the normal
     * image goes to PreviewImageTarget, which opens the detail screen once that image is ready.
     */
    private void loadGlideImages(final String thumbnailUrl, final String normalUrl) {

      Glide.with(context).load(ImageLoader.checkModel(thumbnailUrl)).apply(imageOptions).listener(new LoggerRequestListener<Drawable>("ThumbnailImage")).into(new ThumbnailTarget(this, normalUrl));
      Glide.with(context).asDrawable().listener(new LoggerRequestListener<Drawable>("NormalImage")).apply(imageOptions).load(ImageLoader.checkModel(normalUrl)).into(new PreviewImageTarget(this, normalUrl));

    }

  }

  /**
   * Returns null when no message is set. Otherwise it builds the path from the message's
   * attachment directory and the attachment name, and returns whatever createVideoThumbnail gives
   * for that path, which may be null.
   */
  private Bitmap createLocalThumbnail(Attachment attachment) {
    if (mailMessage == null) {
      return null;
    }
    Bitmap bitmap = null;
    File f = new File(MXMail.getAttachFilePath(mailMessage));
    String path = new File(f, attachment.getName()).getAbsolutePath();
    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    return bitmap;
  }

}
