package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Keyframes of a color gradient; its animation blends the two gradients around the progress.
 */
public class IntegerAnimation2 extends BaseKeyframeAnimation<ColorGradient, ColorGradient> {

    public IntegerAnimation2(List<Keyframe<ColorGradient>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animatable<ColorGradient, ColorGradient> createAnimation() {
        return new GradientAnimator(keyframes);
    }

    /**
     * Reuses one gradient sized like the first keyframe's and fills it on every value request.
     */
    static class GradientAnimator extends BaseKeyframeAnimator<ColorGradient> {
        private final ColorGradient gradient;

        GradientAnimator(List<Keyframe<ColorGradient>> keyframes) {
            super(keyframes);
            ColorGradient start = keyframes.get(0).startValue;
            int size = start == null ? 0 : start.getColorCount();
            gradient = new ColorGradient(new float[size], new int[size]);
        }

        @Override
        ColorGradient getValue(Keyframe<ColorGradient> keyframe, float keyframeProgress) {
            gradient.interpolate(keyframe.startValue, keyframe.endValue, keyframeProgress);
            return gradient;
        }
    }
}
