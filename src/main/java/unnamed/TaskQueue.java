package unnamed;

import java.util.LinkedList;

/**
 * Process-wide queue. A QueueDrainer thread is started only when no worker is recorded, and both
 * checks run under the instance lock.
 */
public final class TaskQueue {

    //region Fields

    Thread worker = null;
    LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private static TaskQueue INSTANCE = new TaskQueue();

    //endregion

    //region Singleton

    public static TaskQueue getInstance() {
        return TaskQueue.INSTANCE;
    }

    //endregion

    //region Public Methods
    
    public synchronized final void enqueue(Runnable r) {
        this.tasks.add(r);
        if (this.worker == null) {
            this.worker = new Thread(new QueueDrainer(this));
            this.worker.start();
        }
    }

    /**
     * Called by the worker when the queue is empty, so the next enqueue starts a new one.
     */
    synchronized final void onQueueDrained() {
        this.worker = null;
    }

    //endregion
}
