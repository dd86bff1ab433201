/*
 * Opens ImageDetailsActivity with a list of ImageUrl entries in "image_urls", the start index in
 * "image_position" and the alpha start animation. The three public entry points differ in their
 * source: forwarded messages, a single thumbnail and download pair, or a plain URL list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.List;

public final class ImagePreviewLauncher {
    /**
     * With a preview URL, that URL is the normal image, and the original is the download URL,
     * falling back to the preview. Without one, the thumbnail fills both. Local copies then
     * override these. A local thumbnail sets thumbnail and normal, and a local original sets
     * original and normal, so with both present, normal ends up as the local original.
     */
    private static ImageUrl buildImageUrl(ConversationMessage conversationMessage) {
        ImageUrl imageUrl = new ImageUrl();
        String abstract_url = conversationMessage.getOpen_preview_url();
        String tmpPath = conversationMessage.getThumbnail_url();
        String original_url = conversationMessage.getDownload_url();
        imageUrl.setOriginal_image(conversationMessage.isOriginal_image());
        imageUrl.setThumbnailUrl(tmpPath);
        imageUrl.setMessage_id(conversationMessage.getMessage_id());
        imageUrl.setMxFileId(conversationMessage.getFile_id());
        if (abstract_url != null && !abstract_url.isEmpty()) {
            imageUrl.setNormalUrl(abstract_url);
            if (original_url != null && !original_url.isEmpty()) {
                imageUrl.setOrignalUrl(original_url);
            } else {
                imageUrl.setOrignalUrl(abstract_url);
            }
        } else {
            imageUrl.setNormalUrl(tmpPath);
            imageUrl.setOrignalUrl(tmpPath);
        }
        if (FileUtils2.isNotEmpty(conversationMessage.getLocalThumbnail())) {
            imageUrl.setThumbnailUrl(conversationMessage.getLocalThumbnail());
            imageUrl.setNormalUrl(conversationMessage.getLocalThumbnail());
        }
        if (FileUtils2.isNotEmpty(conversationMessage.getLocalOriginal())) {
            imageUrl.setOrignalUrl(conversationMessage.getLocalOriginal());
            imageUrl.setNormalUrl(conversationMessage.getLocalOriginal());
        }
        return imageUrl;
    }

    /**
     * A null or empty list still opens the viewer, with no images. The index is passed unchecked.
     */
    public static void showMessageImages(Context context, int index, List<ForwardItem> list, Bundle bundle) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for(ForwardItem forwardItem : list) {
                imageUrls.add(buildImageUrl(forwardItem.getMessage()));
            }
        }

        intent.putExtra("image_position", index);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("activity_start_anim", com.welbefen.kit.MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        if (bundle != null) {
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
        }
        context.startActivity(intent);
    }
    public static void showImage(Context context, String thumb_url, String download_url) {
        showImageWithSize(context, thumb_url, download_url, false, null);
    }
    /**
     * A thumbnail "t" gives normal URL "t/1280x1280". An empty or null thumbnail leaves normal and
     * original as that same thumbnail, even when a download URL is given. Only this entry point
     * adds the long-click support extra.
     */
    public static void showImageWithSize(Context context, String thumb_url, String download_url, boolean isOriginal, Bundle bundle) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        ImageUrl imageUrl = new ImageUrl();
        String abstract_url = TextUtils.isEmpty(thumb_url) ? thumb_url : thumb_url + "/1280x1280";
        imageUrl.setThumbnailUrl(thumb_url);
        if (!TextUtils.isEmpty(abstract_url)) {
            imageUrl.setNormalUrl(abstract_url);
            if (!TextUtils.isEmpty(download_url)) {
                imageUrl.setOrignalUrl(download_url);
            } else {
                imageUrl.setOrignalUrl(abstract_url);
            }
        } else {
            imageUrl.setNormalUrl(thumb_url);
            imageUrl.setOrignalUrl(thumb_url);
        }

        imageUrl.setOriginal_image(isOriginal);
        imageUrls.add(imageUrl);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("activity_start_anim", com.welbefen.kit.MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        if (bundle != null) {
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
        }
        intent.putExtra("intent_key_support_long_click", true);
        context.startActivity(intent);
    }
    /**
     * Empty strings are skipped, and pos is passed unchanged, so it indexes the filtered list. A
     * null urlList throws NullPointerException.
     */
    public static void showImageList(Context context, List<String> urlList, int pos) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        for (String str : urlList) {
            if(TextUtils.isEmpty(str)) {
                continue;
            }
            ImageUrl imageUrl = new ImageUrl();
            imageUrl.setThumbnailUrl(str);
            imageUrl.setNormalUrl(str);
            imageUrl.setOrignalUrl(str);
            imageUrl.setOriginal_image(false);
            imageUrls.add(imageUrl);
        }
        intent.putExtra("image_position", pos);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("activity_start_anim", com.welbefen.kit.MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        context.startActivity(intent);
    }
}
