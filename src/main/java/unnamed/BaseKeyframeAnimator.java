package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * A keyframe animation whose value has the keyframes' own type. A subclass gives the value between
 * a keyframe's start and end values at a progress inside it.
 */
public abstract class BaseKeyframeAnimator<T> extends Animatable<T, T> {
    /**
     * The value callback set through setValueCallback, or null.
     */
    protected AnimatedValue<T> valueCallback;

    BaseKeyframeAnimator(List<Keyframe<T>> keyframes) {
        super(keyframes);
    }

    abstract T getValue(Keyframe<T> keyframe, float keyframeProgress);

    @Override
    final T getValueAt(Keyframe<T> keyframe, float keyframeProgress) {
        return getValue(keyframe, keyframeProgress);
    }

    @Override
    public void setValueCallback(AnimatedValue<T> callback) {
        super.setValueCallback(callback);
        valueCallback = callback;
    }

    float getLinearProgress() {
        return getLinearCurrentKeyframeProgress();
    }

    float getInterpolatedProgress() {
        return getInterpolatedCurrentKeyframeProgress();
    }
}
