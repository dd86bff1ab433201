package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public final class MoveGestureDetector extends BaseGestureDetector {

	private static final PointF ZERO_POINT = new PointF();
	private final MoveGestureListener listener;

	/**
	* Listener to handle MoveGestureDetector gestures.
	*/
	public interface MoveGestureListener {//监听接口

		boolean onMoveBegin(MoveGestureDetector detector);
		boolean onMove(MoveGestureDetector detector);
		void onMoveEnd(MoveGestureDetector detector);

	}

	private PointF currentFocus;
	private PointF previousFocus;
	private boolean moved;
	private PointF totalDelta = new PointF();
	private PointF delta = new PointF();

	public MoveGestureDetector(Context context, MoveGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected final void reset() {
		super.reset();
		moved = false;
	}

	@Override
	protected final void handleActionEvent(int action, MotionEvent event) {
		switch(action) {
			case MotionEvent.ACTION_POINTER_UP:
				this.updateFocus(event);
				/*
				 * onMoveEnd is only triggered if an onMoveBegin had been triggered.
				 */
				if (!moved) listener.onMoveEnd(this);
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!moved) listener.onMoveEnd(this);
				reset();
				break;
			case MotionEvent.ACTION_MOVE:
				this.updateFocus(event);

				if (pressure / previousPressure > 0.67F
						&& listener.onMove(this)) {
					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(event);
				}
		}
	}

	@Override
	protected final void handlePointerEvent(int action, MotionEvent event, int pointerTrueId, int pointerIndex) {
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			reset();
			previousEvent = MotionEvent.obtain(event);
			timeDelta = 0;
			updateFocus(event);
			moved = checkMovement(event, pointerTrueId, pointerIndex);
			if (!moved) {
				started = listener.onMoveBegin(this);
			}
		}
		else if (action == MotionEvent.ACTION_MOVE){
			if (moved) {
				moved = checkMovement(event, pointerTrueId, pointerIndex);
				if (!moved){
					started = listener.onMoveBegin(this);
				}
			}
		}
	}

	@Override
	protected final void updateFocus(MotionEvent event) {
		super.updateFocus(event);

		MotionEvent prev = previousEvent;

		currentFocus = MultiPointerGestureDetector.getCentroid(event);
		previousFocus = MultiPointerGestureDetector.getCentroid(prev);
		/*
		 * A change in pointer count during a move event results in a poor
		 * calculation of the focus. The move will be ignored by ignoring any
		 * delta when either previous or current event is the last or first
		 * after a pointer count change.
		 */
		delta = (prev.getPointerCount() != event.getPointerCount()) ? ZERO_POINT : new PointF(currentFocus.x - previousFocus.x, currentFocus.y - previousFocus.y);//求delta

		totalDelta.x += delta.x;
		totalDelta.y += delta.y;
	}

	/**
	* @return The change in focal point (center of all active pointers) since the previous move event.
	*/
	public final PointF getDelta() {
		return this.delta;
	}
}
