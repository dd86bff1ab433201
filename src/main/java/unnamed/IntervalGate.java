/*
 * Gate that reports whether intervalMs has passed since the last enabling toggle. The timestamp is
 * passed to h1.c under the key and read back with h1.a when the in-memory value is still 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col.n3.h1;

public final class IntervalGate extends ProgressListener {
    private long lastTimestamp;
    private int intervalMs;
    private String key;
    private Context context;

    public IntervalGate(Context context, int intervalMs, String key, ProgressListener listener) {
        super(listener);
        this.intervalMs = intervalMs;
        this.key = key;
        this.context = context;
    }

    @Override
    public final void onToggle(boolean z) {
        super.onToggle(z);
        if (z) {
            // Only a true toggle records a new timestamp; a false toggle leaves the gate timing
            // unchanged.
            this.lastTimestamp = System.currentTimeMillis();
            h1.c(this.context, this.key, String.valueOf(this.lastTimestamp));
        }
    }

    @Override
    protected final boolean isIntervalElapsed() {
        // A zero timestamp triggers one stored read. An empty stored string leaves it 0, so the
        // check passes at once.
        if (this.lastTimestamp == 0) {
            String stored = h1.a(this.context, this.key);
            long j = 0;
            if (!TextUtils.isEmpty(stored)) {
                // A stored value that is not a number makes parseLong throw NumberFormatException
                // out of this method.
                j = Long.parseLong(stored);
            }
            this.lastTimestamp = j;
        }
        // Example: with intervalMs 60000 and the last toggle 1000 ms ago, this returns false.
        return System.currentTimeMillis() - this.lastTimestamp >= ((long) this.intervalMs);
    }
}
