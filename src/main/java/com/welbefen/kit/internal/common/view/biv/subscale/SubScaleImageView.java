package com.welbefen.kit.internal.common.view.biv.subscale;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Shows an image at a scale around a centre point of the source image. The scale stays between the
 * minimum and maximum scale; the listener is told when an image is ready to show.
 */
public class SubScaleImageView extends ImageView {
    public static final int EASE_OUT_QUAD = 1;
    public static final int EASE_IN_OUT_QUAD = 2;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float minScale = 0.1f;
    private float maxScale = 2f;
    private float doubleTapZoomScale = 1f;
    private final PointF center = new PointF();
    private ImageEventListener imageEventListener;

    public SubScaleImageView(Context context) {
        this(context, null);
    }

    public SubScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        center.set(getSWidth() / 2f, getSHeight() / 2f);
    }

    public void setOnImageEventListener(ImageEventListener listener) {
        imageEventListener = listener;
    }

    /** Width of the source image. */
    public int getSWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    /** Height of the source image. */
    public int getSHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setDoubleTapZoomScale(float doubleTapZoomScale) {
        this.doubleTapZoomScale = doubleTapZoomScale;
    }

    public void setScaleAndCenter(float scale, PointF sCenter) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
        if (sCenter != null) {
            center.set(sCenter);
        }
        applyMatrix();
    }

    public AnimationBuilder animateScaleAndCenter(float scale, PointF sCenter) {
        return new AnimationBuilder(scale, sCenter);
    }

    private void applyMatrix() {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - center.x * scale, getHeight() / 2f - center.y * scale);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (center == null) {
            return;
        }
        center.set(getSWidth() / 2f, getSHeight() / 2f);
        notifyReady();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyReady();
    }

    private void notifyReady() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / Math.max(1, getSWidth()), (float) getHeight() / Math.max(1, getSHeight()));
        setScaleAndCenter(fit, center);
        if (imageEventListener != null) {
            imageEventListener.onReady();
        }
    }

    /**
     * Moves to a scale and centre over 500 ms.
     */
    public final class AnimationBuilder {
        private final float targetScale;
        private final PointF targetCenter;
        private int easing = EASE_IN_OUT_QUAD;

        private AnimationBuilder(float scale, PointF sCenter) {
            targetScale = scale;
            targetCenter = sCenter == null ? new PointF(center.x, center.y) : sCenter;
        }

        public AnimationBuilder withEasing(int easing) {
            this.easing = easing;
            return this;
        }

        public void start() {
            final float startScale = scale;
            final PointF startCenter = new PointF(center.x, center.y);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500);
            animator.setInterpolator(easing == EASE_OUT_QUAD ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    setScaleAndCenter(startScale + (targetScale - startScale) * f,
                            new PointF(startCenter.x + (targetCenter.x - startCenter.x) * f,
                                    startCenter.y + (targetCenter.y - startCenter.y) * f));
                }
            });
            animator.start();
        }
    }

    /**
     * Told about image events; override what is needed.
     */
    public static class ImageEventListener {
        public void onReady() {
        }
    }
}
