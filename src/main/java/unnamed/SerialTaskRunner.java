/*
 * Runs queued tasks one at a time on the caller's thread. Each runNext call takes the next task,
 * and the callback gets onSuccess when runNext finds the queue empty. cancel blocks further
 * runNext calls and reports an error. A later enqueue clears the cancellation.
 */
package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialTaskRunner {
    Runnable currentTask;
    MXCommonCallBack callback;
    final Executor executor;
    final Queue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    boolean cancelled = false;

    public SerialTaskRunner(Executor executor, MXCommonCallBack callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public int getPendingCount() {
        return this.taskQueue.size();
    }

    public void enqueue(Runnable task) {
        // Enqueuing reopens a cancelled runner.
        this.cancelled = false;
        this.taskQueue.add(task);
    }

    // Runs the next queued task; reports success once the queue is empty.
    public void runNext() {
        if (!this.cancelled) {
            // poll returns null on an empty queue; the null is also stored as the current task.
            Runnable task = this.taskQueue.poll();
            this.currentTask = task;
            if (task != null) {
                this.runTask(task);
            } else {
                Collection queue = this.taskQueue;
                if (queue != null && queue.size() == 0 && this.callback != null) {
                    // Success is reported with a null result.
                    this.callback.onSuccess(null);
                }
            }

        }
    }

    /**
     * Synchronizing on the runner keeps two runTask calls from overlapping.
     */
    public synchronized void runTask(Runnable task) {
        task.run();
    }

    // Stops further tasks, drops the head of the queue and reports an error.
    public void cancel() {
        this.cancelled = true;
        Collection queue = this.taskQueue;
        if (queue != null && queue.size() > 0) {
            // Removes the task at the head, which is the next one not yet run, since the current
            // one was already polled.
            this.taskQueue.remove();
            this.callback.mxError(null);
        }

    }
}
