/*
 * Specializes the base gesture detector for scaling and adds no detection logic of its own. Its
 * listener turns the base begin, update and finish callbacks into final methods that cast the
 * detector to ScaleDetector and forward to the scale callbacks.
 */
package unnamed;

import android.content.Context;

public final class ScaleDetector extends BaseGestureDetector {
	/**
	 * Forwards the base listener callbacks to callbacks typed with {@link ScaleDetector}.
	 */
	public static abstract class ScaleGestureListener implements BaseGestureDetector.Listener {
		/**
		 * Subclasses implement only these three methods, because the base callbacks are final.
		 */
		public abstract boolean onScaleBegin(ScaleDetector detector);
		public abstract boolean onScaleUpdate(ScaleDetector detector);
		public abstract void onScaleFinish(ScaleDetector detector);


		@Override
		public final boolean onUpdate(BaseGestureDetector detector) {
			return onScaleUpdate((ScaleDetector) detector);
		}

		@Override
		public final boolean onBegin(BaseGestureDetector detector) {
			return onScaleBegin((ScaleDetector) detector);
		}

		@Override
		public final void onFinish(BaseGestureDetector detector) {
			onScaleFinish((ScaleDetector) detector);
		}

	}

	public ScaleDetector(Context context, ScaleGestureListener listener) {
		super(context, listener);
	}

}
