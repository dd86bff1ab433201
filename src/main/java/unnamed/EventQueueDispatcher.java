/*
 * Delivers events to subscribers one after another on the bus executor. accept enqueues a pooled
 * subscriber-event pair and, if no drain is running, starts this Runnable. run dispatches items
 * until the queue stays empty, then clears draining so the next accept starts a new run.
 */
package unnamed;

import java.util.logging.Level;

final class EventQueueDispatcher implements Runnable, ResultConsumer2 {

    private final EventQueue queue;
    private final EventBus dispatcher;
    private volatile boolean draining;

    EventQueueDispatcher(final EventBus dispatcher) {
        this.dispatcher = dispatcher;
        this.queue = new EventQueue();
    }

    @Override
    public void accept(final Subscriber subscriber, final Object event) {
        final ObjectPool eventPool = ObjectPool.obtain(subscriber, event);

        synchronized (this) {
            queue.enqueue(eventPool);

            if (!draining) {
                draining = true;
                dispatcher.getExecutor().execute(this);
            }
        }
    }

    @Override
    public void run() {
        boolean exited = false;
        try {
            while (true) {
                ObjectPool eventPool = queue.poll(1000);
                if (eventPool == null) {
                    // The empty check is repeated under the lock accept uses, so an item enqueued
                    // after the timed poll cannot be left waiting while draining is still true.
                    synchronized (this) {
                        eventPool = queue.tryPoll();
                        if (eventPool == null) {
                            draining = false;
                            exited = true;
                            return;
                        }
                    }
                }
                dispatcher.dispatch(eventPool);
            }
        } catch (InterruptedException e) {
            dispatcher.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
        } finally {
            // After an interrupt, draining is cleared so a later accept starts a fresh run.
            if (!exited) {
                synchronized (this) {
                    draining = false;
                }
            }
        }
    }
}
