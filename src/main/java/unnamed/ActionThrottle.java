package unnamed;

import android.os.Handler;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class provides a way to run an action on a handler with a variable
 * throttle. Repeated calls to {@link #trigger()} will increase the delay
 * between subsequent runs.
 */
public class ActionThrottle {
	public static final boolean DEBUG_LOGGING = false;
	public static final int MIN_DELAY_MS = 150;
	public static final int MAX_DELAY_MS = 2500;
	final static int BACKOFF_WINDOW_MS = 500;

	/**
	 * Default-constructed throttles share this one Timer thread.
	 */
	private static Timer SHARED_TIMER = new Timer();

	private final String   key;
	private final Handler  handler;
	private final Runnable action;
	private final Timer    timer;

	private final SystemClock2 clock;
	private ThrottleTask2 pendingTask;
	private long lastRunTime;
	private int  currentDelay;
	private final int  minDelay;
	private final int  maxDelay;

	/**
	 * Create a throttle with default min and max delays.
	 *
	 * @param key     A unique name (for debugging).
	 * @param action  The action to execute.
	 * @param handler The handler to run the action on.
	 */
	public ActionThrottle(String key, Runnable action, Handler handler) {
		this(key, action, handler, MIN_DELAY_MS, MAX_DELAY_MS);
	}

	/**
	 * Create a throttle with the given min and max delays.
	 *
	 * @param key      A unique name (for debugging).
	 * @param action   The action to execute.
	 * @param handler  The handler to run the action on.
	 * @param minDelay The minimum delay to use between runs.
	 * @param maxDelay The maximum delay to use between runs.
	 */
	public ActionThrottle(String key, Runnable action, Handler handler, int minDelay, int maxDelay) {
		this(key, action, handler, minDelay, maxDelay, SystemClock2.INSTANCE, SHARED_TIMER);
	}

	ActionThrottle(String key, Runnable action, Handler handler,
				   int minDelay, int maxDelay, SystemClock2 clock, Timer timer) {
		// Rejects maxDelay below minDelay; equal values give a fixed delay.
		if (maxDelay < minDelay) {
			throw new IllegalArgumentException();
		}
		this.key = key;
		this.action = action;
		this.clock = clock;
		this.timer = timer;
		this.handler = handler;
		this.minDelay = minDelay;
		this.maxDelay = maxDelay;
		currentDelay = minDelay;
	}

	private void logMessage(String message) {
		MXLog.d("MXMail", "Throttle: [" + key + "] " + message);
	}

	private boolean hasPendingTask() {
		return pendingTask != null;
	}

	/**
	 * Force the current pending task, if any, to be cancelled and never run.
	 */
	public void cancelPending() {
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
	}

	long getLastRunTime() {
		return lastRunTime;
	}

	int getCurrentDelay() {
		return currentDelay;
	}

	/**
	 * Schedules the action to run after the current delay unless a run is already
	 * pending. If the action has been triggered frequently recently, the delay
	 * will be increased so that actions will be run less frequently.
	 */
	public void trigger() {
		// The delay is updated even while a task is pending, but that task keeps its original
		// schedule; the new delay applies only to the next scheduled task.
		updateDelay();
		if (!hasPendingTask()) {
			pendingTask = new ThrottleTask2();
			timer.schedule(pendingTask, currentDelay);
		}
	}

	/**
	 * Doubles the delay when this call comes within 500 ms of the previous call, capped at
	 * maxDelay; otherwise it resets to minDelay. With defaults: 150, 300, 600, 1200, 2400, then
	 * 2500 instead of 4800.
	 */
	void updateDelay() {
		long currentTime = clock.currentTimeMillis();
		if (currentTime - lastRunTime <= BACKOFF_WINDOW_MS) {
			currentDelay *= 2;
			if (currentDelay >= maxDelay) {
				currentDelay = maxDelay;
			}
		} else {
			currentDelay = minDelay;
		}
		// Records trigger time, not run time, so the window measures the gap between calls to
		// trigger().
		lastRunTime = currentTime;
	}

	private class ThrottleTask2 extends TimerTask {
		private boolean cancelled;

		@Override
		public boolean cancel() {
			cancelled = true;
			return super.cancel();
		}

		private class PostRunnable implements Runnable {
			@Override
			public void run() {
				// Cleared on the handler thread before the action runs, so a trigger() from inside
				// the action schedules a fresh task.
				pendingTask = null;
				// Needed because cancel() cannot recall a PostRunnable already posted to the
				// handler.
				if (!cancelled) {
					action.run();
				}
			}
		}

		@Override
		public void run() {
			// Hands off to the handler so the action runs on its thread, not on the Timer thread.
			handler.post(new PostRunnable());
		}
	}
}
