/*
 * Sets the zoom behaviour of a SubScaleImageView when its image is ready, from the source image
 * size and the view size. The double-tap scale always comes from this computation. Only after
 * setState(7) does onReady also reset the min and max scale and centre the image. State stays 0
 * until set.
 */
package unnamed;

import android.graphics.PointF;

import com.welbefen.kit.internal.common.view.biv.subscale.SubScaleImageView;

public class AutoScaleListener extends SubScaleImageView.ImageEventListener {
    private static final int ASPECT_RATIO_LIMIT = 2;
    private final SubScaleImageView view;
    private int state;

    public AutoScaleListener(SubScaleImageView view) {
        this.view = view;
    }

    // Picks the double-tap zoom scale from the image and view sizes; tall images are scrolled to the top.
    @Override
    public void onReady() {
        int imgWidth = this.view.getSWidth();
        int imgHeight = this.view.getSHeight();
        int viewWidth = this.view.getWidth();
        int viewHeight = this.view.getHeight();
        // Any zero size would make the ratios below divide by zero, so 0.5 is used instead.
        boolean isZeroedDimension = imgWidth == 0 || imgHeight == 0 || viewWidth == 0 || viewHeight == 0;
        // Portrait or square images fit the view width, and landscape ones fit its height: a
        // 1000x3000 image in a 1080x1920 view gives 1080/1000 = 1.08.
        float fitWidthScale = !isZeroedDimension ? (imgWidth <= imgHeight ? (float)viewWidth / (float)imgWidth : (float)viewHeight / (float)imgHeight) : 0.5F;
        // An image more than twice as tall as wide, such as 1000x3000 (ratio 3), is animated to
        // the top edge at x = 500; the x uses integer division.
        if (!isZeroedDimension && (float)imgHeight / (float)imgWidth > 2.0F) {
            this.view.animateScaleAndCenter(fitWidthScale, new PointF((float)(imgWidth / 2), 0.0F)).withEasing(1).start();
        }

        // Scales close to 0.1 (that is, below about 0.3) are raised by 0.2 so a double tap visibly
        // zooms: 0.25 becomes 0.45, while the 0.5 fallback is left as is.
        if (Math.abs(0.1D - (double)fitWidthScale) < (double)0.2F) {
            fitWidthScale += 0.2F;
        }

        if (this.state == 7) {
            float widthScale = (float)viewWidth / (float)imgWidth;
            float heightScale = (float)viewHeight / (float)imgHeight;
            // The larger ratio is the scale that fills the whole view: a 540x960 image in a
            // 1080x1920 view gives 2.0.
            float requiredScale = Math.max(widthScale, heightScale);
            if (requiredScale > 1.0F) {
                // Upscaling is needed here, so the min scale is 1 and the max is raised to at
                // least 1.2 times the fill scale (2.4 in the example).
                this.view.setMinScale(1.0F);
                float maxScale = this.view.getMaxScale();
                this.view.setMaxScale(Math.max(maxScale, requiredScale * 1.2F));
            } else {
                // When the image already exceeds the view, the smaller ratio lets it zoom out
                // until it fits entirely.
                float minScale = Math.min(widthScale, heightScale);
                this.view.setMinScale(minScale);
            }

            this.view.setScaleAndCenter(requiredScale, new PointF((float)(imgWidth / 2), (float)(imgHeight / 2)));
        }

        this.view.setDoubleTapZoomScale(fitWidthScale);
    }

    public void setState(int state) {
        this.state = state;
    }
}
