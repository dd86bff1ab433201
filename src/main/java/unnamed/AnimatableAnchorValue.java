package unnamed;

import android.graphics.PointF;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The animated anchor point (or position) of a transform, as point keyframes. Without keyframes
 * it stays at the origin.
 */
public class AnimatableAnchorValue extends BaseKeyframeAnimation<PointF, PointF>
        implements AnimatablePointValue<PointF, PointF> {

    public AnimatableAnchorValue() {
        super(new PointF(0f, 0f));
    }

    public AnimatableAnchorValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animatable<PointF, PointF> createAnimation() {
        return new PointKeyframeAnimation(keyframes);
    }
}
