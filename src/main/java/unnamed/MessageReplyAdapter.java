/*
 * Fills one list row per reply MessagePO, showing an HTML line that joins the sender's cached
 * name, an optional check-item reply label and the rich body, followed by a strip of attachment
 * icons. The parent `message` is used only to look up the task check items that a reply can
 * target. Rows are recycled through a ViewHolder kept as the view's tag. Tapping an icon opens its
 * OWA page, opens an image gallery or downloads the file, depending on the URL, the file type and
 * whether file download is enabled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageReplyAdapter extends BaseAdapter {

    /**
     * Backs the rows: count, item and position all index into this list, and each position is used
     * as its own item id.
     */
    ArrayList<MessagePO> messages;
    Context context;
    /**
     * Parent message whose task check items resolve which item a reply points to.
     */
    MessagePO message;

    public MessageReplyAdapter(Context context, MessagePO message, ArrayList<MessagePO> messages) {
        super();
        this.context = context;
        this.message = message;
        this.messages = messages;
    }


    class ViewHolder {
        TextView name;
        SpannableTextView body;
        LinearLayout attachments;
        TextView replyTag;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MessagePO item = messages.get(position);
        // A new row is inflated with no parent and its views are looked up once; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_message_reply_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.attachments = (LinearLayout) convertView.findViewById(R.id.attachement_file);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If no cached person matches the sender id, the name stays empty and the prefix shows
        // only the colon.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, item.getMessageItemPO().getSender_id());
        String name = "";

        if (person != null) {
            name = person.getName();
        }

        // Example: the name Ann gives a colored "Ann:" prefix; the rich body is appended to it and
        // the whole string is parsed as HTML.
        String tempName = "<font color='#576b95'>" + name + ":</font>";
        if (item.getMessageItemPO().getReplied_to_objects() != null) {
            String type = item.getMessageItemPO().getRepliedToType();
            // Scans the parent's check items for the id the reply targets and appends the reply
            // label plus that item's number, stopping at the first match.
            if (type != null && type.equals("check_item")) {
                int messageId = item.getMessageItemPO().getRepliedToId();
                for (WBTaskItemPO checkItem : message.getMessageItemPO().getTaskVO().getCheck_items()) {
                    if (checkItem.getId() == messageId) {
                        if (holder.replyTag != null) {
                            holder.replyTag.setVisibility(View.VISIBLE);
                        }
                        tempName = tempName + context.getString(R.string.mx_lable_circle_task_reply) + checkItem.getNumber();
                        break;
                    }
                }
            }
        } else {
            if (holder.replyTag != null) {
                holder.replyTag.setVisibility(View.GONE);
            }
        }
        String body = tempName + item.getMessageItemPO().getBody().getRich();
        holder.name.setText(Html.fromHtml(body));

        final ArrayList<WBNormalMessageAttachmentPO> attachments = item.getMessageItemPO().getAttachments();

        // Clears icons left from the previous item this recycled row showed; without this step the
        // icons would pile up across rebinds.
        holder.attachments.removeAllViews();
        if (attachments != null && attachments.size() > 0) {
            holder.attachments.setVisibility(View.VISIBLE);

            for (final WBNormalMessageAttachmentPO attachment : attachments) {
                FileType fileType = attachment.getFileType();
                View messageBottomView = LayoutInflater.from(context).inflate(R.layout.mx_comm_attach_icon, null);
                ImageView icon = (ImageView) messageBottomView.findViewById(R.id.attach_icon);
                final ImageView playIcon = (ImageView) messageBottomView.findViewById(R.id.play_icon);

                // Audio and video icons get a play overlay, while images and every other type hide
                // it.
                switch (fileType) {
                    case AUDIO:
                    case VIDEO:
                        playIcon.setVisibility(View.VISIBLE);
                        break;
                    case IMAGE:
                    default:
                        playIcon.setVisibility(View.GONE);
                        break;
                }
                // The default attachment icon is set first, then the loader is asked to show the
                // thumbnail URL in the same view.
                icon.setImageResource(R.drawable.mx_default_icon_attach);

                ImageLoader.getInstance().displayImage(attachment.getThumbnail_url(), icon);

                messageBottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decision table: with download enabled and an OWA URL, the file
                        // downloads. With download disabled and an OWA URL, the page opens.
                        // Without an OWA URL, images open the gallery whatever the setting, and
                        // other files download if enabled and show a toast otherwise.
                        boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                        if (!isFileDownloadEnabled || TextUtils.isEmpty(attachment.getOwa_url())) {
                            if (!TextUtils.isEmpty(attachment.getOwa_url())) {
                                String urlWithSignature = attachment.getOwa_url();

                                // A relative URL such as "/owa/doc" gets the server host put in
                                // front of it, and any URL that starts with "http", including
                                // https, is used unchanged.
                                if (!TextUtils.isEmpty(urlWithSignature) && !urlWithSignature.startsWith("http")) {
                                    urlWithSignature = MXKit.getInstance().getKitConfiguration().getServerHost() + urlWithSignature;
                                }
                                MXWebActivity.loadUrl(context, urlWithSignature);

                                return;
                            }
                            if (attachment.getFileType() == FileType.IMAGE) {
                                ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();

                                // Only the image attachments are passed in, so the returned index
                                // matches a position in imageUrls. Example: for [pdf, imgA, imgB],
                                // tapping imgB gives the list [imgA, imgB] and index 1.
                                int index = collectImageUrlsFor(MessageReplyAdapter.this, imageAttachmentsOf(MessageReplyAdapter.this, attachments), attachment.getOpen_preview_url(), imageUrls);

                                // Open the image gallery at the tapped image
                                Intent intent = new Intent(context, ImageDetailsActivity.class);
                                intent.putExtra("image_position", index);
                                intent.putExtra("image_urls", imageUrls);
                                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        if (isFileDownloadEnabled) {
                            WBSysUtils.downloadAttachment(context, attachment, true);
                        } else {
                            WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                        }
                    }
                });
                holder.attachments.addView(messageBottomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

        } else {
            holder.attachments.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Static bridge to the private collectImageUrls, called from the click listener with raw
     * types.
     */
    static int collectImageUrlsFor(MessageReplyAdapter messageReplyAdapter, List imageAttachmentsOf, String previewUrl, ArrayList imageUrls) {
        return messageReplyAdapter.collectImageUrls(imageAttachmentsOf, previewUrl, imageUrls);
    }

    /**
     * Static bridge to the private filterImages.
     */
    static List imageAttachmentsOf(MessageReplyAdapter messageReplyAdapter, List attachments) {
        return messageReplyAdapter.filterImages(attachments);
    }

    /**
     * Adds one ImageUrl per image. The thumbnail is always set. The normal URL is the preview URL,
     * or the thumbnail if there is none. The original URL is the download URL, then the preview
     * URL, then the thumbnail. The method returns the index of the image whose preview URL equals
     * currentUrl: the last match wins, and it returns 0 when there is no match or the list is
     * empty.
     */
    private int collectImageUrls(List<WBNormalMessageAttachmentPO> images, String currentUrl, ArrayList<ImageUrl> imageUrls) {
        int currentIndex = 0;
        // An empty or null list adds nothing and points the gallery at position 0.
        if (images == null || images.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < images.size(); i++) {
            WBNormalMessageAttachmentPO attachment = images.get(i);
            FileType fileType = attachment.getFileType();
            if (fileType != FileType.IMAGE) {
                continue;
            }
            ImageUrl imageUrl = new ImageUrl();
            String normalUrl = attachment.getOpen_preview_url();
            String thumbnailUrl = attachment.getThumbnail_url();
            String originalUrl = attachment.getDownload_url();
            imageUrl.setThumbnailUrl(thumbnailUrl);
            if (normalUrl != null && !"".equals(normalUrl)) {
                imageUrl.setNormalUrl(normalUrl);
                if (normalUrl.equals(currentUrl)) {
                    // i counts every entry in images, so it equals the entry's position in
                    // imageUrls only when images holds nothing but images, as filterImages
                    // ensures.
                    currentIndex = i;
                }
                if (originalUrl != null && !"".equals(originalUrl)) {
                    imageUrl.setOrignalUrl(originalUrl);
                } else {
                    imageUrl.setOrignalUrl(normalUrl);
                }
            } else {
                // Without a preview URL, the thumbnail stands in for both larger sizes, and that
                // entry can never be chosen as the current one.
                imageUrl.setNormalUrl(thumbnailUrl);
                imageUrl.setOrignalUrl(thumbnailUrl);
            }
            imageUrls.add(imageUrl);
        }
        return currentIndex;
    }

    /**
     * Returns a new list of the IMAGE attachments in their original order and leaves the input as
     * it was.
     */
    private List<WBNormalMessageAttachmentPO> filterImages(List<WBNormalMessageAttachmentPO> attachements) {
        List<WBNormalMessageAttachmentPO> images = new ArrayList<WBNormalMessageAttachmentPO>();
        for (WBNormalMessageAttachmentPO attachment : attachements) {
            if (attachment.getFileType() == FileType.IMAGE) {
                images.add(attachment);
            }
        }
        return images;
    }

}
