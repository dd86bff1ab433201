package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

/**
 * The keyframes of one animatable property, and the animation that plays them. A subclass builds
 * the animation under one of the names createAnimation, createKeyframes, createSource or
 * createAnimatable; each name reaches the one it provides.
 */
public abstract class BaseKeyframeAnimation<V, O> implements AnimatableValue<V, O> {
    protected final List<Keyframe<V>> keyframes;

    /**
     * A property holding one value for the whole animation.
     */
    BaseKeyframeAnimation(V value) {
        this(Collections.singletonList(new Keyframe<V>(value)));
    }

    BaseKeyframeAnimation(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    public List<Keyframe<V>> getKeyframes() {
        return keyframes;
    }

    public boolean isStatic() {
        return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).isStatic());
    }

    public Animatable<V, O> createAnimation() {
        return createKeyframes();
    }

    public Animatable<V, O> createKeyframes() {
        return createSource();
    }

    public Animatable<V, O> createSource() {
        return createAnimatable();
    }

    public Animatable<V, O> createAnimatable() {
        return createAnimation();
    }
}
