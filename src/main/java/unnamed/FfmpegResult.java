package unnamed;

/**
 * The outcome of one ffmpeg command: its exit code (0 on success) and the text it printed.
 */
public class FfmpegResult {

    public final int returnCode;

    public final String output;

    public FfmpegResult(int returnCode, String output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    public boolean isSuccess() {
        return returnCode == 0;
    }
}
