/*
 * Empties a TaskQueue's task list on whichever thread runs it, running the tasks from the front of
 * the list, and then notifies the queue that draining has ended.
 */
package unnamed;

import android.os.Process;

final class QueueDrainer implements Runnable {
    final TaskQueue owner;

    QueueDrainer(TaskQueue centerCodeModelQueue) {
        this.owner = centerCodeModelQueue;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            while (!owner.tasks.isEmpty()) {
                // Items are taken from the front each time, so tasks added during the drain also
                // run, and null entries are skipped.
                Runnable queueItems = owner.tasks.get(0);
                owner.tasks.remove(0);
                if (queueItems != null)
                    queueItems.run();
            }
        } catch (Exception ex) {
        } finally {
            // Because this sits in finally, the queue is notified even when a task throws; such an
            // exception ends the loop and leaves the remaining tasks in the list.
            owner.onQueueDrained();
        }
    }
}
