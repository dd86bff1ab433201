package unnamed;

import android.util.Log;

/**
 * Performance tracing of the render pipeline: a record names a traced step of an instance, with
 * its start time and duration, and is logged when reported. Tracing is off in this build: no trace
 * sink is set up, so callers skip their records.
 */
public final class PerfTracer {
    private static final String TAG = "PerfTracer";

    private PerfTracer() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static Record start(String name, String instanceId, int parentId) {
        Record record = new Record();
        record.name = name;
        record.instanceId = instanceId;
        record.parentId = parentId;
        return record;
    }

    public static final class Record {
        public String name;
        public String instanceId;
        public int parentId;
        /** Wall-clock time of the start, in milliseconds. */
        public long startTime;
        public double durationMs;

        public void report() {
            Log.d(TAG, name + " instance=" + instanceId + " parent=" + parentId + " start=" + startTime
                    + " duration=" + durationMs + "ms");
        }
    }
}
