package unnamed;

import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Animates integer values between keyframes. A value callback, when set, takes over from
 * interpolation.
 */
public class IntegerKeyframeAnimator extends BaseKeyframeAnimator<Integer> {
    public IntegerKeyframeAnimator(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    /**
     * Returns the value supplied by the value callback if one is set, otherwise
     * interpolates linearly between the keyframe's start and end values.
     */
    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        // Both ends are required even when a value callback supplies the result.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        int startValue = keyframe.startValue;
        int endValue = keyframe.endValue;
        if (valueCallback != null) {
            return valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, startValue,
                    endValue, keyframeProgress, getLinearProgress(), getInterpolatedProgress());
        }

        // For example, progress 0.5 between 10 and 20 gives 15.
        return MiscUtils.lerp(startValue, endValue, keyframeProgress);
    }
}
