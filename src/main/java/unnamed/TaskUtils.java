/*
 * Helpers for composing Task objects: wrap a value as an already finished task, wait for a
 * collection of tasks, read a finished task's result, and run a Callable on an Executor. whenAll
 * is the base: it registers one CountingCompletionListener for each task's success, failure and
 * cancel events, and the returned PendingTask finishes once the listener has counted as many
 * events as there are tasks. whenAllTasks and whenAllResults chain a continuation on that task to
 * build their lists.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class TaskUtils {

    /**
     * The source's task is already complete with the value when it is returned.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(result);
        return tcs.getTask();
    }

    /**
     * Completes with the given tasks once all of them have finished.
     */
    public static Task<List<Task<?>>> whenAllTasks(final Collection<? extends Task<?>> tasks) {
        return whenAll(tasks).continueWith(new TaskContinuation<Void, List<Task<?>>>() {
            @Override
            public List<Task<?>> then(Task<Void> task) throws Exception {
                // Returns the input tasks themselves, in collection iteration order, whatever each
                // one's outcome was.
                List<Task<?>> results = new ArrayList<>(tasks.size());
                results.addAll(tasks);
                return results;
            }
        });
    }

    public static <TResult> TResult await(
            Task<TResult> task)
            throws ExecutionException {
        // This does not block: any task that is not successful has its exception wrapped in an
        // ExecutionException.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }

        return task.getResult();
    }

    public static void throwIfMainThread(String message) {
        // A thread with no Looper gets null from myLooper and passes the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }


    public static <TResult> Task<List<TResult>> whenAllResults(
            final Collection<? extends Task<?>> tasks) {
        return whenAll(tasks).continueWith(new TaskContinuation<Void, List<TResult>>() {
            @Override
            public List<TResult> then(Task<Void> task) throws Exception {
                List<TResult> results = new ArrayList<>();
                for (Task<?> t : tasks) {
                    // Unchecked cast of each result, added in collection iteration order.
                    results.add((TResult) t.getResult());
                }
                return results;
            }
        });
    }

    public static Task<Void> whenAll(
            Collection<? extends Task<?>> tasks
    ) {
        // An empty collection finishes immediately with a null result and registers no listeners.
        if (tasks.isEmpty()) {
            return forResult(null);
        }
        // Every element is checked before any listener is registered, so a null element leaves no
        // listeners attached.
        for (Task<?> task : tasks) {
            if (task == null) {
                throw new NullPointerException("task can not is null");
            }
        }
        PendingTask pendingTask = new PendingTask();
        CountingCompletionListener countingCompletionListener = new CountingCompletionListener(tasks.size(), pendingTask);
        for (Task<?> task : tasks) {
            // Each task is counted once by whichever of its three events fires, with the callbacks
            // dispatched on the shared task executor.
            task.addOnSuccessListener(TaskExecutorProvider.executor(), countingCompletionListener);
            task.addOnFailureListener(TaskExecutorProvider.executor(), countingCompletionListener);
            task.addOnCanceledListener(TaskExecutorProvider.executor(), countingCompletionListener);
        }
        return pendingTask;
    }

    /**
     * The latch opens on the first success, failure or cancel event, so a caller can wait on it
     * for any outcome.
     */
    public static final class CompletionWaiter<TResult> implements CancelListener, FailureListener, SuccessListener<TResult> {

        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onSuccess(TResult result) {
            latch.countDown();
        }

        @Override
        public final void onCanceled() {
            latch.countDown();
        }

        @Override
        public final void onFailure(Exception e) {
            latch.countDown();
        }

    }

    /**
     * Exceptions thrown by the callable, or by execute when it refuses the Runnable, both end up
     * as the task's failure.
     */
    public final <TResult> Task<TResult> callOnExecutor(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tcs.setResult(callable.call());
                    } catch (Exception e) {
                        tcs.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setException(e);
        }

        return tcs.getTask();
    }

}
