/*
 * Sends each log call to up to two sinks, the primary first and then the secondary, skipping a
 * sink that is null; flush does nothing.
 */
package unnamed;

public class CompositeLogger implements LogSink {
    private LogSink primaryLogger;
    private LogSink secondaryLogger;

    public CompositeLogger(LogSink primary, LogSink secondary) {
        this.primaryLogger = primary;
        this.secondaryLogger = secondary;
    }

    @Override
    public void log(String message) {
        LogSink primary = this.primaryLogger;
        // Because of the null checks, the composite can wrap a single sink by passing null for the
        // other one.
        if (primary != null) {
            primary.log(message);
        }
        LogSink secondary = this.secondaryLogger;
        if (secondary != null) {
            secondary.log(message);
        }
    }

    @Override
    public void log(String message, Throwable throwable) {
        LogSink primary = this.primaryLogger;
        if (primary != null) {
            primary.log(message, throwable);
        }
        LogSink secondary = this.secondaryLogger;
        if (secondary != null) {
            secondary.log(message, throwable);
        }
    }

    /**
     * Flush is not forwarded to either sink, so a buffering sink behind this composite is never
     * told to flush.
     */
    @Override
    public void flush(String message) {
    }
}
