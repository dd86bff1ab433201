package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the work-in-progress counter of a queue-drain operator (QueueDrainObserver): only the thread that moves it
 * from 0 drains.
 */
public abstract class WipHolder {
    protected final AtomicInteger wip = new AtomicInteger();
}
