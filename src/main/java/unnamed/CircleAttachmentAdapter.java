/*
 * Fills a grid of attachment tiles for one circle message or reply. Each tile shows a rounded,
 * cached Glide thumbnail, with a play badge for audio and video, a file name for other files, and
 * a fixed transparent image for the placeholder type. A tap is routed by file type: images open a
 * swipeable viewer over every image in the list, videos open a preview screen, placeholders may
 * open the reply screen, and other files go to the listener, a web page, a download or a refusal
 * toast. A long press on a reply offers deletion to its own sender and opens a reply for anyone
 * else. The owner sets the parent message, reply, reply name and listener before taps that use
 * them; setAttachments does not refresh the view itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CircleAttachmentAdapter extends BaseAdapter {

    /**
     * Single-slot menu shared by every long press; slot 0 is overwritten with the delete label
     * just before each dialog is built.
     */
    private final CharSequence[] menuItems = {""};
    /**
     * Read once at construction and compared with the reply's sender id to choose between deleting
     * and replying.
     */
    private final int currentUserId;
    private Context context;
    private MessagePO parentMessage;
    /**
     * Backing list owned by the adapter; setAttachments copies into it, so the object returned by
     * getAttachments stays the same across updates.
     */
    private List<WBNormalMessageAttachmentPO> attachments;
    private MessageActionListener listener;
    /**
     * Reply these attachments belong to; while null, a long press is not consumed and a
     * placeholder tap does nothing.
     */
    private MessagePO replyMessage;
    private String replyToName;//被回复者的名称
    /**
     * One options object shared by every Glide request in loadThumbnail, fallbacks included, so
     * all loads use the same cache, decode and corner settings.
     */
    private RequestOptions requestOptions;

    public CircleAttachmentAdapter(Context context) {
        this.context = context;
        attachments = new ArrayList<>();
        this.requestOptions = new RequestOptions();

        // Memory cache stays on, the disk cache keeps the fetched source data, RGB_565 uses two
        // bytes per pixel instead of four, the default attach icon covers both loading and
        // failure, and corners are rounded by 2dp converted to pixels.
        this.requestOptions
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(R.drawable.mx_default_icon_attach)
                .error(R.drawable.mx_default_icon_attach)
                .transform(new RoundedCornersTransformation(WindowUtils.dip2px(context, 2), 0));

        // The chain is dereferenced without null checks, so a current user with an identity must
        // exist when the adapter is created.
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Fills imageUrls and imageAttachments with one index-aligned entry per image and returns the
     * index of the entry whose preview URL equals targetImageUrl. Example: images A, B, C with B
     * as target return 1. No match returns 0, so the viewer opens on the first image; with
     * duplicate preview URLs the last match wins because the loop does not stop. Null or empty
     * input returns 0 and leaves both output lists untouched.
     */
    private int collectImageUrls(final List<WBNormalMessageAttachmentPO> attachments,
                                 final String targetImageUrl, final ArrayList<ImageUrl> imageUrls,
                                 final ArrayList<WBNormalMessageAttachmentPO> imageAttachments) {
        if (attachments == null || attachments.isEmpty())
            return 0;
        int nPos = 0;
        for (int i = 0; i < attachments.size(); i++) {
            final WBNormalMessageAttachmentPO attachment = attachments.get(i);
            // The returned index counts positions in the input list, so it only matches positions
            // in imageUrls when the input holds images only, as filterImages guarantees.
            if (attachment.getFileType() == FileType.IMAGE) {
                final ImageUrl url = new ImageUrl();
                final String normalUrl = attachment.getOpen_preview_url();
                final String thumbnailUrl = attachment.getThumbnail_url();
                final String originalUrl = attachment.getDownload_url();
                url.setThumbnailUrl(thumbnailUrl);
                url.setOriginal_image(attachment.isOriginal_image());

                // With a preview URL, the normal image is the preview and the original is the
                // download URL, or the preview again if there is none; without one, both fall back
                // to the thumbnail. Only images with a preview URL can be matched as the target.
                if (normalUrl != null && !"".equals(normalUrl)) {
                    url.setNormalUrl(normalUrl);
                    if (normalUrl.equals(targetImageUrl)) {
                        nPos = i;
                    }
                    if (originalUrl != null && !"".equals(originalUrl)) {
                        url.setOrignalUrl(originalUrl);
                    } else {
                        url.setOrignalUrl(normalUrl);
                    }
                } else {
                    url.setNormalUrl(thumbnailUrl);
                    url.setOrignalUrl(thumbnailUrl);
                }
                imageUrls.add(url);
                imageAttachments.add(attachment);
            }
        }
        return nPos;
    }

    /**
     * Keeps image attachments in their original order so positions sent to the viewer count images
     * only.
     */
    private List<WBNormalMessageAttachmentPO> filterImages(final List<WBNormalMessageAttachmentPO> allAttachments) {
        List<WBNormalMessageAttachmentPO> imageAttachments = new ArrayList<>();
        for (WBNormalMessageAttachmentPO attachment : allAttachments) {
            if (attachment.getFileType() == FileType.IMAGE) {
                imageAttachments.add(attachment);
            }
        }
        return imageAttachments;
    }

    /**
     * Loads the thumbnail URL first; if that fails for an image, the preview URL is tried, and if
     * that also fails for an image flagged as original, the download URL is tried last.
     */
    private void loadThumbnail(Context context, final ImageView iv, final WBNormalMessageAttachmentPO attachment) {
        final String viewUrl;
        final String originalUrl;
        final String normalUrl;

        // getView has already set a static drawable and cleared any pending request for
        // placeholders, so nothing is loaded here.
        if (attachment.getFileType() == FileType.PLACEHOLDER) {
            return;
        }

        viewUrl = MXUrlUtils.resolveUrl(attachment.getThumbnail_url());
        normalUrl = MXUrlUtils.resolveUrl(attachment.getOpen_preview_url());
        originalUrl = MXUrlUtils.resolveUrl(attachment.getDownload_url());


        Object checkedNormalUrl = ImageLoader.checkModel(normalUrl);
        // Built for every type, but only attached as the error fallback for images; for other
        // types this request never starts.
        final RequestBuilder<Drawable> normalErrorRequestBuilder = Glide.with(context)
                .load(checkedNormalUrl).apply(requestOptions)
                .listener(new LoggerRequestListener<Drawable>("CirclePreview", true) {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // The last fallback is posted to the main looper so that into() is called
                        // on the UI thread, as Glide requires.
                        if (attachment.getFileType() == FileType.IMAGE && attachment.isOriginal_image()) {
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Object checkedOriginalUrl = ImageLoader.checkModel(originalUrl);
                                    Glide.with(context).load(checkedOriginalUrl).apply(requestOptions)
                                            .listener(new LoggerRequestListener("CircleSource"))
                                            .into(iv);
                                }
                            });
                        }
                        return super.onLoadFailed(e, model, target, isFirstResource);
                    }
                })
                .thumbnail(0.4f);

        Object checkedViewUrl = ImageLoader.checkModel(viewUrl);
        RequestBuilder<Drawable> iconRequestBuilder = Glide.with(context).asDrawable().load(checkedViewUrl)
                .listener(new LoggerRequestListener("CircleThumbnail", true))
                .apply(requestOptions);

        // Audio, video and other files have no fallback, so a failed thumbnail leaves the error
        // icon from requestOptions.
        if (attachment.getFileType() == FileType.IMAGE) {
            iconRequestBuilder = iconRequestBuilder.error(normalErrorRequestBuilder);
        }
        // Starting a request into a recycled view replaces any earlier request for it, so a reused
        // tile does not show the previous row's image.
        iconRequestBuilder.into(iv);
    }

    /**
     * Opens the reply screen for the current reply, but only when the reply exists and was sent by
     * someone else. parentMessage must already be set because its group is read unguarded, and
     * without a custom circle activity the adapter's context must be an Activity. Request code 2
     * tags the result for the receiving activity.
     */
    private void startReplyActivity() {
        if (replyMessage == null || replyMessage.getMessageItemPO() == null) {
            return;
        }
        int userId = replyMessage.getMessageItemPO().getSender_id();

        if (userId == currentUserId) {
            return;
        }

        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra("reply_to_user", String.valueOf(userId));
        intent.putExtra("replied_to_id", String.valueOf(replyMessage.getMessageItemPO().getId()));
        intent.putExtra("send_group_key", parentMessage.getGroupPO());
        intent.putExtra("reply_to_name", replyToName);
        // A custom activity registered with the circle manager takes precedence over the adapter's
        // own context.
        Activity act = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
        if (act != null) {
            // UI组件定制化集成第三方控制页面
            act.startActivityForResult(intent, 2);
        } else {
            ((Activity) context).startActivityForResult(intent, 2);
        }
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
        // Ids are list positions, so they do not stay tied to an attachment after setAttachments.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleAttachmentAdapter.ViewHolder holder = null;
        // Inflates and looks up views only for a new tile; recycled tiles get their holder from
        // the tag.
        if (convertView == null) {
            holder = new CircleAttachmentAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent ignores the root layout params from the XML.
            convertView = inflater.inflate(R.layout.mx_grid_attach_icon, null);
            holder.attachIcon = (ImageView) convertView.findViewById(R.id.attach_icon);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.mx_attach_file_name);
            // Saved so the FIT_XY set for placeholders can be undone when the view is reused for
            // another type.
            holder.defaultScaleType = holder.attachIcon.getScaleType();
            convertView.setTag(holder);
        } else {
            holder = (CircleAttachmentAdapter.ViewHolder) convertView.getTag();
        }

        final WBNormalMessageAttachmentPO attachment = this.attachments.get(position);
        FileType fileType = attachment.getFileType();
        // Reset before the switch on every bind because a recycled tile may still carry a
        // placeholder's scale type.
        holder.attachIcon.setScaleType(holder.defaultScaleType);
        switch (fileType) {
            case IMAGE:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.GONE);
                break;
            case AUDIO:
            case VIDEO:
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.fileNameView.setVisibility(View.GONE);
                break;
            case PLACEHOLDER:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.GONE);
                holder.attachIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                // Cancels any request still bound to this view so a late thumbnail cannot replace
                // the placeholder image.
                Glide.with(context).clear(holder.attachIcon);
                holder.attachIcon.setImageResource(R.drawable.mx_icon_transparen_placeholder);
                break;

            // Types other than image, audio, video and placeholder show their file name over the
            // icon.
            default:
                holder.playIcon.setVisibility(View.GONE);
                holder.fileNameView.setVisibility(View.VISIBLE);
                holder.fileNameView.setText(attachment.getName());
                break;
        }
        // Called for every type; it returns at once for placeholders.
        loadThumbnail(context, holder.attachIcon, attachment);

        // Listeners are set on every bind because they capture this row's attachment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachment.getFileType() == FileType.IMAGE) {
                    final ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                    final ArrayList<WBNormalMessageAttachmentPO> imageAttachments = new ArrayList<>();
                    // The position is found in the images-only list that the viewer receives.
                    // Example: doc, A, B with B tapped gives list A, B and position 1.
                    final int imagePos = collectImageUrls(filterImages(attachments),
                            attachment.getOpen_preview_url(), imageUrls, imageAttachments);
                    Intent intent = new Intent(context, ImageDetailsActivity.class);
                    intent.putExtra("image_position", imagePos);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_file_id", attachment.getId());
                    intent.putExtra("image_file_attachement", imageAttachments);
                    intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                    context.startActivity(intent);
                } else if (attachment.getFileType() == FileType.VIDEO) {
                    Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
                    String fileName = attachment.getName();
                    // The file name passed on is the id plus the extension, e.g. id 42 and
                    // "clip.mp4" give "42.mp4"; a name without a dot gives the id alone.
                    String suffix = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
                    intent.putExtra("fileId", attachment.getId());
                    intent.putExtra("fileName", attachment.getId() + suffix);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("is_need_update", false);
                    intent.putExtra("video_donwload_url", attachment.getDownload_url());
                    intent.putExtra("video_length", (double) attachment.getSize());
                    context.startActivity(intent);
                } else if (attachment.getFileType() == FileType.PLACEHOLDER) {
                    // Does nothing unless a reply by another user is set.
                    CircleAttachmentAdapter.this.startReplyActivity();
                } else {
                    // Four cases come from two flags, download enabled and a non-empty OWA URL.
                    // When the save-to-cloud-disk option is shown, all four go to the listener
                    // with action 5 and case codes 1, 2, 3 or 7. Otherwise: both flags give action
                    // 6 with code 1, an OWA URL alone opens it in a web page, download alone
                    // starts a direct download, and neither shows a forbidden toast.
                    boolean enabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    if (enabled && !TextUtils.isEmpty(attachment.getOwa_url())) {
                        if(WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
                            listener.onMessageAttachClick(attachment, 5, 1);
                        }else{
                            listener.onMessageAttachClick(attachment, 6, 1);
                        }
                    } else if (!TextUtils.isEmpty(attachment.getOwa_url())) {
                        if(WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
                            listener.onMessageAttachClick(attachment, 5, 2);
                        }else{
                            String owaUrl = attachment.getOwa_url();
                            // A URL not starting with "http" (this also covers "https") is treated
                            // as relative and prefixed with the server host, e.g. "/view/1"
                            // becomes the host followed by "/view/1".
                            if (!TextUtils.isEmpty(owaUrl) && !owaUrl.startsWith("http")) {
                                String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                                owaUrl = serverHost + owaUrl;
                            }
                            MXWebActivity.loadUrl(context, owaUrl);
                        }

                    } else if (enabled) {
                        if(WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
                            listener.onMessageAttachClick(attachment, 5, 3);
                        }else{
                            WBSysUtils.downloadAttachment(context, attachment, true);
                        }

                    } else {
                        if(WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
                            listener.onMessageAttachClick(attachment, 5, 7);
                        }else{
                            WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                        }

                    }
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when no reply is set.
                if (replyMessage == null) {
                    return false;
                }
                int userId = replyMessage.getMessageItemPO().getSender_id();

                if (userId == currentUserId) {
                    //当前用户的回复，可以删除
                    menuItems[0] = context.getResources().getString(R.string.mx_work_circle_delete_message_reply);
                    MXDialog.Builder dialog = new MXDialog.Builder(context);
                    dialog.setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The menu has a single item, so only index 0 leads to removal.
                            if (which == 0) {
                                listener.messageReplyRemoved(parentMessage, replyMessage);
                            }
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();

                } else {
                    //其他用户的回复，跳转去回复
                    CircleAttachmentAdapter.this.startReplyActivity();
                }
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
        return convertView;
    }

    public void setParentMessage(MessagePO parentMessage) {
        this.parentMessage = parentMessage;
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    /**
     * Returns the live backing list; changes to it show on the next refresh.
     */
    public List<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public void setReplyMessage(MessagePO replyMessage) {
        this.replyMessage = replyMessage;
    }

    /**
     * After construction the list is never null, so this normally clears and copies, keeping the
     * caller's list separate. A null argument fails in addAll, and passing the list from
     * getAttachments empties it, because it is cleared before copying.
     */
    public void setAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        if (this.attachments == null) {
            this.attachments = attachments;
        } else {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
    }

    public MessageActionListener getListener() {
        return listener;
    }

    public MessagePO getParentMessage() {
        return parentMessage;
    }

    public MessagePO getReplyMessage() {
        return replyMessage;
    }

    public String getReplyToName() {
        return replyToName;
    }

    /**
     * Per-tile view cache stored in the view's tag, so recycled tiles skip findViewById.
     */
    class ViewHolder {
        ImageView attachIcon;
        ImageView playIcon;
        TextView fileNameView;
        ImageView.ScaleType defaultScaleType;
    }
}
