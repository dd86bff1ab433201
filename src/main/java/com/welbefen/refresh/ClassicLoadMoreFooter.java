/*
 * Footer view that shows load-more hints and a spinner. onMove switches between the normal and
 * ready hints as the pull passes a fixed threshold, onLoadMore shows the spinner, and onComplete
 * or onReset hide it again. Child views are looked up in onFinishInflate, so the callbacks assume
 * the footer was inflated from a layout holding those ids.
 */
package com.welbefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;

import unnamed.DensityUtils;

public final class ClassicLoadMoreFooter extends BaseLoadMoreFooter {

    private TextView loadMoreText;

    private ProgressBar progressBar;

    public ClassicLoadMoreFooter(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The threshold is 60 dp converted to pixels. The field has no initializer, so this
        // assignment is the value it keeps.
        this.triggerOffset = DensityUtils.dpToPx(context, 60.0F);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadMoreText = findViewById(R.id.tvLoadMore);
        progressBar = findViewById(R.id.progressbar);
    }

    private int triggerOffset;

    @Override
    public void onComplete() {
        progressBar.setVisibility(View.GONE);
        loadMoreText.setText("");
    }

    @Override
    public void onLoadMore() {
        loadMoreText.setText("");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMove(int newPull, boolean isDraggingContent, boolean isPullingDown) {
        // Hints change only while the content itself isn't being dragged.
        if (!isDraggingContent) {
            progressBar.setVisibility(View.GONE);
            // The pull is negated before the comparison. With a 120-pixel threshold, -130 gives
            // 130 and shows the ready hint, while -50 gives 50 and shows the normal hint.
            if (-newPull >= triggerOffset) {
                loadMoreText.setText(R.string.mx_xlistview_footer_hint_ready);
            } else {
                loadMoreText.setText(R.string.mx_xlistview_footer_hint_normal);
            }
        }
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(View.GONE);
        loadMoreText.setText(R.string.mx_xlistview_footer_hint_normal);
    }

}
