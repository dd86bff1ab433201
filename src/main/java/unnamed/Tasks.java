/*
 * Offers static entry points for creating, settling, combining and waiting on tasks, forwarding
 * the work to TaskUtils and one shared helper instance. The call variants submit a Callable to a
 * UI-thread, background or caller-supplied executor, and forResult and forException build tasks
 * that are already settled. The blocking await variants first call throwIfMainThread. While the
 * task is still running, they register a CompletionWaiter as both success and failure listener and
 * wait on its latch, then read the outcome through TaskUtils.await.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Tasks {
    /**
     * Shared by every call variant, so all submissions go through this one instance.
     */
    private static TaskUtils helper = new TaskUtils();

    public static Task<List<Task<?>>> whenAll(Collection<? extends Task<?>> tasks) {
        return TaskUtils.whenAllTasks(tasks);
    }

    public static Task<List<Task<?>>> whenAll(Task<?>... tasks) {
        return TaskUtils.whenAllTasks(Arrays.asList(tasks));
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        TaskUtils.throwIfMainThread("await must not be called on the UI thread");
        // An already finished task is read at once, without registering listeners.
        if (task.isComplete())
            return TaskUtils.await(task);
        TaskUtils.CompletionWaiter postAndWait = new TaskUtils.CompletionWaiter<>();
        // Registering for both success and failure lets the latch be released whichever way the
        // task ends; the wait below has no time limit.
        task.addOnSuccessListener(postAndWait).addOnFailureListener(postAndWait);
        postAndWait.latch.await();
        return TaskUtils.await(task);

    }

    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit units) throws ExecutionException,
            InterruptedException, TimeoutException {
        TaskUtils.throwIfMainThread("await must not be called on the UI thread");
        if (!task.isComplete()) {
            TaskUtils.CompletionWaiter
                    waiter = new TaskUtils.CompletionWaiter<>();
            task.addOnSuccessListener(waiter).addOnFailureListener(waiter);
            // latch.await returns false when the timeout elapses first, and that becomes a
            // TimeoutException; a task that is already complete skips the wait.
            if (!waiter.latch.await(timeout, units)) {
                throw new TimeoutException("Timed out waiting for Task");
            }
        }
        return TaskUtils.await(task);
    }


    /**
     * Runs the callable on the UI-thread executor; callInBackground below uses the background
     * executor instead.
     */
    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return helper.callOnExecutor(TaskExecutors.uiThread(), callable);
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return helper.callOnExecutor(TaskExecutors.background(), callable);
    }


    public static <TResult> Task<TResult> call(Executor executor,
                                               Callable<TResult> callable) {
        return helper.callOnExecutor(executor, callable);
    }

    public static <TResult> Task<TResult> pendingTask() {
        PendingTask<TResult> task = new PendingTask<>();
        return task;
    }


    public static <TResult> Task<TResult> forException(Exception e) {
        // The source is failed right away, so the returned task is already in the failed state.
        TaskCompletionSource task = new TaskCompletionSource<>();
        task.setException(e);
        return task.getTask();
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return TaskUtils.forResult(result);
    }


    /**
     * Unlike whenAll, which yields the list of tasks, this variant yields no value, and
     * whenAllResult yields the tasks' results.
     */
    public static Task<Void> whenAllComplete(Collection<? extends Task<?>> tasks) {
        return TaskUtils.whenAll(tasks);
    }

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list view.
     */
    public static Task<Void> whenAllComplete(Task<?>... tasks) {
        return TaskUtils.whenAll(Arrays.asList(tasks));
    }

    public static <TResult> Task<List<TResult>> whenAllResult(
            Collection<? extends Task<TResult>> tasks) {
        return TaskUtils.whenAllResults(tasks);
    }

    public static <TResult> Task<List<TResult>> whenAllResult(Task<?>... tasks) {
        return TaskUtils.whenAllResults(Arrays.asList(tasks));
    }

}
