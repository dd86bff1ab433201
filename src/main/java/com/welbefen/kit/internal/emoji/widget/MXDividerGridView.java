/*
 * Draws grid lines around each child of a GridView after the children themselves are drawn. The
 * column count is read by reflection from GridView's private field, falling back to 1 when that
 * fails. Each child gets a top and left line, and lines on its outer right and bottom edges are
 * added only where no neighbouring cell will draw them.
 */
package com.welbefen.kit.internal.emoji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.welbefen.kit.R;

import java.lang.reflect.Field;

/**
 * <p/>
 * A GridView, draw an border line beside it's every element<br>
 * +1px offsets keep the lines inside the child bounds
 */
public class MXDividerGridView extends GridView {

    public MXDividerGridView(Context context) {
        super(context);
    }

    public MXDividerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXDividerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /***
     * drawing the divider
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines land on top of them.
        super.dispatchDraw(canvas);
        // Stays 1 if the reflective read throws, so every child is then treated as the end of its
        // row.
        int colNum = 1;
        try {
            Field f = GridView.class.getDeclaredField("mNumColumns");
            f.setAccessible(true);
            colNum = f.getInt(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        int count = getChildCount();
        // The paint is rebuilt on every draw; stroke width and colour come from resources.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.mx_emoji_manager_divider_height));
        paint.setColor(getContext().getResources().getColor(R.color.mx_emoji_manager_divide_color));

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getLeft(), child.getTop() + 1, child.getRight(), child.getTop() + 1, paint);

            canvas.drawLine(child.getLeft() + 1, child.getTop(), child.getLeft() + 1, child.getBottom(), paint);

            // Right edge of the last cell in each full row: with 3 columns this fires for i = 2,
            // 5, 8 and so on.
            if ((i + 1) % colNum == 0) {
                canvas.drawLine(child.getRight(), child.getTop() + 1, child.getRight(), child.getBottom() + 1, paint);
            }

            // Bottom edge for cells with no child below them: with 7 children and 3 columns, i + 3
            // >= 7 holds for i = 4, 5 and 6.
            if (i + colNum >= count) {
                canvas.drawLine(child.getLeft(), child.getBottom() + 1, child.getRight(), child.getBottom() + 1, paint);
            }

            // For a short last row (7 % 3 = 1), the final child gets a right edge because the
            // check at 62 skipped it.
            if (count % colNum != 0 && i == count - 1)
                canvas.drawLine(child.getRight() + 1, child.getTop() + 1, child.getRight() + 1, child.getBottom() + 1, paint);
        }

    }

}
