/*
 * Runs callables one after another while timing each call with System.nanoTime, and before a call
 * sleeps once the busy time gathered since the last pause passes the interval, slowing heavy use.
 * Count, min, max and total live in plain fields that execute updates after each call. A callable
 * that throws has its stack trace printed and execute returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * Throttled timer and stats recorder
 * 
 * @param <T> the callable's result type
 */
public class ThrottledTimer<T> {

	private long count;
	private long minTime;
	private long maxTime;
	private long totalTime;
	private long firstStart;
	private long lastEnd;

	private long busyTime;
	private final long intervalNanos;
	private final long sleepFactor;

	public ThrottledTimer(long intervalMillis, long sleepFactor) {
		this.intervalNanos = (intervalMillis * 1000000);
		this.sleepFactor = sleepFactor;
	}

	public long getMaxDuration() {
		return maxTime;
	}

	public T execute(Callable<T> callable) {
		// pause in proportion to the busy time accumulated since the last pause
		if (busyTime > intervalNanos) {
			// Integer division drops the remainder: a 100 ms interval is 100,000,000 ns, so
			// 250,000,000 ns busy is 2 whole intervals, times a sleepFactor of 5 gives
			// Thread.sleep(10) milliseconds; busyTime resets even when the pause is zero.
			long pause = busyTime / intervalNanos * sleepFactor;
			busyTime = 0;
			if (pause > 0) {
				try {
					Thread.sleep(pause);
				} catch (InterruptedException giveUp) {
					Thread.currentThread().interrupt();
				}
			}
		}

		T result = null;
		long start = System.nanoTime();
		if (firstStart <= 0) {
			firstStart = start;
		}
		try {
			result = callable.call();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long duration = System.nanoTime() - start;
		lastEnd = System.nanoTime();
		count++;
		if (maxTime < duration) {
			maxTime = duration;
		}

		if (duration > 0) {
			totalTime += duration;
			// Zero means no minimum yet, so the first positive duration always sets it.
			if (minTime == 0 || minTime > duration) {
				minTime = duration;
			}
		}
		busyTime += Math.max(duration, 0);

		return result;
	}

	public long getMinDuration() {
		return minTime;
	}

	public long getAverageDuration() {
		return (totalTime > 0 && count > 0) ? (totalTime / count) : 0;
	}

	public long getTotalDuration() {
		// Wall-clock span from the first call's start to the latest call's end, including sleeps
		// and gaps between calls, not the sum of durations.
		return lastEnd > firstStart ? lastEnd - firstStart : 0;
	}
}
