package unnamed;

/**
 * Hears one file's download: start, progress in bytes, completion, or an error message.
 */
public interface DownloadListener2 {

    void start();

    void progress(long completedLength, long totalLength);

    void completed();

    void error(String errorMessage);
}
