package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The counters of a queue-draining subscriber: the work-in-progress count that serializes
 * emission, and the amount the downstream requested.
 */
public abstract class BaseSubscription {
    final AtomicInteger wip = new AtomicInteger();
    final AtomicLong requested = new AtomicLong();
}
