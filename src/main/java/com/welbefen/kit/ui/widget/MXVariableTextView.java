/*
 * Shows a TextView whose text size follows ChatSettings' font style, scaled from the size it had
 * when it was first resized. The constructors read the XML flag and then scale once, and onDraw
 * rescales on every draw so style changes take effect. setScale lets subclasses set an explicit
 * factor that overrides the style ratio in both resizeTextSize and getScale.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

import unnamed.ChatSettings;

public class MXVariableTextView extends TextView {

    /**
     * Unscaled size in pixels, captured on the first resize or getScale call; -1 means not yet
     * captured.
     */
    private float defaultTextSize = -1;
    private Context context;
    private static final float DEFAULT_SCALE = 1.0f;
    /**
     * A value of 1 means the font style decides the size; any other value set by setScale is used
     * as the factor instead.
     */
    private float mScale = DEFAULT_SCALE;
    private boolean fixedSize = true;

    public MXVariableTextView(Context context) {
        super(context);
        this.context = context;
        initFontStyle(context, null);
        resizeTextSize();
    }

    public MXVariableTextView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFontStyle(context, attrs);
        resizeTextSize();
    }

    public MXVariableTextView(Context context, final AttributeSet attrs, final int defValueStyle) {
        super(context, attrs, defValueStyle);
        this.context = context;
        initFontStyle(context, attrs);
        resizeTextSize();
    }

    public MXVariableTextView(Context context, final int unit, final float size) {
        super(context);
        this.context = context;
        initFontStyle(context, null);
        // Set before resizeTextSize so that this size is the one defaultTextSize captures as the
        // base.
        setTextSize(unit, size);
        resizeTextSize();
    }

    private void initFontStyle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXVariableTextView);
            // The default of true keeps scaling on when the attribute is absent.
            fixedSize = a.getBoolean(R.styleable.MXVariableTextView_MXIsSupportChangeSize, true);
            a.recycle();
        }
    }

    private void resizeTextSize() {
        if (!fixedSize) return;
        FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(this.context);
        float size = this.getTextSize();

        if (this.defaultTextSize == -1) {
            this.defaultTextSize = size;
        }

        int dimension = Constant.TextSize.SIZE_48;
        switch (fontStyle) {
            case Small:
                dimension = Constant.TextSize.SIZE_38;
                break;
            case Base:
                dimension = Constant.TextSize.SIZE_48;
                break;
            case Larger:
                dimension = Constant.TextSize.SIZE_52;
                break;
            case Largest:
                dimension = Constant.TextSize.SIZE_57;
                break;
            case Big:
                dimension = Constant.TextSize.SIZE_62;
                break;
            case BigX:
                dimension = Constant.TextSize.SIZE_67;
                break;
            default:
                dimension = Constant.TextSize.SIZE_48;
                break;
        }

        // For example, a defaultTextSize of 20px after setScale(1.5) gives 30px whatever the
        // style, while mScale 1 with Base keeps 20px.
        float resizeSize = mScale != DEFAULT_SCALE
                ? defaultTextSize * mScale
                : defaultTextSize * dimension / Constant.TextSize.SIZE_48;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeSize);
    }

    /**
     * Returns mScale when it was set, else the style constant over SIZE_48, with the float cast
     * keeping the fraction; returns 1 when fixedSize is false.
     */
    protected float getScale() {
        if (!fixedSize) return 1.0f;
        FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(this.context);
        float size = this.getTextSize();

        if (this.defaultTextSize == -1) {
            this.defaultTextSize = size;
        }

        int dimension = Constant.TextSize.SIZE_48;
        switch (fontStyle) {
            case Small:
                dimension = Constant.TextSize.SIZE_38;
                break;
            case Base:
                dimension = Constant.TextSize.SIZE_48;
                break;
            case Larger:
                dimension = Constant.TextSize.SIZE_52;
                break;
            case Largest:
                dimension = Constant.TextSize.SIZE_57;
                break;
            case Big:
                dimension = Constant.TextSize.SIZE_62;
                break;
            case BigX:
                dimension = Constant.TextSize.SIZE_67;
                break;
            default:
                dimension = Constant.TextSize.SIZE_48;
        }

        float autoScale = dimension / (float) Constant.TextSize.SIZE_48;

        if (mScale != DEFAULT_SCALE) {
            return mScale;
        }
        return autoScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null style skips resizeTextSize, whose switch would throw on a null enum.
        if (ChatSettings.getInstance().getFontStyle(context) == null) {
            super.onDraw(canvas);
        } else {
            resizeTextSize();
            super.onDraw(canvas);
        }
    }

    protected void setScale(float scale) {
        // Zero is rejected as well as negative values.
        if (scale <= 0) {
            throw new IllegalStateException("scale must not be a negative");
        }
        // An unchanged factor leaves the size as it is.
        if (scale != mScale) {
            mScale = scale;
            // Scales from the captured unscaled size, so repeated calls do not compound; if no
            // size has been captured yet, the current size is used.
            float base = defaultTextSize == -1 ? this.getTextSize() : defaultTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * base);
        }
    }

}
