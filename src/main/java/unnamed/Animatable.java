package unnamed;

import android.view.animation.Interpolator;

import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated value made of keyframes. The progress (0..1) picks the keyframe that holds it and
 * the position inside that keyframe, eased by the keyframe's interpolator; subclasses turn that
 * into a value. A value callback, when set, supplies the value instead. Listeners hear every
 * change of progress or value.
 */
public abstract class Animatable<K, A> {

    /**
     * Hears that the value of an animation changed.
     */
    public interface AnimationListener {
        void onValueChanged();
    }

    final List<AnimationListener> listeners = new ArrayList<>(1);
    private final List<? extends Keyframe<K>> keyframes;
    private float progress = 0f;
    protected AnimatedValue<A> animatedValue;

    Animatable(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        notifyListeners();
    }

    public float getProgress() {
        return progress;
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /**
     * The keyframe that holds the progress: the last one whose start it has reached, the first
     * one before that.
     */
    Keyframe<K> getCurrentKeyframe() {
        Keyframe<K> current = keyframes.get(0);
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe<K> keyframe = keyframes.get(i);
            if (keyframe.getStartProgress() <= progress) {
                current = keyframe;
            }
        }
        return current;
    }

    /**
     * The progress inside the current keyframe (0..1), eased by its interpolator; 0 for a static
     * keyframe.
     */
    float getInterpolatedCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        float linear = getLinearCurrentKeyframeProgress();
        Interpolator interpolator = keyframe.interpolator;
        return interpolator == null ? linear : interpolator.getInterpolation(linear);
    }

    /**
     * The progress inside the current keyframe (0..1) before easing; 0 for a static keyframe.
     */
    float getLinearCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        float span = keyframe.getEndProgress() - keyframe.getStartProgress();
        float linear = span <= 0f ? 0f : (progress - keyframe.getStartProgress()) / span;
        return Math.max(0f, Math.min(1f, linear));
    }

    float getEndProgress() {
        return keyframes.isEmpty() ? 1f : keyframes.get(keyframes.size() - 1).getEndProgress();
    }

    public A getValue() {
        if (keyframes.isEmpty()) {
            return null;
        }
        return getValueAt(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    /**
     * Replaces the value callback; the animation becomes the callback's listener.
     */
    public void setValueCallback(AnimatedValue<A> valueCallback) {
        if (animatedValue != null) {
            animatedValue.setListener(null);
        }
        animatedValue = valueCallback;
        if (valueCallback != null) {
            valueCallback.setListener(this);
        }
    }

    void setAnimatedValue(AnimatedValue<A> valueCallback) {
        setValueCallback(valueCallback);
    }

    abstract A getValueAt(Keyframe<K> keyframe, float keyframeProgress);
}
