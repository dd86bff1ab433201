/*
 * Gives Float values to a keyframe animation. The base animator chooses the current keyframe and
 * its progress, and getValue turns them into a number.
 */
package unnamed;

import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class FloatKeyframeAnimation extends BaseKeyframeAnimator<Float> {

    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    /**
     * Throws if either end value is missing. When animatedValue is set it computes the value,
     * otherwise MiscUtils.lerp does.
     */
    @Override
    Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        if (animatedValue != null) {
            //noinspection ConstantConditions
            return animatedValue.interpolateValue(keyframe.startFrame,
                    keyframe.endFrame, keyframe.startValue, keyframe.endValue, keyframeProgress,
                    getLinearCurrentKeyframeProgress(), getProgress());
        }

        // For example, start 0, end 10 and progress 0.25 give 2.5.
        return MiscUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }
}
