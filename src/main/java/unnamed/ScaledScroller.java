/*
 * A Scroller whose explicit startScroll durations are multiplied by an adjustable factor, to slow
 * or speed up scroll animations.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {


    /**
     * 1.0 keeps durations unchanged; 2.0 turns 250 ms into 500 ms.
     */
    private double scale = 1.0;

    public ScaledScroller(Context context) {
        super(context);
    }

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScaledScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setScale(double scale){
        this.scale = scale;
    }

    /**
     * The product is truncated to int, so 333 ms at scale 0.5 becomes 166 ms. Flings are not
     * scaled.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * scale));
    }
}
