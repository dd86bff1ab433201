package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

/**
 * The bus whose background deliveries EventQueueDispatcher runs: the executor they run on, the
 * logger for their failures, and the delivery of one queued event to its subscriber, which each
 * bus does its own way.
 */
abstract class EventBus {
    private final ExecutorService executor;
    private final Logger logger;

    EventBus(ExecutorService executor, Logger logger) {
        this.executor = executor;
        this.logger = logger;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    Logger getLogger() {
        return logger;
    }

    /** Takes the event and its subscriber out of the queued item, frees the item, then delivers. */
    void dispatch(ObjectPool item) {
        Object event = item.payload;
        Subscriber subscriber = (Subscriber) item.target;
        ObjectPool.recycle(item);
        deliver(subscriber, event);
    }

    abstract void deliver(Subscriber subscriber, Object event);
}
