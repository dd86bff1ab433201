/*
 * Draws a faint full circle as a track, with a white round-capped arc over it whose sweep is
 * proportional to mCurrent, starting at the top. The ring fills the padded area, inset by half the
 * stroke so that the stroke is not clipped. setmCurrent clamps the value and redraws.
 */
package com.welbefen.kit.ui.widget.customvideoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class CircleProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mCurrent;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 3 dp stroke converted to pixels, shared by both paints so the arc lies exactly on the
        // track.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setmCurrent(int current) {
        // Clamped to 0..100, so 150 draws a full ring and -5 draws an empty one.
        mCurrent = Math.max(0, Math.min(100, current));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so half its width is inset on every side to keep it
        // inside the view.
        float inset = progressPaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // -90 degrees is the top. For example, 25 gives a 90-degree clockwise sweep that ends at
        // the right-hand side.
        canvas.drawArc(oval, -90, 360f * mCurrent / 100f, false, progressPaint);
    }
}
