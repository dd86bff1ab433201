/*
 * Holds the parsed scale of a layer transform as PointHelper keyframes. createAnimation builds a
 * ScaleAnimation over them, which blends each keyframe's start and end scale by the eased progress
 * inside it unless a value callback takes over.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The animated scale of a transform, as scale keyframes. Without keyframes it stays at 1 on both
 * axes.
 */
public class AnimatableScaleValue extends BaseKeyframeAnimation<PointHelper, PointHelper> {

    AnimatableScaleValue() {
        super(new PointHelper());
    }

    public AnimatableScaleValue(List<Keyframe<PointHelper>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animatable<PointHelper, PointHelper> createAnimation() {
        return new ScaleAnimation(keyframes);
    }

    /**
     * Interpolates the scale linearly between the keyframe's start and end values.
     */
    static class ScaleAnimation extends BaseKeyframeAnimator<PointHelper> {

        ScaleAnimation(List<Keyframe<PointHelper>> keyframes) {
            super(keyframes);
        }

        @Override
        PointHelper getValue(Keyframe<PointHelper> keyframe, float keyframeProgress) {
            // Interpolation needs both ends, so a keyframe missing either one fails at once.
            if (keyframe.startValue == null || keyframe.endValue == null) {
                throw new IllegalStateException("Missing values for keyframe.");
            }
            PointHelper startScale = keyframe.startValue;
            PointHelper endScale = keyframe.endValue;

            // The callback receives the frames, both end scales, the keyframe progress, and the
            // animation's getInterpolatedProgress and getProgress values; its result replaces the
            // interpolation.
            if (valueCallback != null) {
                return valueCallback.getValueInternal(
                        keyframe.startFrame,
                        keyframe.endFrame,
                        startScale,
                        endScale,
                        keyframeProgress,
                        getInterpolatedProgress(),
                        getProgress());
            }

            // Each axis is interpolated on its own: from (1, 1) to (2, 3) at progress 0.5 the
            // result is (1.5, 2).
            return new PointHelper(
                    startScale.getX() + (endScale.getX() - startScale.getX()) * keyframeProgress,
                    startScale.getY() + (endScale.getY() - startScale.getY()) * keyframeProgress);
        }
    }
}
