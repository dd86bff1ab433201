package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;

/**
 * A point animated as two separate values, x and y. A dimension that is absent (null) stays at 0.
 */
public class SplitDimensionPointValue implements AnimatablePointValue<PointF, PointF> {
    private final AnimatableFloatValue x;
    private final AnimatableFloatValue y;

    public SplitDimensionPointValue(AnimatableFloatValue x, AnimatableFloatValue y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Animatable<PointF, PointF> createAnimation() {
        return new SplitDimensionAnimation(x == null ? null : x.createAnimation(),
                y == null ? null : y.createAnimation());
    }

    /**
     * Plays the x and y animations at the same progress; the value is the point they give.
     */
    static class SplitDimensionAnimation extends Animatable<PointF, PointF> {
        private final PointF point = new PointF();
        private final Animatable<Float, Float> xAnimation;
        private final Animatable<Float, Float> yAnimation;

        SplitDimensionAnimation(Animatable<Float, Float> xAnimation, Animatable<Float, Float> yAnimation) {
            super(Collections.<Keyframe<PointF>>emptyList());
            this.xAnimation = xAnimation;
            this.yAnimation = yAnimation;
        }

        @Override
        public void setProgress(float progress) {
            if (xAnimation != null) {
                xAnimation.setProgress(progress);
            }
            if (yAnimation != null) {
                yAnimation.setProgress(progress);
            }
            point.set(valueOf(xAnimation), valueOf(yAnimation));
            notifyListeners();
        }

        @Override
        public PointF getValue() {
            return point;
        }

        @Override
        PointF getValueAt(Keyframe<PointF> keyframe, float keyframeProgress) {
            return point;
        }

        private static float valueOf(Animatable<Float, Float> animation) {
            Float value = animation == null ? null : animation.getValue();
            return value == null ? 0f : value;
        }
    }
}
