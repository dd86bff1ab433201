package unnamed;

import android.view.View;

import com.welbefen.kit.internal.common.view.biv.view.BigImageView;

/**
 * Shows the loading progress of a BigImageView's image: its view, then start, progress in percent
 * and finish.
 */
public interface ProgressIndicator {
    View createIndicatorView(BigImageView parent);

    void onStart();

    void onProgress(int progress);

    void onFinish();
}
