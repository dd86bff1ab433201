/*
 * Pull-to-refresh header with an arrow, a status line, a spinner and a last-updated label. onMove
 * flips the arrow up once the pull passes 80 dp and back down when it drops below that. The
 * flipped flag makes each rotation start only when the pull crosses the threshold, not on every
 * move event. onRefresh swaps the arrow for the spinner, onComplete records the finish time for
 * the label, and onReset hides the arrow and spinner before the next pull. Views are looked up in
 * onFinishInflate, so every callback relies on inflation from a layout holding those ids.
 */
package com.welbefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.DensityUtils;

/**
 * 头部
 */
public final class ClassicRefreshHeader extends BaseRefreshHeader {

    private TextView refreshText;

    private TextView lastTimeText;

    private int flipOffset;

    private Animation rotateUpAnimation;

    private Animation rotateDownAnimation;

    private ImageView arrowView;

    private ProgressBar progressBar;

    /**
     * This is true after the rotate-up animation has started. onComplete and onReset clear it so
     * the next crossing of the threshold starts that animation again.
     */
    private boolean flipped = false;

    /**
     * Label text for when the last refresh finished.
     */
    private String lastUpdateText;

    public ClassicRefreshHeader(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flipOffset = DensityUtils.dpToPx(context, 80.0F);
        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.mx_rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.mx_rotate_down);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshText = findViewById(R.id.tvRefresh);
        lastTimeText = findViewById(R.id.tvLastTime);
        arrowView = findViewById(R.id.ivArrow);
        progressBar = findViewById(R.id.progressbar);
        refreshText.setText(R.string.mx_xlistview_header_hint_normal);
        // Until a refresh completes, the label shows the time at which the view was inflated.
        lastUpdateText = formatLastUpdate(getContext());
        lastTimeText.setText(lastUpdateText);
    }

    @Override
    public void onComplete() {
        flipped = false;
        // The new time is only stored here. It reaches the label at the next onMove call that
        // isn't dragging content.
        lastUpdateText = formatLastUpdate(getContext());
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
    }

    @Override
    public void onMove(int newPull, boolean isDraggingContent, boolean isPullingDown) {
        if (!isDraggingContent) {
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Pulls beyond flipOffset show the ready hint. The up rotation starts only on the
            // first such move.
            if (newPull > flipOffset) {
                refreshText.setText(R.string.mx_xlistview_header_hint_ready);
                if (!flipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                    flipped = true;
                }
            } else if (newPull < flipOffset) {
                if (flipped) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnimation);
                    flipped = false;
                }
                refreshText.setText(R.string.mx_xlistview_header_hint_normal);
            }

            // Shows the time recorded when the last refresh finished.
            lastTimeText.setText(lastUpdateText);
        }
    }

    private static String formatLastUpdate(Context context) {
        // The current time is formatted with a pattern read from resources and inserted into a
        // fixed label. The English locale keeps locale-sensitive parts of the pattern from
        // following the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.mx_refresh_format_m_d), Locale.ENGLISH);
        String text = "最后更新: %s";
        String time = dateFormat.format(new Date());
        return String.format(text, time);
    }

    @Override
    public void onRefresh() {
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshText.setText(R.string.mx_xlistview_header_hint_loading);
    }

    @Override
    public void onReset() {
        flipped = false;
        arrowView.clearAnimation();
        arrowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
