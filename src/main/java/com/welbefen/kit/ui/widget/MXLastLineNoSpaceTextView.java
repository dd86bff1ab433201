/*
 * Measures a TextView whose height drops the extra space below the last line's descent. After the
 * normal measurement, onMeasure subtracts the gap getLastLineSpace computes, which is zero when
 * there is no text or when the text layout does not fill the content height.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

public class MXLastLineNoSpaceTextView extends MXVariableTextView {

    private Rect mRect;

    public MXLastLineNoSpaceTextView(Context context){

        super(context);
        init();
    }
    public MXLastLineNoSpaceTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MXLastLineNoSpaceTextView(Context context, AttributeSet attrs,
                                     int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRect = new Rect();
    }

    /**
     * Get the space of the last line, return 0 if not exsit.
     */
    public int getLastLineSpace() {
        // Index of the last line; -1 means there is no text and nothing is trimmed.
        int lineCount = getLineCount() - 1;
        if (lineCount < 0) return 0;
        Layout layout = getLayout();

        // TextView.getLineBounds fills mRect with the line's bounds and returns its baseline, not
        // its top.
        int lineTop = getLineBounds(lineCount, mRect);

        int gravityTop = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // A content height different from the layout height means the text does not fill the view,
        // so no trimming is done.
        if(gravityTop != layout.getHeight()){
            // Text gravity is not top, don't adapt textview.
            return 0;
        }
        // Baseline plus descent is the lowest point of the glyphs; with a rect bottom of 120, a
        // baseline of 100 and a descent of 8, the method returns 12.
        int lastLineTop =  lineTop + layout.getPaint().getFontMetricsInt().descent;

        return mRect.bottom - lastLineTop;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int delta  = getLastLineSpace();
        int height = getMeasuredHeight() - delta;
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
