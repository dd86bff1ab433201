/*
 * Progress indicator that inflates a pie view for a BigImageView and shows percentages on it.
 * createIndicatorView must run before onProgress has any effect; onStart and onFinish do nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.biv.progress.ProgressPieView;
import com.welbefen.kit.internal.common.view.biv.view.BigImageView;

import java.util.Locale;

public class ProgressPieIndicator implements ProgressIndicator{
    private ProgressPieView progressView;

    public ProgressPieIndicator() {
    }

    @Override
    public View createIndicatorView(BigImageView parent) {
        // attachToRoot is false, so the returned view is added by the caller, not by the inflater.
        progressView = (ProgressPieView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_biv_progress_pie_indicator, parent, false);
        return progressView;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(int progress) {
        // Values outside 0 to 100 are dropped, e.g. 101 leaves the view unchanged.
        if (progress < 0 || progress > 100) {
            return;
        }
        if (progressView != null) {
            progressView.setProgress(progress);
            // Progress 42 shows "42%", since "%%" prints a literal percent sign.
            progressView.setText(String.format(Locale.getDefault(), "%d%%", progress));
        }
    }

}
