package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs file jobs one after another: each job is handed to the executor when the one before it
 * reports completion (complete or onTaskFinished), and the callback hears onSuccess once the last
 * one is done.
 */
public class FileTransferTask {

    private final Executor executor;
    private final MXCommonCallBack callback;
    private final Queue<Runnable> jobs = new ArrayDeque<>();
    private boolean started;
    private boolean finished;

    public FileTransferTask(Executor executor, MXCommonCallBack callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public synchronized void add(Runnable job) {
        jobs.add(job);
    }

    public void start() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        runNext();
    }

    /** The running job is done: the next one starts, or the callback hears the end. */
    public void complete() {
        runNext();
    }

    public void onTaskFinished() {
        complete();
    }

    private void runNext() {
        Runnable next;
        synchronized (this) {
            if (finished) {
                return;
            }
            next = jobs.poll();
            if (next == null) {
                finished = true;
            }
        }
        if (next != null) {
            executor.execute(next);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
