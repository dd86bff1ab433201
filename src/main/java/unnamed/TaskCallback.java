package unnamed;

/**
 * Hears the result of an FfmpegTask, on the main thread.
 */
public interface TaskCallback {
    void onResult(FfmpegResult result);
}
