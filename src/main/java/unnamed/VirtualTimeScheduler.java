/*
 * Runs scheduled tasks against a manually driven clock instead of real time. Workers put tasks
 * into one shared priority queue, keyed by absolute due time in nanoseconds and then by a sequence
 * number. Nothing runs until advanceBy, advanceTo or triggerActions is called. These run every due
 * task in order on the calling thread and move the clock to each task's time before running it.
 * Disposing a worker stops new scheduling and skips its queued tasks; disposing a returned handle
 * removes that one task.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class VirtualTimeScheduler extends Scheduler {

  static final class TimedRunnable implements Comparable<TimedRunnable> {

    /**
     * Absolute virtual due time in nanoseconds. Zero marks a task scheduled without a delay.
     */
    final long time;

    final Runnable run;

    final TestWorker worker;

    /**
     * Tie-breaker from the scheduler's counter, so tasks due at the same time run in the order
     * they were scheduled.
     */
    final long order;

    TimedRunnable(TestWorker worker, long time, Runnable runnable, long newOrder) {
      this.time = time;
      this.run = runnable;
      this.worker = worker;
      this.order = newOrder;
    }

    @Override
    public final int compareTo(TimedRunnable timedRunnable) {
      long thisTime = this.time;
      long otherTime = timedRunnable.time;
      if (thisTime == otherTime) {
        // For example, two tasks due at 5 ns with orders 3 and 4 compare by order, so the one with
        // order 3 runs first.
        return Preconditions.compare(this.order, timedRunnable.order);
      }
      return Preconditions.compare(thisTime, otherTime);
    }

    @Override
    public final String toString() {
      return String.format("TimedRunnable(time = %d, run = %s)", new Object[]{Long.valueOf(this.time), this.run.toString()});
    }
  }

  final class TestWorker extends Scheduler.Worker {

    /**
     * Checked both when scheduling and when a queued task comes due.
     */
    volatile boolean disposed;

    public TestWorker() {

    }

    @Override
    public final long now(@NonNull2 TimeUnit timeUnit) {
      return VirtualTimeScheduler.this.now(timeUnit);
    }

    @Override
    public final void dispose() {
      this.disposed = true;
    }

    @Override
    public final boolean isDisposed() {
      return this.disposed;
    }

    @Override
    @NonNull2
    public final Disposable schedule(@NonNull2 Runnable runnable, long delayTime, @NonNull2 TimeUnit timeUnit) {
      if (this.disposed) {
        // After disposal nothing is queued, and the returned handle does nothing.
        return EmptyDisposable.INSTANCE;
      }
      VirtualTimeScheduler scheduler = VirtualTimeScheduler.this;
      // The due time is the current virtual time plus the delay. For example, at 1000 ns a
      // 2-microsecond delay gives 1000 + 2000 = 3000 ns.
      TimedRunnable timedRunnable = new TimedRunnable(this, scheduler.virtualTime + timeUnit.toNanos(delayTime), runnable, scheduler.sequenceCounter);
      VirtualTimeScheduler outer = VirtualTimeScheduler.this;
      // The counter is read for the task before it is incremented, so each task gets a distinct
      // order.
      outer.sequenceCounter++;
      outer.queue.add(timedRunnable);
      // Disposing the handle removes the task from the queue, so it never runs.
      return io.reactivex.disposables.Disposables.fromRunnable(new RemoveTaskRunnable(timedRunnable));
    }

    @Override
    @NonNull2
    public final Disposable schedule(@NonNull2 Runnable runnable) {
      if (this.disposed) {
        return EmptyDisposable.INSTANCE;
      }
      VirtualTimeScheduler scheduler = VirtualTimeScheduler.this;
      // Time 0 sorts ahead of every task with a positive due time.
      TimedRunnable timedRunnable = new TimedRunnable(this, 0, runnable, scheduler.sequenceCounter);
      VirtualTimeScheduler outer = VirtualTimeScheduler.this;
      outer.sequenceCounter++;
      outer.queue.add(timedRunnable);
      return io.reactivex.disposables.Disposables.fromRunnable(new RemoveTaskRunnable(timedRunnable));
    }

    final class RemoveTaskRunnable implements Runnable {

      final TimedRunnable task;

      RemoveTaskRunnable(TimedRunnable timedRunnable2) {
        this.task = timedRunnable2;
      }

      @Override // java.lang.Runnable
      public final void run() {
        VirtualTimeScheduler.this.queue.remove(this.task);
      }
    }
  }

  long sequenceCounter;

  /**
   * The head is always the task with the earliest time and then the lowest order. 11 is only the
   * initial capacity.
   */
  final Queue<TimedRunnable> queue = new PriorityBlockingQueue(11);

  /**
   * The current virtual time in nanoseconds.
   */
  volatile long virtualTime;

  public VirtualTimeScheduler() {
  }

  /**
   * The head is peeked again on each pass. Tasks that running tasks schedule at or before the
   * target also run in this same call.
   */
  private void advanceTo(long targetTime) {
    while (true) {
      TimedRunnable timedRunnable = this.queue.peek();
      if (timedRunnable == null) {
        break;
      }
      long runTime = timedRunnable.time;
      if (runTime > targetTime) {
        break;
      }
      // Tasks scheduled without a delay run at the current virtual time.
      if (runTime == 0) {
        runTime = this.virtualTime;
      }
      // The clock moves to the task's due time before it runs, so now() inside the task reports
      // that time.
      this.virtualTime = runTime;
      // The task is removed before it runs, so a task that schedules more work cannot be picked up
      // twice.
      this.queue.remove(timedRunnable);
      // Tasks of a disposed worker are dropped without running.
      if (!timedRunnable.worker.disposed) {
        timedRunnable.run.run();
      }
    }
    // The clock ends at the target even when no tasks ran. A target earlier than the current time
    // moves the clock back.
    this.virtualTime = targetTime;
  }

  @Override // io.reactivex.Scheduler
  @NonNull2
  public final Scheduler.Worker createWorker() {
    return new TestWorker();
  }

  @Override // io.reactivex.Scheduler
  public final long now(@NonNull2 TimeUnit timeUnit) {
    // The conversion truncates. For example, 1,500,000 ns read in milliseconds gives 1.
    return timeUnit.convert(this.virtualTime, TimeUnit.NANOSECONDS);
  }

  public final void advanceBy(long delayTime, TimeUnit timeUnit) {
    // Relative form: the delay is converted to nanoseconds and added to the current virtual time.
    advanceTo(this.virtualTime + timeUnit.toNanos(delayTime), TimeUnit.NANOSECONDS);
  }

  public final void advanceTo(long time, TimeUnit timeUnit) {
    advanceTo(timeUnit.toNanos(time));
  }

  public final void triggerActions() {
    // Runs everything already due, including zero-time tasks, without moving the clock forward.
    advanceTo(this.virtualTime);
  }

  public VirtualTimeScheduler(long initialTime, TimeUnit unit) {
    // Starts the clock at the given time instead of zero.
    this.virtualTime = unit.toNanos(initialTime);
  }
}
