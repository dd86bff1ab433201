/*
 * Wraps an android.widget.Scroller behind a ScrollerImpl strategy that works on an untyped Object
 * handle. The private constructor installs DefaultScrollerImpl and asks it to create the scroller;
 * every public method then forwards the stored handle to impl. Callers start an animation with
 * startScroll, call computeScrollOffset on each frame, and read getCurrX and getCurrY while it
 * returns true.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class ScrollerCompat {

    /**
     * Opaque handle made by impl.createScroller; only the impl that created it knows its real
     * type.
     */
    Object scroller;

    abstract interface ScrollerImpl {

        public abstract Object createScroller(Context context, Interpolator interpolator);

        public abstract boolean computeScrollOffset(Object obj);

        public abstract void abortAnimation(Object obj);

        public abstract int getCurrY(Object obj);

        public abstract void startScroll(Object obj, int startX, int startY, int deltaX, int deltaY, int duration);

        public abstract int getFinalX(Object obj);

        public abstract int getFinalY(Object obj);

        public abstract int getCurrX(Object obj);

        public abstract boolean isFinished(Object obj);
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    private ScrollerCompat(Context context, Interpolator interpolator) {
        // impl must be assigned before createScroller is called on it. A null interpolator lets
        // Scroller use its own default.
        impl = new DefaultScrollerImpl();
        scroller = impl.createScroller(context, interpolator);
    }

    public final void startScroll(int startX, int startY, int deltaX, int deltaY, int duration) {
        impl.startScroll(scroller, startX, startY, deltaX, deltaY, duration);
    }

    public final boolean isFinished() {
        return impl.isFinished(scroller);
    }

    public final int getCurrX() {
        return impl.getCurrX(scroller);
    }

    public final int getCurrY() {
        return impl.getCurrY(scroller);
    }

    public final int getFinalX() {
        return impl.getFinalX(scroller);
    }

    public final int getFinalY() {
        return impl.getFinalY(scroller);
    }

    public final boolean computeScrollOffset() {
        return impl.computeScrollOffset(scroller);
    }

    /**
     * Stops the animation and moves the current position to the final position.
     */
    public final void abortAnimation() {
        impl.abortAnimation(scroller);
    }

    /**
     * Set once in the constructor and used by every forwarding method, even though it is declared
     * after them.
     */
    ScrollerImpl impl;

    /**
     * Each method casts the handle back to Scroller, so a handle from any other source fails with
     * ClassCastException.
     */
    static final class DefaultScrollerImpl implements ScrollerImpl {
        @Override
        public final Object createScroller(Context context, Interpolator interpolator) {
            return (interpolator != null) ? new Scroller(context, interpolator) : new Scroller(context);
        }

        @Override
        public final boolean computeScrollOffset(Object obj) {
            return ((Scroller) obj).computeScrollOffset();
        }

        @Override
        public final void abortAnimation(Object obj) {
            ((Scroller) obj).abortAnimation();
        }

        @Override
        public final int getCurrY(Object obj) {
            return ((Scroller) obj).getCurrY();
        }

        @Override
        public final void startScroll(Object obj, int startX, int startY, int deltaX, int deltaY, int duration) {
            ((Scroller) obj).startScroll(startX, startY, deltaX, deltaY, duration);
        }

        @Override
        public final int getFinalX(Object obj) {
            return ((Scroller) obj).getFinalX();
        }

        @Override
        public final int getFinalY(Object obj) {
            return ((Scroller) obj).getFinalY();
        }

        @Override
        public final int getCurrX(Object obj) {
            return ((Scroller) obj).getCurrX();
        }

        @Override
        public final boolean isFinished(Object obj) {
            return ((Scroller) obj).isFinished();
        }
    }
}
