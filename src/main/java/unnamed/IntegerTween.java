/*
 * Interpolates between two Integer endpoints by delegating each step to MiscUtils.lerp. The
 * InterpolatedValue base class holds the start and end values and, when one is given, the
 * Interpolator.
 */
package unnamed;

import android.view.animation.Interpolator;

import com.airbnb.lottie.utils.MiscUtils;

public class IntegerTween extends InterpolatedValue<Integer> {

    @Override
    Integer lerp(Integer start, Integer end, float fraction) {
        return MiscUtils.lerp(start, end, fraction);
    }

    public IntegerTween(Integer start, Integer end) {
        super(start, end);
    }

    public IntegerTween(Integer start, Integer end, Interpolator interpolator) {
        super(start, end, interpolator);
    }
}
