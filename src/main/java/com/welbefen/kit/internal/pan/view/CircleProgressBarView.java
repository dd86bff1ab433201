/*
 * Draws a circular progress ring made of a background circle, an arc whose length follows a
 * progress percentage, and a small filled square at the center. onSizeChanged computes the center,
 * radius and arc bounds that onDraw relies on. setProgress turns the percentage into a sweep angle
 * and requests a redraw.
 */
package com.welbefen.kit.internal.pan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressBarView extends View {
    /**
     * 画笔
     */

    private Paint   circlePaint;                           //边框
    private String  backgroundColor       = "#00000000";   //背景色,默认透明色
    private String  progressColor         = "#09BB07";

    private int     unusedStrokeWidth     = 8;

    /**
     * 路径宽度
     */
    private int     backgroundStrokeWidth = 8;
    private int     progressStrokeWidth   = 8;             //进度


    private float   centerX;
    private float   centerY;

    /**
     * 半径
     */
    private float   radius;

    private Paint   arcPaint;                              //绘制角度的画笔，圆弧

    /**
     * 进度
     */
    private float   progress;

    /**
     * 角度
     */
    private float   sweepAngle;

    private RectF   arcBounds             = new RectF();

    private Context context;

    /**
     * Half the side of the center square in pixels, so the square is 16 px wide.
     */
    private int     frameHalfSize         = 8;
    private Paint   framePaint            = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The int cast truncates toward zero, so 1.5 px becomes 1.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
            .getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
            .getDisplayMetrics());
    }

    /**
     * Scales by ten, rounds to the nearest whole and scales back: 3.14 becomes 31.4, rounds to 31
     * and returns 3.1.
     */
    public static float roundToOneDecimal(final float floatNumber) {
        return (float) (Math.round(floatNumber * 10.0f) / 10.0d);
    }


    public interface ProgressListener {
        void onProgress(float progress);
    }

    private ProgressListener listener;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initPaints();
        initFramePaint();
    }


    /**
     * Stroke widths are raw pixels; round caps and stroke style make the arc a rounded line rather
     * than a filled wedge.
     */
    private Paint createPaint(int strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private void initPaints() {
        circlePaint = createPaint(backgroundStrokeWidth, Color.parseColor(backgroundColor));

        arcPaint = createPaint(progressStrokeWidth, Color.parseColor(progressColor));
    }

    private void drawFrame(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.set(centerX - frameHalfSize, centerY - frameHalfSize, centerX + frameHalfSize,
            centerY + frameHalfSize);
        canvas.drawRect(rectF, framePaint);
    }

    /**
     * Progress is a percentage with no clamping: 25 gives a 90 degree sweep, 100 a full circle,
     * and values outside 0 to 100 pass straight to drawArc.
     */
    public CircleProgressBarView setProgress(float progress) {
        this.progress = progress;
        sweepAngle = this.progress * 360f / 100f;
        invalidate();
        return this;
    }

    public CircleProgressBarView setProgressListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // The arc starts at 180 degrees, the leftmost point of the circle, and positive sweeps run
        // clockwise.
        canvas.drawArc(arcBounds, 180, sweepAngle, false, arcPaint);
        drawFrame(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division, so an odd width of 201 puts the center at 100.
        centerX = (w / 2);
        centerY = (h / 2 );
        // Shrinks the radius by the wider stroke so the ring stays inside the view; a 200 by 100
        // view gives a center of 100, 50 and a radius of 50 - 8 = 42.
        radius = Math.min(w, h) / 2 - Math.max(backgroundStrokeWidth, progressStrokeWidth);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    private void initFramePaint(){
        // Replaces the paint created at the field declaration; its default fill style draws the
        // center square solid.
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(Color.parseColor("#09BB07"));
        framePaint.setTextAlign(Paint.Align.CENTER);
        framePaint.setAntiAlias(true);
    }
}
