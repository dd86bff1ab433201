/*
 * Animation for a value with no keyframes: its progress range ends at 1 and each value comes
 * straight from the animated value.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;

/**
 * Used for properties that don't animate.
 */
public class StaticKeyframeAnimation<K, A> extends Animatable<K, A> {
    private final TweenState<A> valueHolder = new TweenState<>();

    public StaticKeyframeAnimation(AnimatedValue<A> animatedValue) {
        // An empty keyframe list means no keyframe interpolation happens.
        super(Collections.emptyList());
        setAnimatedValue(animatedValue);
    }

    @Override float getEndProgress() {
        return 1f;
    }

    @Override public A getValue() {
        // Passes zero frames, null start and end values, and the current progress for all three
        // progress arguments.
        return animatedValue.interpolateValue(0f, 0f, null, null, getProgress(), getProgress(), getProgress());
    }

    @Override A getValueAt(Keyframe<K> keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override public void notifyListeners() {
        // Listeners are notified only once an animated value is set.
        if (animatedValue != null) {
            super.notifyListeners();
        }
    }
}
