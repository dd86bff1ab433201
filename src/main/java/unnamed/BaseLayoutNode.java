package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An action whose run can be traced: each action gets its own trace id (tag), knows when it was
 * created and how long it waited in the UI queue, and reports its steps and its end to PerfTracer.
 */
public abstract class BaseLayoutNode {
    private static final AtomicInteger NEXT_TAG = new AtomicInteger(1);

    /**
     * The trace id of this action; its traced steps name it as their parent.
     */
    public final int tag = NEXT_TAG.getAndIncrement();

    /**
     * Milliseconds between posting the action to the UI thread and the start of its run.
     */
    public long uptimeDelay;

    /**
     * Wall-clock time of the action's creation, in milliseconds.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Reports one traced step of this action. The phase names the kind of step ("X" a step with a
     * duration, "I" an instant); the record keeps the name, instance, start and duration.
     */
    protected void traceEvent(String name, String phase, String instanceId, double durationMs, long startTime) {
        PerfTracer.Record record = PerfTracer.start(name, instanceId, tag);
        record.durationMs = durationMs;
        record.startTime = startTime;
        record.report();
    }

    /**
     * Reports the end of this action: its whole run from its creation to now.
     */
    public void recordEnd() {
        PerfTracer.Record record = PerfTracer.start(getClass().getSimpleName(), null, tag);
        record.startTime = startTime;
        record.durationMs = System.currentTimeMillis() - startTime;
        record.report();
    }
}
