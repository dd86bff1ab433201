package unnamed;

import android.view.animation.Interpolator;

/**
 * Integer version of InterpolatedValue: each value comes from MathUtils2.lerp between start and
 * end at the given fraction.
 */
public class IntegerTween extends InterpolatedValue<Integer> {

    @Override
    Integer interpolate(Integer start, Integer end, float fraction) {
        return MathUtils2.lerp(start, end, fraction);
    }

    public IntegerTween(Integer start, Integer end) {
        super(start, end);
    }

    public IntegerTween(Integer start, Integer end, Interpolator interpolator) {
        super(start, end, interpolator);
    }
}
