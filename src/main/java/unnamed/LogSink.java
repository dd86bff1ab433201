package unnamed;

/**
 * Where log lines go: a message, a message with its error, and a flush.
 */
public interface LogSink {
    void log(String message);

    void log(String message, Throwable throwable);

    void flush(String message);
}
