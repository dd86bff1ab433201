/*
 * Keyframe animation over PointF values whose createAnimatable wraps the same keyframe list in a
 * new PointKeyframeAnimation.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframeAnimation2 extends BaseKeyframeAnimation<PointF, PointF> {

    public PointKeyframeAnimation2(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animatable<PointF, PointF> createAnimatable() {
        return new PointKeyframeAnimation(keyframes);
    }
}
