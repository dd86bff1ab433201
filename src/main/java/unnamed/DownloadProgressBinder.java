package unnamed;

import android.widget.ProgressBar;

import com.welbefen.kit.internal.pan.view.CircleProgressBarView;

/**
 * Ties a cloud-drive row's download progress bar to a download; progress is shown only while the
 * binder is enabled (while the download runs).
 */
public class DownloadProgressBinder {

    /** Hears a download's progress in percent. */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    final ProgressListener listener;
    boolean enabled;

    public DownloadProgressBinder(ProgressBar progressBar, boolean enabled) {
        this.listener = progressBar::setProgress;
        this.enabled = enabled;
    }

    public DownloadProgressBinder(CircleProgressBarView progressView, boolean enabled) {
        this.listener = progressView::setProgress;
        this.enabled = enabled;
    }
}
