/*
 * Holds a value that can be set directly or derived per animation frame. interpolateValue and
 * getValueInternal pass the frame data to one shared TweenState and hand what it returns to
 * getValue, which by default ignores it and returns the stored value, so a subclass that overrides
 * getValue can compute a value for each frame instead. setValue stores a new value and then
 * notifies the attached Animatable, if one is set.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class AnimatedValue<T> {
    private final TweenState<T> keyframeHelper;

    @Nullable
    protected T value;

    @Nullable
    Animatable<?, ?> listener;

    public AnimatedValue() {
        this.keyframeHelper = new TweenState<>();
        this.value = null;
    }

    public AnimatedValue(@Nullable T value) {
        this.keyframeHelper = new TweenState<>();
        this.value = value;
    }

    /**
     * The base version ignores the helper and returns the stored value, which may be null.
     */
    public T getValue(TweenState<T> keyframeHelper) {
        return this.value;
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final T interpolateValue(float absoluteStartFrame, float absoluteEndFrame, T startValue, T endValue, float progress, float interpolatedKeyframeProgress, float overallProgress) {
        return this.getValue(this.keyframeHelper.update(absoluteStartFrame, absoluteEndFrame, startValue, endValue, progress, interpolatedKeyframeProgress, overallProgress));
    }

    /**
     * Same as interpolateValue, under the name the keyframe animations call.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final T getValueInternal(float absoluteStartFrame, float absoluteEndFrame, T startValue, T endValue, float progress, float interpolatedKeyframeProgress, float overallProgress) {
        // Delegates with the arguments unchanged, so both names give the same result.
        return interpolateValue(absoluteStartFrame, absoluteEndFrame, startValue, endValue, progress, interpolatedKeyframeProgress, overallProgress);
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final void setListener(@Nullable Animatable<?, ?> animaimationation) {
        this.listener = animaimationation;
    }

    public final void setValue(@Nullable T value) {
        this.value = value;
        // The listener is read into a local once, so the null check and the notify call use the
        // same object.
        Animatable<?, ?> localAimation = this.listener;
        if (localAimation != null) {
            localAimation.notifyListeners();
        }

    }
}
