/*
 * TextView that draws a vertical line through its horizontal centre on top of its normal text,
 * using a default Paint.
 */
package com.welbefen.kit.ui.widget.passwordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MXPwdLine extends TextView {
    private Paint mPaint = new Paint();
    private int width;
    private int height;

    public MXPwdLine(Context context) {
        super(context);
    }

    public MXPwdLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXPwdLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The end point uses the width, not the height: with a width of 100 the line runs from
        // (50, 20) to (50, 80), whatever the view's height is.
        canvas.drawLine(getWidth()/2,20,getWidth()/2,getWidth()-20,mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getWidth();
        height = getHeight();

    }
}
