/*
 * Check box whose text size follows the user's font style from ChatSettings, applied each time the
 * view is attached to a window. Resizing stays on unless the MXIsSupportChangeSize attribute turns
 * it off. The size set from outside is kept as the base, so repeated attaches scale from it rather
 * than from a value that is already scaled.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

import unnamed.ChatSettings;

public class MXVariableCheckBox extends AppCompatCheckBox {
    private boolean mIsVariableSize;
    private float mBaseTextSize;
    /**
     * Size this class last applied, starting at -1 so the first resize always takes the current
     * size as its base.
     */
    private float mAppliedTextSize = -1f;

    public MXVariableCheckBox(Context context) {
        this(context,null);
    }

    public MXVariableCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
    }

    public MXVariableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before initAttrs so a check box built without attributes still resizes.
        this.mIsVariableSize = true;
        initAttrs(context,attrs);
    }



    private void initAttrs(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MXVariableCheckBox);
            mIsVariableSize = a.getBoolean(R.styleable.MXVariableCheckBox_MXIsSupportChangeSize, true);
            a.recycle();
        }
    }

    private void resizeTextSize(){
        if(!mIsVariableSize){
            return;
        }
        int pointValue;
        FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(getContext());
        switch (fontStyle) {
            case Small:
                pointValue = Constant.TextSize.SIZE_38;
                break;
            case Base:
                pointValue = Constant.TextSize.SIZE_48;
                break;
            case Larger:
                pointValue = Constant.TextSize.SIZE_52;
                break;
            case Largest:
                pointValue = Constant.TextSize.SIZE_57;
                break;
            case Big:
                pointValue = Constant.TextSize.SIZE_62;
                break;
            case BigX:
                pointValue = Constant.TextSize.SIZE_67;
                break;
            default:
                pointValue = Constant.TextSize.SIZE_48;
                break;
        }
        // Scales the size last set from outside by the style value relative to SIZE_48. Base leaves it
        // unchanged, so 20 px stays 20 px.
        float currentSize = getTextSize();
        // A size that differs from the last applied one was set from outside, so it becomes the
        // new base. On a second attach with no outside change, a base of 20 px stays 20 px rather
        // than becoming the scaled result.
        if (currentSize != mAppliedTextSize) {
            mBaseTextSize = currentSize;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX,pointValue * mBaseTextSize/ Constant.TextSize.SIZE_48);
        // The size is read back after setting it, so the comparison above uses the value the view
        // actually holds.
        mAppliedTextSize = getTextSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resizeTextSize();
    }
}
