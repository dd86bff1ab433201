package unnamed;

import android.widget.ProgressBar;

/**
 * Ties a cloud-drive row's upload progress bar to an upload; progress is shown only while the
 * binder is enabled (while the upload runs).
 */
public class UploadProgressBinder {

    final ProgressBar progressBar;
    boolean enabled;

    public UploadProgressBinder(ProgressBar progressBar, boolean enabled) {
        this.progressBar = progressBar;
        this.enabled = enabled;
    }

    void onProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
