package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class KeyframeListInterpolator extends BaseKeyframeAnimator<KeyframeValue> {
    public KeyframeListInterpolator(List<Keyframe<KeyframeValue>> keyframes) {
        super(keyframes);
    }

    /**
     * Progress is ignored, so the value steps between keyframes without blending.
     */
    @Override KeyframeValue getValue(Keyframe<KeyframeValue> keyframe, float interpolatedProgress) {
        return keyframe.startValue;
    }
}
