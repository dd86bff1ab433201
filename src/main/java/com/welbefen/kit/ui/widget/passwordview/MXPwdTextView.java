/*
 * TextView that serves as one password cell, drawing a filled black dot at its centre over its
 * text while a character is marked present. drawPwd turns the dot on and sets its radius, clearPwd
 * turns it off, and both call invalidate so onDraw repaints.
 */
package com.welbefen.kit.ui.widget.passwordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MXPwdTextView extends TextView {


    public MXPwdTextView(Context context) {
        this(context,null);
    }

    public MXPwdTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXPwdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clearPwd() {
        this.hasPwd = false;
        invalidate();
    }

    /**
     * Read only by onDraw to decide whether the dot is painted.
     */
    private boolean hasPwd = false;
    private float radius;

    public void drawPwd(float radius) {
        this.hasPwd = true;
        // A radius of 0 means a quarter of the current width, using integer division: a width of
        // 42 gives a radius of 10. Called before layout, the width is 0, so the radius is also 0.
        if (radius == 0) {
            this.radius = getWidth() / 4;
        }else{
            this.radius = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPwd){
            // A new anti-aliased Paint is created on every draw while the dot is shown.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);
        }

    }
}
