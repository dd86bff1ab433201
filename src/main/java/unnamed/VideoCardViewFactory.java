/*
 * Builds the view for a card's video node: a rounded cover image sized by the node's ratio, with a
 * mask image centered on top, that opens the video in StreamingMediaActivity when tapped. Nodes of
 * other types, and video nodes marked not displayed, get no view. Width comes from the card data
 * unless the node assigns a non-zero size.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardVideoNode;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class VideoCardViewFactory implements CardViewFactory2 {

    private static void openVideo(Context context, String url, String coverUrl, View childView) {
        StreamingMediaActivity.startWithFileId(context, url, coverUrl, 0);
    }

    /**
     * Default height is 16:9 of length, so 320 gives 180. A ratio without exactly two ':' parts
     * gives a square; two digit parts "a:b" give height length*b/a with integer division, so "4:3"
     * at 320 gives 240. Non-digit parts, or a first part of 0, keep the 16:9 default.
     */
    private int[] computeVideoSize(int length, String ratio) {
        int height = length * 9 / 16;
        int[] size = new int[]{length, height};
        if (!TextUtils.isEmpty(ratio)) {
            String[] items = ratio.split(":");
            if (items.length != 2) {
                size = new int[]{length, length};
            } else if (TextUtils.isDigitsOnly(items[0]) && TextUtils.isDigitsOnly(items[1])) {
                height = Integer.parseInt(items[0]);
                int width = Integer.parseInt(items[1]);
                if (height != 0) {
                    size = new int[]{length, length * width / height};
                }
            }
        }

        return size;
    }

    @Nullable
    @Override
    public View createView(Context context, CardRenderContext renderContext, CardData cardData, MXCardNode node) {
        if (node instanceof MXCardVideoNode) {
            MXCardVideoNode videoNode = (MXCardVideoNode) node;
            if (!videoNode.isDisplay()) {
                return null;
            } else {
                int length = cardData.getWidth();
                int assignSize = node.getAssignSize();
                // An assigned size of 0 means none, so the card width is kept.
                if (0 != assignSize) {
                    length = assignSize;
                }
                ViewGroup rl = new FrameLayout(context);
                // Corners are 2 dp converted to pixels for the screen's density.
                int cornerRadius = WindowUtils.dip2px(context, 2.0f);
                RoundedImageView imageView = new RoundedImageView(context);
                imageView.setCornerRadius(cornerRadius);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = videoNode.getUrl();
                String coverUrl = videoNode.getThumbnailUrl();
                String ratio = videoNode.getRatio();
                // Only non-empty URLs go through ImageUtil.toAbsoluteUrl; null or empty values
                // pass through unchanged.
                coverUrl = TextUtils.isEmpty(coverUrl) ? coverUrl : ImageUtil.toAbsoluteUrl(coverUrl);
                url = TextUtils.isEmpty(url) ? url : ImageUtil.toAbsoluteUrl(url);
                ImageLoader.getInstance().displayImage(coverUrl, imageView);
                final String finalUrl = url;
                final String finalCoverUrl = coverUrl;
                // A tap hands the absolute video and cover URLs to openVideo, which starts the
                // streaming screen.
                imageView.setOnClickListener(v -> VideoCardViewFactory.this.openVideo(context, finalUrl, finalCoverUrl, v));
                int[] size = this.computeVideoSize(length, ratio);
                // The cover gets the computed pixel width and height inside the FrameLayout.
                rl.addView(imageView, new FrameLayout.LayoutParams(size[0], size[1]));
                ImageView maskImage = new ImageView(context);
                maskImage.setImageResource(R.drawable.mx_video_mask);
                // The mask keeps its own size over the center of the cover.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                rl.addView(maskImage, layoutParams);
                return rl;
            }
        } else {
            return null;
        }
    }
}
