/*
 * Draws a spinner of seven rounded line segments around the view centre, all in one colour with
 * falling alpha, and turns it by stepping the start angle. The constructor creates a main-looper
 * Handler with a runnable that adds mAngleGradient to mStartAngle, redraws, and re-posts itself
 * every 50 ms. setup reads colour, start angle, stroke width and the auto-start flag from
 * attributes and then builds the alpha ramp in initialize. Attaching starts the loop when
 * auto-start is set, detaching stops it, and start and stop can also be called directly.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;

public class ChrysanthemumLoadingView extends View {

    private int mColor = Color.argb(255,255,255,255);
    private int mStartAngle = 0;
    private float mStrokeWidth = 0;
    private Paint mPaint;
    /**
     * 线条的条数
     */
    private final int mLineCount = 7;
    /**
     * 条数 最小透明度 固定
     */
    private final int minAlpha = 0;
    /**
     * Integer division: 360/7 gives 51, so the seven segments span 357 degrees.
     */
    private final int mAngleGradient = 360/mLineCount;
    /**
     * 颜色集数组
     */
    private int[] mColors = new int[mLineCount];
    private Handler mAnimHandler;
    private Runnable mAnimRunnable;

    /**
     * 是否自动加载 默认加载
     */
    private boolean isAutoStart;

    public ChrysanthemumLoadingView(Context context) {
        this(context, null);
    }

    public ChrysanthemumLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChrysanthemumLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimHandler = new Handler(Looper.getMainLooper());
        mAnimRunnable = new Runnable() {
            @Override
            public void run() {
                // The angle keeps growing; pointX and pointY go through cos and sin, so multiples
                // of 360 draw the same.
                mStartAngle += mAngleGradient;
                invalidate();
                // Re-posting itself keeps the loop running until stop removes the callback.
                mAnimHandler.postDelayed(this, 50);
            }
        };
        // mColors is built here from the mColor read from attributes.
        setup(context, attrs, defStyleAttr, 0);
    }

    /**
     * Rebuilds the paint and the alpha ramp from mColor; it must run before onDraw, which uses
     * both.
     */
    private void initialize() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 起始透明度
        int startAlpha = Color.alpha(mColor);
        // 初始色
        int initRed = Color.red(mColor);
        int initGreen = Color.green(mColor);
        int initBlue = Color.blue(mColor);
        // 透明度差
        int diffAlpha = Math.abs(minAlpha - startAlpha);
        // 透明度每次递减的差值
        int perAlpha = diffAlpha/mLineCount;
        // 每个条赋值alpha
        for (int i = 0; i < mColors.length; i++) {
            // Segment 0 keeps the full starting alpha, and each later segment, drawn further
            // behind the leading angle, is fainter.
            mColors[i] = Color.argb(startAlpha - perAlpha * i, initRed, initGreen, initBlue);
        }
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 构造新的点 X 值
     * @param rotation 角度
     * @param radius 半径
     * @return x
     */
    private float pointX(int rotation, float radius) {
        // Degrees are converted to radians; because canvas y grows downward, rising angles turn
        // clockwise on screen.
        double rad = rotation * Math.PI / 180;
        return (float)(radius * Math.cos(rad));
    }
    /**
     * 构造新的点 Y 值
     * @param rotation 角度
     * @param radius 半径
     * @return y
     */
    private float pointY(int rotation, float radius) {
        double rad = rotation * Math.PI / 180;
        return (float)(radius * Math.sin(rad));
    }

    private void setup(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChrysanthemumLoadingView, defStyleAttr, defStyleRes);
        mColor = array.getColor(R.styleable.ChrysanthemumLoadingView_clv_color, mColor);
        mStartAngle = array.getInt(R.styleable.ChrysanthemumLoadingView_clv_startAngle, mStartAngle);
        mStrokeWidth = array.getDimension(R.styleable.ChrysanthemumLoadingView_clv_strokeWidth, mStrokeWidth);
        // Auto-start defaults to true when the attribute is absent.
        isAutoStart = array.getBoolean(R.styleable.ChrysanthemumLoadingView_clv_auto_start, true);
        // The TypedArray is recycled before initialize, which reads only the fields copied from
        // it.
        array.recycle();
        initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 可控制是否自动加载动画
        if (isAutoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 脱离窗口时移除动画
        if (mAnimHandler != null) {stop();}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre uses the full size while the radius uses the padded size, so the spinner
        // stays centred on the view even with uneven padding.
        int cx = getWidth()/2; int cy = getHeight()/2;
        // 圆半径
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) * 0.5f;
        // With no stroke width given, it is set on the first draw to cos(25°) × radius/2 / 2,
        // about 0.23 × radius, e.g. 23 px for radius 100, and is then kept when the view resizes.
        if (mStrokeWidth == 0) {mStrokeWidth = pointX(25, radius/2)/2;}
        mPaint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            // Segment i sits at mStartAngle minus i × 51 degrees and runs from half the radius out
            // to the radius less half the stroke, so the round cap stays inside the circle.
            canvas.drawLine(cx + pointX(mStartAngle + -mAngleGradient * i, radius/2), cy + pointY(mStartAngle + -mAngleGradient * i, radius/2),
                    cx + pointX(mStartAngle + -mAngleGradient * i, radius - mStrokeWidth/2), cy + pointY(mStartAngle + -mAngleGradient * i, radius - mStrokeWidth/2),
                    mPaint);
        }
    }

    /**
     * Stores the colour and rebuilds mColors from it in initialize().
     */
    public void setColor(int color) {
        mColor = color;
        initialize();
        invalidate();
    }
    public void setStartAngle(int startAngle) {
        // Takes effect on the next draw.
        mStartAngle = startAngle;
    }
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    /**
     * 加载
     */
    public void start() {
        // Removing first means repeated start calls never run two loops at once.
        mAnimHandler.removeCallbacks(mAnimRunnable);
        mAnimHandler.post(mAnimRunnable);
    }
    public void stop() {
        mAnimHandler.removeCallbacks(mAnimRunnable);
    }
}
