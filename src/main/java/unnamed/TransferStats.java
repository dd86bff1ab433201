/*
 * Per-instance transfer counters: received bytes are set absolutely, sent bytes and total time are
 * summed, and a counter is incremented. createdAt is fixed when the object is built, and nothing
 * here synchronizes access.
 */
package unnamed;

public class TransferStats {
    private final long createdAt = System.currentTimeMillis();
    private long rxBytes;
    private long txBytes;
    private long count;
    private long totalTime;

    /**
     * Returns 1 when the external call reports true and 0 otherwise.
     */
    public int getPushServiceState() {
        return com.xiaomi.push.service.h.q() ? 1 : 0;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void incrementCount() {
        count++;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void addTxBytes(long bytes) {
        txBytes += bytes;
    }

    public long getCount() {
        return count;
    }

    public void addTotalTime(long time) {
        totalTime += time;
    }

    public long getTotalTime() {
        return totalTime;
    }
}
