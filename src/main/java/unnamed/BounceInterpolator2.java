/*
 * Interpolator whose output is two falling bumps, and 0 elsewhere.
 */
package unnamed;

import android.view.animation.Interpolator;

public class BounceInterpolator2 implements Interpolator {
    @Override
    public float getInterpolation(float x) {
        // This parabola is 0 at x=0 and x=1/4 and peaks at 0.6 at x=1/8. The next one is 0 at 1/2
        // and 3/4 and peaks at 0.3 at 5/8.
        if (x < 1 / 4.0f) {
            return (float) Math.pow(x - 1 / 8.0, 2) * -38.4f + 0.6f;
        } else if (x >= 1 / 2.0 && x < 3 / 4.0) {
            return (float) Math.pow(x - 5 / 8.0, 2) * -19.2f + 0.3f;
        } else {
            return 0.0f;
        }
    }
}
