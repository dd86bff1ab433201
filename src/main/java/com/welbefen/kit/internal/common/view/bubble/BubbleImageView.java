/*
 * Paints a white speech-bubble shape behind the image. onDraw builds one Path from a small
 * triangle on the side picked by dir and a rounded box over the rest of the view, fills it, and
 * then lets ImageView draw the image on top. The arrow is 7dp deep and 14dp long along its side,
 * and the corners are 6dp, all recomputed from screen density on every draw.
 */
package com.welbefen.kit.internal.common.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The background of a pop-up menu: a rounded box with an arrow on one side. dir gives the side
 * (0 left, 1 top, 2 right, 3 bottom) and arrowOffset where the arrow starts along it.
 */
public class BubbleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int dir;
    private int orientation;
    private float arrowOffset;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public BubbleImageView(Context context, int dir, int orientation, float arrowOffset) {
        this(context, null);
        this.dir = dir;
        this.orientation = orientation;
        this.arrowOffset = arrowOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float arrow = 7 * density;
        float radius = 6 * density;
        float w = getWidth();
        float h = getHeight();
        path.reset();
        // arrowOffset is in pixels along the side, from the top for left or right arrows and from
        // the left for top or bottom ones; any dir other than 0, 1 or 2 takes the bottom case.
        // Example at density 2 (arrow 14px), dir 1, arrowOffset 40: the triangle is (40,14),
        // (54,0), (68,14) and the box starts at y=14.
        switch (dir) {
            case 0:
                rect.set(arrow, 0, w, h);
                path.moveTo(arrow, arrowOffset);
                path.lineTo(0, arrowOffset + arrow);
                path.lineTo(arrow, arrowOffset + 2 * arrow);
                break;
            case 1:
                rect.set(0, arrow, w, h);
                path.moveTo(arrowOffset, arrow);
                path.lineTo(arrowOffset + arrow, 0);
                path.lineTo(arrowOffset + 2 * arrow, arrow);
                break;
            case 2:
                rect.set(0, 0, w - arrow, h);
                path.moveTo(w - arrow, arrowOffset);
                path.lineTo(w, arrowOffset + arrow);
                path.lineTo(w - arrow, arrowOffset + 2 * arrow);
                break;
            default:
                rect.set(0, 0, w, h - arrow);
                path.moveTo(arrowOffset, h - arrow);
                path.lineTo(arrowOffset + arrow, h);
                path.lineTo(arrowOffset + 2 * arrow, h - arrow);
                break;
        }
        // The triangle touches the box only along its edge, so filling the combined path shows
        // both as one shape.
        path.close();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Runs after the fill so the image is painted over the bubble.
        super.onDraw(canvas);
    }
}
