package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout of work circle attachments: the size of a lone image or video shown large, the
 * placeholder cells of the attachment grid, and opening a lone attachment.
 */
final class ImageLayoutUtils {
    private static final String PLACEHOLDER = "placeholder";
    private static final Pattern SIZE = Pattern.compile("(\\d+)\\D+(\\d+)");

    private ImageLayoutUtils() {
    }

    /**
     * {width, height} in pixels for the attachment's resolution ("width x height"), scaled so the
     * longer side is half the screen width and the shorter side at least a third of that. Null
     * when the resolution is missing or not positive.
     */
    static int[] computeDisplaySize(Context context, WBNormalMessageAttachmentPO attachment) {
        String resolution = attachment.getResolution();
        if (TextUtils.isEmpty(resolution)) {
            return null;
        }
        Matcher m = SIZE.matcher(resolution);
        if (!m.find()) {
            return null;
        }
        int width = Integer.parseInt(m.group(1));
        int height = Integer.parseInt(m.group(2));
        if (width <= 0 || height <= 0) {
            return null;
        }
        int maxSide = context.getResources().getDisplayMetrics().widthPixels / 2;
        int minSide = maxSide / 3;
        float scale = (float) maxSide / Math.max(width, height);
        int w = Math.max(minSide, Math.round(width * scale));
        int h = Math.max(minSide, Math.round(height * scale));
        return new int[]{w, h};
    }

    /**
     * Removes the placeholder entries from the list; with pad, then adds placeholders until the
     * grid's last row of three is full.
     */
    static void fillPlaceholders(List<WBNormalMessageAttachmentPO> attachments, boolean pad) {
        Iterator<WBNormalMessageAttachmentPO> it = attachments.iterator();
        while (it.hasNext()) {
            if (PLACEHOLDER.equals(it.next().getCatalog())) {
                it.remove();
            }
        }
        if (pad) {
            while (attachments.size() % 3 != 0) {
                WBNormalMessageAttachmentPO placeholder = new WBNormalMessageAttachmentPO();
                placeholder.setCatalog(PLACEHOLDER);
                attachments.add(placeholder);
            }
        }
    }

    /**
     * Opens a lone image in the image viewer, or a video in the video preview.
     */
    static void openAttachmentPreview(View v, WBNormalMessageAttachmentPO attachment) {
        Context context = v.getContext();
        if (attachment.getFileType() == FileType.VIDEO) {
            String fileName = attachment.getName();
            String suffix = fileName != null && fileName.lastIndexOf('.') >= 0
                    ? fileName.substring(fileName.lastIndexOf('.')) : "";
            Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
            intent.putExtra("fileId", attachment.getId());
            intent.putExtra("fileName", attachment.getId() + suffix);
            intent.putExtra("is_preview", false);
            intent.putExtra("is_need_update", false);
            intent.putExtra("video_donwload_url", attachment.getDownload_url());
            intent.putExtra("video_length", (double) attachment.getSize());
            context.startActivity(intent);
            return;
        }
        ImageUrl url = new ImageUrl();
        String normalUrl = attachment.getOpen_preview_url();
        String thumbnailUrl = attachment.getThumbnail_url();
        String originalUrl = attachment.getDownload_url();
        url.setThumbnailUrl(thumbnailUrl);
        url.setOriginal_image(attachment.isOriginal_image());
        if (!TextUtils.isEmpty(normalUrl)) {
            url.setNormalUrl(normalUrl);
            url.setOrignalUrl(!TextUtils.isEmpty(originalUrl) ? originalUrl : normalUrl);
        } else {
            url.setNormalUrl(thumbnailUrl);
            url.setOrignalUrl(thumbnailUrl);
        }
        ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
        imageUrls.add(url);
        ArrayList<WBNormalMessageAttachmentPO> imageAttachments = new ArrayList<WBNormalMessageAttachmentPO>();
        imageAttachments.add(attachment);
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_file_id", attachment.getId());
        intent.putExtra("image_file_attachement", imageAttachments);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        context.startActivity(intent);
    }
}
