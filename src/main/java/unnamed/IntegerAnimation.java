/*
 * Specializes the keyframe animation base for Integer values; each createAnimation call returns a
 * new IntegerKeyframeAnimator over the stored keyframes.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class IntegerAnimation extends BaseKeyframeAnimation<Integer, Integer> {

    public IntegerAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override public Animatable<Integer, Integer> createAnimation() {
        return new IntegerKeyframeAnimator(keyframes);
    }
}
