/*
 * Shows an EditText whose text size follows the font style returned by ChatSettings and which can
 * add a right-hand clear icon. Each constructor reads the XML flags, then sets up the clear icon,
 * then scales the text once. onDraw scales again on every draw, so a changed style takes effect.
 * When the clear button is on, the view installs its own focus listener and text watcher and
 * forwards their events to the caller's listener and watcher, using hasFocus and the text length
 * to show or hide the icon; releasing a tap on the icon empties the text.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.util.WindowUtils;

import unnamed.ChatSettings;

public class MXVariableEditText extends EditText {

    /**
     * Unscaled text size in pixels, captured on the first resize or getScale call; -1 means not
     * yet captured. Scaling always starts from this value, so repeated draws do not compound.
     */
    private float defaultTextSize = -1;
    private Context context;
    /**
     * When false, resizeTextSize does nothing and getScale returns 1.
     */
    private boolean fixedSize = true;
    private static final float DEFAULT_SCALE = 1.0f;
    private float mScale = DEFAULT_SCALE;
    private boolean showClearButton = false;
    private Drawable mClearDrawable;
    /**
     * Last focus state seen by the internal focus listener; the internal text watcher reads it to
     * decide whether to touch the icon.
     */
    private boolean hasFocus;
    /**
     * The caller's focus listener; when the clear button is on, the internal listener calls it
     * after updating the icon.
     */
    private OnFocusChangeListener mSubOnFocusChangeListener;
    /**
     * The caller's text watcher; when the clear button is on, the internal watcher forwards every
     * callback to it.
     */
    private TextWatcher mSubTextWatcher;

    public MXVariableEditText(Context context) {
        super(context);
        this.context = context;
        // initFontStyle must run first, because initClearButton returns early unless
        // showClearButton, which initFontStyle reads from XML, is set.
        initFontStyle(context, null);
        initClearButton(context);
        resizeTextSize();
    }

    public MXVariableEditText(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFontStyle(context, attrs);
        initClearButton(context);
        resizeTextSize();
    }

    public MXVariableEditText(Context context, final AttributeSet attrs, final int defValueStyle) {
        super(context, attrs, defValueStyle);
        this.context = context;
        initFontStyle(context, attrs);
        initClearButton(context);
        resizeTextSize();
    }

    private void initClearButton(Context context) {
        if (!showClearButton) {
            return;
        }
        // Index 2 is the right compound drawable, so an icon set there in XML wins over the
        // default one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.icon_login_clear);
        }
        // setClearIconVisible uses setCompoundDrawables, which draws with the drawable's own
        // bounds, so the bounds are fixed here to a 24dp square.
        int dp = WindowUtils.dip2px(getContext(), 24.0f);
        mClearDrawable.setBounds(0, 0, dp, dp);

        setClearIconVisible(false);
        // Passing null installs the internal listener and watcher before the caller has registered
        // its own.
        setOnFocusChangeListener(null);
        addTextChangedListener(null);
    }

    private void initFontStyle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXVariableEditText);
            fixedSize = a.getBoolean(R.styleable.MXVariableTextView_MXIsSupportChangeSize, true);
            showClearButton = a.getBoolean(R.styleable.MXVariableEditText_MXShowClearButton, false);
            a.recycle();
        }
    }

    /**
     * Scales defaultTextSize by the ratio of the style's size constant to SIZE_48. For example, a
     * 30px default with Small becomes 30 * SIZE_38 / SIZE_48 px, while Base gives 30px back. A
     * style not listed falls back to SIZE_48, a ratio of 1.
     */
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

        // The float times int product keeps the arithmetic in float, so nothing is truncated
        // before the division.
        float resizeSize = defaultTextSize * dimension / Constant.TextSize.SIZE_48;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeSize);
    }

    /**
     * Only slot 2 (right) is swapped; the left, top and bottom drawables are passed back
     * unchanged.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    /**
     * With the clear button on, only the latest watcher is kept, so a second call replaces the
     * first instead of adding to it.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (!showClearButton) {
            super.addTextChangedListener(watcher);
            return;
        }
        mSubTextWatcher = watcher;
        // Removing before adding keeps the internal watcher registered only once, however often
        // this is called.
        super.removeTextChangedListener(mTextWatcher);
        super.addTextChangedListener(mTextWatcher);
    }

    /**
     * Computes the same style ratio as resizeTextSize without changing the size; an mScale other
     * than 1 takes precedence over it.
     */
    public float getScale() {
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

        // The cast avoids integer division, which would drop the fractional part of the ratio.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showClearButton) {
            return super.onTouchEvent(event);
        }
        // Only the release clears the text, and the event still goes to super so normal touch
        // handling continues.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Null here means the icon is hidden, so taps in that area do nothing.
            if (getCompoundDrawables()[2] != null) {
                // The band between the total right padding and the plain right padding is where
                // the right compound drawable is drawn.
                if (event.getX() > getWidth() - getTotalPaddingRight()
                        && event.getX() < getWidth() - getPaddingRight()) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * With the clear button on, the given listener is stored and the internal one is registered in
     * its place; a null argument only clears the stored one.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (!showClearButton) {
            super.setOnFocusChangeListener(l);
            return;
        }
        mSubOnFocusChangeListener = l;
        super.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MXVariableEditText.this.hasFocus = hasFocus;
            if (showClearButton) {
                if (hasFocus) {
                    // Shown only while the field is focused and has text; losing focus always
                    // hides it.
                    setClearIconVisible(getText().length() > 0);
                } else {
                    setClearIconVisible(false);
                }
            }
            if (mSubOnFocusChangeListener != null) {
                mSubOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mSubTextWatcher != null) {
                mSubTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While unfocused, the icon is left as the focus listener set it.
            if (showClearButton && hasFocus) {
                setClearIconVisible(s.length() > 0);
            }
            if (mSubTextWatcher != null) {
                mSubTextWatcher.afterTextChanged(s);
            }
        }
    };

}
