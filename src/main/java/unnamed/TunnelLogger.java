package unnamed;

/**
 * Where the tunnel writes its logs: diagnosis lines, and tagged log lines with or without
 * arguments.
 */
public interface TunnelLogger {

    void diagnosisLog(String message);

    void log(String tag, String message);

    void log(String tag, String message, Object... args);
}
