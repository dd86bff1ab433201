package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base of the multi-touch gesture detectors. Until a gesture has started, each touch event goes to
 * handlePointerEvent; once one has started, to handleActionEvent. By default a second pointer
 * going down begins the gesture, moves update it and a pointer going up or a cancel finishes it,
 * each reported to the listener.
 */
public abstract class BaseGestureDetector {

    /**
     * Hears the gesture of a detector begin, change and finish. onBegin answers whether the
     * gesture goes on.
     */
    public interface Listener {
        boolean onBegin(BaseGestureDetector detector);

        boolean onUpdate(BaseGestureDetector detector);

        void onFinish(BaseGestureDetector detector);
    }

    protected final Context context;
    private final Listener baseListener;
    private final float edgeSlop;

    protected boolean started;
    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;
    protected float pressure;
    protected float previousPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this(context, null);
    }

    public BaseGestureDetector(Context context, Listener listener) {
        this.context = context;
        this.baseListener = listener;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Feeds a touch event to the detector; always takes it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (!started) {
            int pointerIndex = event.getActionIndex();
            handlePointerEvent(action, event, event.getPointerId(pointerIndex), pointerIndex);
        } else {
            handleActionEvent(action, event);
        }
        return true;
    }

    /**
     * An event while no gesture runs: a second pointer going down begins one.
     */
    protected void handlePointerEvent(int action, MotionEvent event, int pointerTrueId, int pointerIndex) {
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            reset();
            previousEvent = MotionEvent.obtain(event);
            timeDelta = 0;
            updateFocus(event);
            if (!checkMovement(event, pointerTrueId, pointerIndex)) {
                started = baseListener.onBegin(this);
            }
        }
    }

    /**
     * An event while a gesture runs: a move updates it, a pointer going up or a cancel ends it.
     */
    protected void handleActionEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                updateFocus(event);
                baseListener.onFinish(this);
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                baseListener.onFinish(this);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                updateFocus(event);
                // Pressure dropping sharply means a pointer is lifting; that event is not used.
                if (pressure / previousPressure > 0.67F && baseListener.onUpdate(this)) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the event as the current one, with its pressure, the previous event's pressure and the
     * time between the two.
     */
    protected void updateFocus(MotionEvent event) {
        MotionEvent prev = previousEvent;
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);
        timeDelta = event.getEventTime() - prev.getEventTime();
        pressure = event.getPressure(event.getActionIndex());
        previousPressure = prev.getPressure(prev.getActionIndex());
    }

    /**
     * Whether the pointer that went down lies within the edge slop of the screen, where a gesture
     * is not begun.
     */
    protected boolean checkMovement(MotionEvent event, int pointerTrueId, int pointerIndex) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float rightSlop = metrics.widthPixels - edgeSlop;
        float bottomSlop = metrics.heightPixels - edgeSlop;
        float x = event.getRawX() + event.getX(pointerIndex) - event.getX();
        float y = event.getRawY() + event.getY(pointerIndex) - event.getY();
        return x < edgeSlop || y < edgeSlop || x > rightSlop || y > bottomSlop;
    }

    /**
     * Drops the kept events and ends the gesture.
     */
    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        started = false;
    }
}
