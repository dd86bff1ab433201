/*
 * Steps through DocumentData keyframes without blending: at any progress it returns the keyframe's
 * start value, so text jumps from one keyframe to the next.
 */
package unnamed;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class KeyframeListInterpolator extends BaseKeyframeAnimator<DocumentData> {
    public KeyframeListInterpolator(List<Keyframe<DocumentData>> keyframes) {
        super(keyframes);
    }

    @Override DocumentData getValue(Keyframe<DocumentData> keyframe, float interpolatedProgress) {
        return keyframe.startValue;
    }
}
