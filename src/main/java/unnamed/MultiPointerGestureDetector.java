/*
 * Base for multi-pointer gesture detectors. handleEvent masks the action code and routes each
 * event to handleStart until a subclass sets started, then to handleInProgress. Subclasses hold
 * startEvent and previousEvent as private copies. updateEvent replaces previousEvent with a copy
 * of the current event and measures time and pressure against startEvent. reset recycles both
 * copies and clears started. isValidGesture reports whether either of two pointers lies within the
 * system edge slop of the display, using raw screen positions.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 屏幕滑动手势识别
 *
 */
public abstract class MultiPointerGestureDetector {

	protected final Context context;

	/**
	 * Only subclasses set this to true; here only reset clears it, which sends later events back
	 * to handleStart.
	 */
	protected boolean started;

	/**
	 * Holds a copy made by MotionEvent.obtain, so it must be recycled before being replaced or
	 * cleared, as reset and updateEvent do.
	 */
	protected MotionEvent previousEvent;

	protected MotionEvent startEvent;

	protected float pressure;

	protected float previousPressure;

	/**
	 * Milliseconds from startEvent to the latest event passed to updateEvent.
	 */
	protected long timeDelta;


	public MultiPointerGestureDetector(Context context) {
		this.context = context;
	}

	/**
	 * Averages every pointer's view coordinates. For example, pointers at (0,0) and (100,50) give
	 * (50,25).
	 */
	public static PointF
	getCentroid(MotionEvent event) {
		PointF ret = new PointF(0, 0);
		int count = event.getPointerCount();
		for (int i = 0; i < count; ++i) {
			ret.x += event.getX(i);
			ret.y += event.getY(i);
		}
		ret.x /= count;
		ret.y /= count;
		return ret;
	}

	/**
	 * 恢复初始值
	 */
	protected void reset() {
		if (startEvent != null) {
			startEvent.recycle();
			startEvent = null;
		}
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}
		started = false;
	}

	/**
	 * 更新事件
	 */
	@SuppressLint ("Recycle")
	protected void updateEvent(MotionEvent e) {
		// startEvent is dereferenced without a check, so a subclass must set it before calling
		// this method.
		final MotionEvent event = startEvent;
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}
		// Keeps an independent copy, because the event passed in belongs to the caller.
		previousEvent = MotionEvent.obtain(e);
		timeDelta = e.getEventTime() - event.getEventTime();
		// Reads pressure at each event's action index, i.e. the pointer that triggered that event.
		pressure = e.getPressure(e.getActionIndex());
		previousPressure = event.getPressure(event.getActionIndex());
	}

	public final long getTimeDelta() {
		return timeDelta;
	}

	/**
	 * 检测事件
	 */
	public final boolean handleEvent(MotionEvent event, int globalTrans, int globalScale) {
		// ACTION_MASK strips the pointer-index bits, so a pointer going down reads as
		// ACTION_POINTER_DOWN whatever its index.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (!started) {
			handleStart(action, event, globalTrans, globalScale);
		}else {
			handleInProgress(action, event);
		}

		return true;
	}

	protected abstract void handleInProgress(int action, MotionEvent event);

	/**
	 * 尚未开始检测时处理事件
	 */
	protected abstract void handleStart(int action, MotionEvent event, int globalTrans, int globalScale);

	/**
	 * True when either of the two pointers (the one going down and one already down) lies within
	 * the edge slop of the screen; such a gesture does not start.
	 */
	protected boolean isValidGesture(MotionEvent event, int downIndex, int existingPointerIndex) {
		// The edge slop is already scaled to pixels for the screen density, matching the pixel
		// sizes in DisplayMetrics.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
		return nearEdge(event, downIndex, edgeSlop, metrics) || nearEdge(event, existingPointerIndex, edgeSlop, metrics);
	}

	private static boolean nearEdge(MotionEvent event, int index, float edgeSlop, DisplayMetrics metrics) {
		// Raw position of the pointer: its view position moved by the offset of the event's view.
		float x = event.getX(index) + event.getRawX() - event.getX();
		float y = event.getY(index) + event.getRawY() - event.getY();
		// With widthPixels 1080 and a slop of 24, for example, any x below 24 or above 1056 counts
		// as near the edge.
		return x < edgeSlop || y < edgeSlop || x > metrics.widthPixels - edgeSlop || y > metrics.heightPixels - edgeSlop;
	}

	public final MotionEvent getPreviousEvent() {
		return previousEvent;
	}
}
