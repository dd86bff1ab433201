package unnamed;

/**
 * Converts timings for trace records into milliseconds.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static double formatNanos(long nanos) {
        return nanos / 1_000_000d;
    }

    /**
     * Milliseconds passed since the given wall-clock time.
     */
    public static double elapsedMillis(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }
}
