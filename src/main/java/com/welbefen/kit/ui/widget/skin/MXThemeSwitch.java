/*
 * Draws a toggle switch by hand: a rounded track filled with the theme color when checked or light
 * gray when not, and a white circular thumb. mThumbPosition runs from 0 (left, unchecked) to 1
 * (right, checked) and is interpolated during a 200 ms transition. The animation has no animator
 * object: each onDraw ends by calling updateAnimation, which moves the thumb and posts another
 * redraw until the time is up. The theme color comes from the delegate's "group-4" entry for a
 * remote theme or from saved preferences otherwise, with a fixed fallback when the result is 0. A
 * lifted touch toggles the state, and the listener hears about every real change.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * 使用主题色的开关控件
 */
public class MXThemeSwitch extends MXThemeBaseView {

    /**
     * These sizes fit together: an 18 dp thumb plus a 2 dp margin on each side equals the 22 dp
     * track height, so the thumb sits inside the track vertically.
     */
    private static final int THUMB_SIZE_DP = 18; // 滑块尺寸
    private static final int TRACK_WIDTH_DP = 38; // 轨道宽度
    private static final int TRACK_HEIGHT_DP = 22; // 轨道高度
    private static final int TRACK_RADIUS_DP = 14; // 轨道圆角半径
    private static final int WHITE_COLOR = 0xFFFFFFFF;
    /**
     * Unchecked track color; the disabled look uses its RGB with lower alpha.
     */
    private static final int UNSELECTED_COLOR = Color.parseColor("#DFDFDF");
    // 滑块与轨道边缘的间距
    private static final int THUMB_MARGIN_DP = 2;
    private Paint mTrackPaint;
    private Paint mThumbPaint;
    private Paint mThumbStrokePaint;
    private int mTrackWidth;
    private int mTrackHeight;
    private int mThumbSize;
    private int mThumbMargin;
    private float mTrackRadius;
    private int mThumbStrokeWidth;
    private boolean mChecked = false;
    private boolean mEnabled = true;
    private int mThemeColor;
    /**
     * Fraction of the thumb's travel: 0 at the left end, 1 at the right end, and values in between
     * only while animating.
     */
    private float mThumbPosition;

    // 动画相关
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private long mAnimationDuration = 200; // 过渡时长（毫秒）
    private boolean mIsAnimating = false;
    /**
     * Together with mStartPosition and mAnimationStartTime, this describes the running transition;
     * it is read only while mIsAnimating is true.
     */
    private float mTargetPosition;
    private long mAnimationStartTime;
    private float mStartPosition;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public MXThemeSwitch(Context context) {
        this(context, null);
    }

    public MXThemeSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attrs is null when the view is created in code; the single-entry attribute array makes
        // the checked value index 0.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
            mChecked = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        // init runs after mChecked is read, so the thumb starts at the end that matches the XML
        // state.
        init();
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void init() {
        Context context = getContext();

        // 尺寸 - 转换dp到px
        mTrackWidth = WindowUtils.dip2px(context, TRACK_WIDTH_DP);
        mTrackHeight = WindowUtils.dip2px(context, TRACK_HEIGHT_DP);
        mThumbSize = WindowUtils.dip2px(context, THUMB_SIZE_DP);
        mTrackRadius = WindowUtils.dip2px(context, TRACK_RADIUS_DP);
        mThumbStrokeWidth = WindowUtils.dip2px(context, 1);
        mThumbMargin = WindowUtils.dip2px(context, THUMB_MARGIN_DP);

        // 画笔
        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setStyle(Paint.Style.FILL);

        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(WHITE_COLOR);

        mThumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbStrokePaint.setStyle(Paint.Style.STROKE);
        mThumbStrokePaint.setStrokeWidth(mThumbStrokeWidth);

        // 滑块初始位置
        mThumbPosition = mChecked ? 1.0f : 0.0f;

        // 使用主题色
        if (mThemeColor == 0) {
            mThemeColor = MXThemeSkinPreferenceUtil.getThemeColor(context);
            // 如果还是没有颜色，使用默认颜色
            if (mThemeColor == 0) {
                mThemeColor = Color.parseColor("#216BDB");
            }
        }
        // Clickable is needed to pass the isClickable check in onTouchEvent. Zero padding keeps
        // the measured size to the track and thumb alone.
        setClickable(true);
        setFocusable(true);
        setPadding(0, 0, 0, 0);
    }

    /**
     * 切换状态（处理点击事件）
     */
    private void toggle() {
        setChecked(!mChecked, true);
    }

    /**
     * 启动动画（私有方法）
     */
    private void startAnimation() {
        mIsAnimating = true;
        // Starting from the current position means that reversing mid-transition continues from
        // where the thumb is, without a jump. setChecked has already updated mChecked, which sets
        // the target.
        mStartPosition = mThumbPosition;
        mTargetPosition = mChecked ? 1.0f : 0.0f;
        mAnimationStartTime = System.currentTimeMillis();

        // The first step runs at once, and its postInvalidate starts the onDraw → updateAnimation
        // loop.
        updateAnimation(); // 立即更新动画
    }

    /**
     * 更新动画状态（核心动画逻辑）
     */
    private void updateAnimation() {
        if (!mIsAnimating) return;

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - mAnimationStartTime;

        if (elapsedTime >= mAnimationDuration) {
            // 动画结束
            mThumbPosition = mTargetPosition;
            mIsAnimating = false;
            invalidate();
        } else {
            // 计算动画进度
            float progress = (float) elapsedTime / (float) mAnimationDuration;
            float interpolatedProgress = mInterpolator.getInterpolation(progress);

            // 更新滑块位置
            mThumbPosition = mStartPosition + (mTargetPosition - mStartPosition) * interpolatedProgress;
            // Schedules the next onDraw, which calls back into this method; that repeats until the
            // elapsed time reaches the duration.
            postInvalidate();
        }
    }

    // ===== 公共API =====

    /**
     * 获取当前选中状态
     */
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean isEnabled() {
        // setEnabled below keeps its state in mEnabled without calling super, so this reads that
        // field.
        return mEnabled;
    }

    /**
     * 设置是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mEnabled == enabled) return;

        mEnabled = enabled;
        // Disabling also clears clickable, which makes onTouchEvent fall through to default
        // handling.
        setClickable(enabled);
        setFocusable(enabled);
        invalidate();
    }

    /**
     * 设置选中状态（带动画）
     */
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * 设置选中状态（可选动画）
     */
    public void setChecked(boolean checked, boolean animated) {
        // Setting the current value does nothing and does not notify the listener.
        if (mChecked == checked) return;

        mChecked = checked;

        // A change made while an animation runs restarts it from the current thumb position.
        if (animated) {
            startAnimation(); // 启动动画
        } else {
            // Without animation the thumb jumps straight to its end position.
            mThumbPosition = checked ? 1.0f : 0.0f;
            invalidate();
        }

        // Runs for both programmatic and touch changes, after mChecked is updated, so isChecked
        // already returns the new value inside the callback.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
    }

    /**
     * 设置选中状态监听器
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 选中状态监听器接口
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MXThemeSwitch switchView, boolean isChecked);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");

        // 更新主题色
        if (newThemeParams.getIsRemoteTheme()) {
            // The group was set just above, so this reads the "group-4" color.
            mThemeColor = delegate.getThemeGroupColorInt();
        } else {
            mThemeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        }

        // 如果主题色为0，使用默认颜色
        if (mThemeColor == 0) {
            mThemeColor = Color.parseColor("#216BDB");
        }

        // Only the color changes; the thumb position and checked state are untouched.
        invalidate(); // 重绘以应用新颜色
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At the default sizes this gives max(38, 18) dp wide and max(22, 18) dp tall, plus
        // padding. resolveSize then keeps that size unless the parent's spec is exact or smaller.
        int width = Math.max(mTrackWidth, mThumbSize) + getPaddingLeft() + getPaddingRight();
        int height = Math.max(mTrackHeight, mThumbSize) + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The disabled branch returns before updateAnimation, so a running transition pauses.
        // After re-enabling, the next draw usually finds the duration elapsed and snaps the thumb
        // to its target.
        if (!mEnabled) {
            drawDisabledState(canvas);
            return;
        }

        // 绘制轨道
        drawTrack(canvas);

        // 绘制滑块
        drawThumb(canvas);

        // 如果动画正在进行，继续更新
        updateAnimation();

    }

    /**
     * 绘制轨道
     */
    private void drawTrack(Canvas canvas) {
        // 计算轨道位置（在View中心）
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The track is centered horizontally inside the padding but vertically in the full height;
        // integer division can leave it half a pixel off center.
        int trackLeft = getPaddingLeft() + (availableWidth - mTrackWidth) / 2;
        int trackTop = (getHeight() - mTrackHeight) / 2;
        int trackRight = trackLeft + mTrackWidth;
        int trackBottom = trackTop + mTrackHeight;

        RectF trackRect = new RectF(trackLeft, trackTop, trackRight, trackBottom);

        // 绘制轨道
        if (mChecked) {
            mTrackPaint.setColor(mThemeColor);
        } else {
            mTrackPaint.setColor(UNSELECTED_COLOR);
        }

        canvas.drawRoundRect(trackRect, mTrackRadius, mTrackRadius, mTrackPaint);

    }

    /**
     * 绘制滑块
     */
    private void drawThumb(Canvas canvas) {
        // 计算滑块位置（在轨道内）
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int trackLeft = getPaddingLeft() + (availableWidth - mTrackWidth) / 2;

        // 计算滑块的移动范围（考虑边距）
        float thumbRadius = mThumbSize / 2f;
        // Example at density 1: a 38 px track, 2 px margin and 9 px radius give a center range
        // from left+11 to left+27. Position 0.5 then puts the thumb center at left+19, the middle
        // of the track.
        float thumbMinX = trackLeft + mThumbMargin + thumbRadius;
        float thumbMaxX = trackLeft + mTrackWidth - mThumbMargin - thumbRadius;

        // 根据动画位置计算滑块中心X坐标
        float thumbCenterX = thumbMinX + (thumbMaxX - thumbMinX) * mThumbPosition;
        // Centered on the full view height, matching the track's vertical centering.
        float thumbCenterY = getHeight() / 2f;

        // 绘制滑块
        canvas.drawCircle(thumbCenterX, thumbCenterY, mThumbSize / 2f, mThumbPaint);
    }

    /**
     * 绘制禁用状态
     */
    private void drawDisabledState(Canvas canvas) {
        // 计算轨道位置
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int trackLeft = getPaddingLeft() + (availableWidth - mTrackWidth) / 2;
        int trackTop = (getHeight() - mTrackHeight) / 2;
        int trackRight = trackLeft + mTrackWidth;
        int trackBottom = trackTop + mTrackHeight;

        RectF trackRect = new RectF(trackLeft, trackTop, trackRight, trackBottom);

        // 禁用状态为灰色半透明
        int disabledGrayColor = Color.argb(120, Color.red(UNSELECTED_COLOR), Color.green(UNSELECTED_COLOR), Color.blue(UNSELECTED_COLOR));
        mTrackPaint.setColor(disabledGrayColor);
        canvas.drawRoundRect(trackRect, mTrackRadius, mTrackRadius, mTrackPaint);

        // 绘制禁用状态的滑块
        float thumbRadius = mThumbSize / 2f;
        float thumbMinX = trackLeft + mThumbMargin + thumbRadius;
        // trackRight equals trackLeft + mTrackWidth, so this matches the range used in drawThumb.
        float thumbMaxX = trackRight - mThumbMargin - thumbRadius;
        float thumbCenterX = thumbMinX + (thumbMaxX - thumbMinX) * mThumbPosition;
        float thumbCenterY = getHeight() / 2f;

        // 禁用状态的滑块（半透明）
        int disabledGrayAlpha = Color.argb(180, Color.red(UNSELECTED_COLOR), Color.green(UNSELECTED_COLOR), Color.blue(UNSELECTED_COLOR));
        mThumbPaint.setColor(disabledGrayAlpha);
        canvas.drawCircle(thumbCenterX, thumbCenterY, mThumbSize / 2f, mThumbPaint);

        // 恢复默认颜色
        mThumbPaint.setColor(WHITE_COLOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled || !isClickable()) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        // 处理点击事件
        if (action == MotionEvent.ACTION_UP) {
            toggle();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置轨道宽度（dp）
     */
    public void setTrackWidthDp(int widthDp) {
        // requestLayout is needed because onMeasure derives the size from the track width. The
        // thumb position is a fraction, so it stays valid at the new size.
        mTrackWidth = WindowUtils.dip2px(getContext(), widthDp);
        requestLayout();
        invalidate();
    }

    /**
     * 设置滑块尺寸（dp）
     */
    public void setThumbSizeDp(int sizeDp) {
        // The thumb size also feeds onMeasure, so a new layout is requested as well as a redraw.
        mThumbSize = WindowUtils.dip2px(getContext(), sizeDp);
        requestLayout();
        invalidate();
    }

}
