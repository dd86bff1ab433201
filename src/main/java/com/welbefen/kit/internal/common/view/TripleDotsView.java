/*
 * Draws up to three filled circles in a row, vertically centred, and animates how many are visible
 * in an endless loop. Attributes are read first because the dot positions, radius and paint colour
 * are all computed from them. A ValueAnimator then sets visibleDotCount on each tick and
 * invalidates, so onDraw paints that many dots.
 */
package com.welbefen.kit.internal.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welbefen.kit.R;

public class TripleDotsView extends View {
    private float radius = 5;
    private float margin = 5;
    private int color = Color.BLACK;

    private Paint paint;
    private ValueAnimator animator;

    // 三个圆心 X 坐标（Y 固定）
    private final float[] dotPositions = new float[3];

    private int visibleDotCount = 0;   // 动画用：显示几个点

    public TripleDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initDots();
    }

    private void initDots() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        // 计算三个点的位置
        for (int i = 0; i < dotPositions.length; i++) {
            // Each centre sits one diameter plus one margin right of the previous one; with radius
            // 5 and margin 5 the centres are at 5, 20 and 35.
            dotPositions[i] = radius + i * 2 * radius + i * margin;
        }

        startAnimation();
    }

    private void startAnimation() {
        // Both 3 and 4 draw all three dots, because onDraw caps the count at the array length.
        animator = ValueAnimator.ofInt(0, 4); // 0,1,2,3,4
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        animator.addUpdateListener(this::onAnimationTick);
        animator.start();
    }

    private void onAnimationTick(ValueAnimator animation) {
        visibleDotCount = (int) animation.getAnimatedValue();
        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXTripleDots);

        // The fallback 5 is in pixels, and these values replace the field defaults before initDots
        // uses them.
        radius = a.getDimensionPixelSize(R.styleable.MXTripleDots_radius, 5);
        margin = a.getDimensionPixelSize(R.styleable.MXTripleDots_margin, 5);
        color = a.getColor(R.styleable.MXTripleDots_color, Color.BLACK);

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (animator == null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Nulling the animator lets onAttachedToWindow start a new one when the view is attached
        // again.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (visibleDotCount <= 0) {
            return;  // 0个点不绘制
        }

        // 绘制当前需要显示的点数
        for (int i = 0; i < visibleDotCount && i < dotPositions.length; i++) {
            float cx = dotPositions[i];
            float cy = getHeight() / 2f;

            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
