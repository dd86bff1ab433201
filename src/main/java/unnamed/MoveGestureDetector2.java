/*
 * Move detector built on MultiPointerGestureDetector. A gesture starts on ACTION_POINTER_DOWN, and
 * each updateEvent adds the focus shift from the start event to an accumulated translation.
 * ACTION_POINTER_UP folds in the last event, may call onMoveEnd and then resets. getTranslationX
 * and getTranslationY must be read inside onMoveEnd, because reset clears the translation right
 * after.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public final class MoveGestureDetector2 extends MultiPointerGestureDetector {
    /**
     * Zero-length delta used when the pointer counts of the two events differ.
     */
    private static final PointF EMPTY_POINT = new PointF();
    private final OnMoveListener listener;
    private PointF prevFocus;
    private PointF currFocus;
    private PointF translation;
    private PointF lastDelta;
    private boolean valid;


    public MoveGestureDetector2(Context context, OnMoveListener listener) {
        super(context);
        translation = new PointF();
        lastDelta = new PointF();
        this.listener = listener;
    }

    @Override
    protected final void reset() {
        super.reset();
        valid = false;
        translation.x = 0f;
        lastDelta.x = 0;
        translation.y = 0f;
        lastDelta.y = 0;
    }

    @Override
    protected final void handleInProgress(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the gesture without calling the listener.
                reset();
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                updateEvent(event);
                if (!valid)
                    listener.onMoveEnd(this);
                reset();
                break;
            }
        }
    }

    @Override
    protected final void handleStart(int action, MotionEvent event, int downIndex, int existingPointerIndex) {
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            reset();

            // obtain copies the event, since the caller's event is recycled after dispatch; this
            // copy is the reference for every later delta.
            startEvent = MotionEvent.obtain(event);
            timeDelta = 0;

            updateEvent(event);

            if (!(valid = isValidGesture(event, downIndex, existingPointerIndex)))
                started = true;
        }
    }

    @Override
    protected final void updateEvent(MotionEvent event) {
        super.updateEvent(event);

        MotionEvent prev = startEvent;

        currFocus = GestureUtils.getCentroid(event);
        prevFocus = GestureUtils.getCentroid(prev);

        // The delta is measured from the start event's centroid, not the previous event's; with
        // different pointer counts the centroids do not match up and a zero delta is used.
        // Example: start focus (100,100) and current (130,90) give (30,-10).
        lastDelta = startEvent.getPointerCount() != event.getPointerCount() ? EMPTY_POINT : new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        // Each update adds the whole start-to-current delta, so two updates at (30,-10) total
        // (60,-20).
        translation.x = translation.x + lastDelta.x;
        translation.y = translation.y + lastDelta.y;
    }

    //
    // Public API
    //
    public final float getTranslationX() {
        return translation.x;
    }

    public final float getTranslationY() {
        return translation.y;
    }

    public static class NoOpMoveListener implements OnMoveListener {

        @Override
        public void onMoveEnd(MoveGestureDetector2 detector) {
            // no-op
        }

    }

    /**
     * Interface which fires completed gesture callback.
     */
    public interface OnMoveListener {

        void onMoveEnd(MoveGestureDetector2 detector);
    }
}
