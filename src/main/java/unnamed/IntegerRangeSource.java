/*
 * An integer keyframe animation whose createSource wraps the inherited keyframes in an
 * IntegerKeyframeAnimator; the no-argument constructor passes 100 to the superclass.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class IntegerRangeSource extends BaseKeyframeAnimation<Integer, Integer> {
    public IntegerRangeSource() {
        super(100);
    }

    public IntegerRangeSource(List<Keyframe<Integer>> coordKeyFrames) {
        super(coordKeyFrames);
    }

    @Override
    public Animatable<Integer, Integer> createSource() {
        return new IntegerKeyframeAnimator(keyframes);
    }
}
