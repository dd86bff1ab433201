/*
 * Runs one FFmpeg command on an AsyncTask background thread, packs the return code and the last
 * command output into an FfmpegResult, and hands it to the callback on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

public class FfmpegTask extends AsyncTask<String, FfmpegResult, FfmpegResult> {

    private final String command;

    private final TaskCallback callback;

    public FfmpegTask(String cmd, TaskCallback callback) {
        this.command = cmd;
        this.callback = callback;
    }

    @Override
    protected FfmpegResult doInBackground(String... params) {

        // The execute arguments are ignored, because the command is fixed at construction.
        int rc = com.arthenica.mobileffmpeg.FFmpeg.execute(command);
        return new FfmpegResult(rc, com.arthenica.mobileffmpeg.Config.getLastCommandOutput());
    }

    @Override
    protected void onPostExecute(FfmpegResult result) {

        if (callback != null) {
            callback.onResult(result);
        }
    }
}
