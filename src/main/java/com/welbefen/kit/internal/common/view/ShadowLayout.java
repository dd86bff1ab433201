/*
 * Draws its own background as a bitmap holding a filled rounded rectangle with a drop shadow, and
 * pads its children inward so the shadow has room. The constructors read the attributes once and
 * set the padding from them. The bitmap is rebuilt in onSizeChanged, and also in onLayout after
 * invalidateShadow has set shadowDirty. Both paths clear shadowDirty before rebuilding, so a
 * pending invalidation is served only once.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welbefen.kit.R;

public class ShadowLayout extends FrameLayout {

    private boolean leftShow;
    private boolean rightShow;
    private boolean topShow;
    private boolean bottomShow;
    private int fillColor;
    private float cornerRadius;
    private float shadowLimit;
    private float dx;
    private float dy;
    private int shadowColor;

    /**
     * When true, which is the default, every size change rebuilds the bitmap; when false, it is
     * rebuilt only if there is no background yet or shadowDirty is set.
     */
    private boolean invalidateOnSizeChanged = true;
    private boolean shadowDirty = false;

    public ShadowLayout(Context context) {
        super(context);
        initShadow(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initShadow(context, attrs);
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, attr, 0, 0);
        return ta;
    }

    /**
     * The bitmap covers the whole view, and the rectangle is inset by shadowRadius plus the
     * absolute offsets on both sides, whatever their sign; e.g. 200x100, radius 10, dy 4 gives the
     * rect (10,14)-(190,86), and the shadow layer then shifts the shadow by the offsets.
     */
    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
                                      float deltaX, float deltaY, int shadowColor, int fillColor) {
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius);

        if (deltaY > 0) {
            shadowRect.top += deltaY;
            shadowRect.bottom -= deltaY;
        } else if (deltaY < 0) {
            shadowRect.top += Math.abs(deltaY);
            shadowRect.bottom -= Math.abs(deltaY);
        }

        if (deltaX > 0) {
            shadowRect.left += deltaX;
            shadowRect.right -= deltaX;
        } else if (deltaX < 0) {
            shadowRect.left += Math.abs(deltaX);
            shadowRect.right -= Math.abs(deltaX);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The shadow layer is left out in the layout editor preview, so only the fill is drawn
        // there.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, deltaX, deltaY, shadowColor);
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }

    private void updateBackground(int width, int height) {
        Bitmap shadowBitmap = createShadowBitmap(width, height,
                cornerRadius, shadowLimit, dx, dy,
                shadowColor, fillColor);

        // Each call installs a new BitmapDrawable, replacing any earlier background.
        setBackground(new BitmapDrawable(getResources(), shadowBitmap));
    }

    /**
     * Defaults: all four sides shown, radius, limit and offsets 0, fill white.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = obtainAttributes(context, attrs, R.styleable.ShadowLayout);

        if (typedArray == null) {
            return;
        }

        try {
            leftShow = typedArray.getBoolean(
                    R.styleable.ShadowLayout_yc_leftShow, true);
            rightShow = typedArray.getBoolean(
                    R.styleable.ShadowLayout_yc_rightShow, true);
            bottomShow = typedArray.getBoolean(
                    R.styleable.ShadowLayout_yc_bottomShow, true);
            topShow = typedArray.getBoolean(
                    R.styleable.ShadowLayout_yc_topShow, true);
            cornerRadius = typedArray.getDimension(
                    R.styleable.ShadowLayout_yc_cornerRadius, 0);
            shadowLimit = typedArray.getDimension(
                    R.styleable.ShadowLayout_yc_shadowLimit, 0);
            dx = typedArray.getDimension(
                    R.styleable.ShadowLayout_yc_dx, 0);
            dy = typedArray.getDimension(
                    R.styleable.ShadowLayout_yc_dy, 0);
            shadowColor = typedArray.getColor(
                    R.styleable.ShadowLayout_yc_shadowColor, Color.parseColor("#88757575"));
            fillColor = typedArray.getColor(
                    R.styleable.ShadowLayout_yc_fillColor, Color.WHITE);
        } finally {
            typedArray.recycle();
        }
    }

    private void initShadow(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        // Leave room for the shadow on every side where it is shown
        int paddingLeft = (int) (shadowLimit + Math.abs(dx));
        int paddingTop = (int) (shadowLimit + Math.abs(dy));

        // Right reuses the horizontal amount and bottom reuses the vertical amount; e.g.
        // shadowLimit 8, dx 3, dy -5 gives 11 on left and right and 13 on top and bottom.
        setPadding(leftShow ? paddingLeft : 0,
                topShow ? paddingTop : 0,
                rightShow ? paddingLeft : 0,
                bottomShow ? paddingTop : 0);
    }

    /**
     * Only marks the shadow as stale; the bitmap is rebuilt in the next onLayout that has a
     * positive size.
     */
    public void invalidateShadow() {
        shadowDirty = true;

        requestLayout();
        invalidate();
    }

    /**
     * Returning 0 keeps the background bitmap's pixel size from acting as a minimum size, so the
     * view can still shrink.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both dimensions must be positive, because Bitmap.createBitmap rejects a zero width or
        // height.
        if (shadowDirty && right - left > 0 && bottom - top > 0) {
            shadowDirty = false;
            updateBackground(right - left, bottom - top);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            if (getBackground() == null || invalidateOnSizeChanged || shadowDirty) {
                shadowDirty = false;
                updateBackground(w, h);
            }
        }
    }

    /**
     * Turning this off makes later size changes keep the existing bitmap unless invalidateShadow
     * is called.
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateOnSizeChanged) {
        this.invalidateOnSizeChanged = invalidateOnSizeChanged;
    }
}
