/*
 * Fills one white Path on each draw: the top-edge triangle plus a rounded box that starts 7dp
 * down, so the arrow pokes out above the box. LinearLayout lays out and draws the children as
 * usual over it.
 */
package com.welbefen.kit.internal.common.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A rounded box with a 14dp wide arrow on its top edge, arrowLeft pixels from the left.
 */
public class BubbleLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int arrowLeft;

    public BubbleLinearLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // LinearLayout skips onDraw when it has no background; this turns that off so the bubble
        // gets painted.
        setWillNotDraw(false);
    }

    public BubbleLinearLayout(Context context, int arrowLeft) {
        this(context, (AttributeSet) null);
        this.arrowLeft = arrowLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float arrowWidth = 14 * density;
        float arrowHeight = 7 * density;
        float radius = 6 * density;
        path.reset();
        // Example at density 3: the arrow is 42px wide and 21px high, so with arrowLeft 30 the
        // apex is at (51,0) and the box starts at y=21 with 18px corners.
        path.moveTo(arrowLeft, arrowHeight);
        path.lineTo(arrowLeft + arrowWidth / 2, 0);
        path.lineTo(arrowLeft + arrowWidth, arrowHeight);
        path.close();
        rect.set(0, arrowHeight, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
