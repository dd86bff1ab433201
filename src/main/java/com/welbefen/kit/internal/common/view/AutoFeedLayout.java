/*
 * Arranges children in rows from left to right, wrapping to a new row when the next child would
 * cross the right padding edge, with fixed gaps between items and between rows. onMeasure sizes
 * each child, stores every child's top-left corner in two parallel lists and sets this view's
 * size. onLayout only reads those lists back by child index, so it relies on a measure pass having
 * run over the same children.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welbefen.kit.R;

import java.util.ArrayList;
import java.util.List;

public class AutoFeedLayout extends ViewGroup {
    /**
     * These are separate from View's own padding and are set only from the custom attributes; the
     * row arithmetic reads only these fields.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /**
     * The default gap is 10 pixels; an attribute value is converted to pixels and truncated to
     * int.
     */
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    private List<Integer> childXs;
    private List<Integer> childYs;

    public AutoFeedLayout(Context context) {
        super(context);
        childXs = new ArrayList<Integer>();
        childYs = new ArrayList<Integer>();
    }

    public AutoFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AutoFeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private int resolveMeasuredSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size;
        // An UNSPECIFIED spec carries no usable size, so 400 pixels is used instead; an AT_MOST
        // 720 spec gives 720.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            size = 400;
        }
        return size;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoLineFeedLayout);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.AutoLineFeedLayout_horizontalSpacing) {
                horizontalSpacing = (int) a.getDimension(index, 0);
            } else if (index == R.styleable.AutoLineFeedLayout_verticalSpacing) {
                verticalSpacing = (int) a.getDimension(index, 0);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingBottom) {
                paddingBottom = (int) a.getDimension(index, 0);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingLeft) {
                paddingLeft = (int) a.getDimension(index, 0);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingRight) {
                paddingRight = (int) a.getDimension(index, 0);
            } else if (index == R.styleable.AutoLineFeedLayout_paddingTop) {
                paddingTop = (int) a.getDimension(index, 0);
            }
        }
        a.recycle();
        childXs = new ArrayList<Integer>();
        childYs = new ArrayList<Integer>();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int totalW = getWidth();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = childXs.get(i);
            int y = childYs.get(i);
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int widthSize = widthMeasureSpec;
        int specWidth = resolveMeasuredSize(widthSize);
        View child = null;
        int lineLeft = paddingLeft;
        int lineTop = paddingTop;
        int lineHeight = 0;
        childXs.clear();
        childYs.clear();
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            // No constraint is passed, so each child reports its natural size, even a child wider
            // than the row.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            int itemWidth = child.getMeasuredWidth();
            int itemHeight = child.getMeasuredHeight();

            // Wrap only if the child would pass the right edge and the row already holds
            // something, so an oversized child sits alone on its row. With width 300, no padding,
            // gaps of 10 and children 120 wide: the first goes at x = 0, the second at 130, and
            // since 260 + 120 > 300 the third starts a new row at x = 0.
            if ((lineLeft + itemWidth > specWidth - paddingRight) && (lineLeft > paddingLeft)) {
                lineTop += lineHeight + verticalSpacing;
                lineLeft = paddingLeft;
                lineHeight = 0;
            }
            lineHeight = Math.max(lineHeight, itemHeight);
            childXs.add(lineLeft);
            childYs.add(lineTop);
            lineLeft += itemWidth + horizontalSpacing;
        }
        // The height adds the last child's measured height to the last row's top. With no
        // children, getChildAt(-1) returns null, leaving paddingTop plus paddingBottom.
        count--;
        child = getChildAt(count);
        int lastHeight = 0;
        if (child != null) {
            lastHeight = child.getMeasuredHeight();
        }
        int totalHeight = lineTop + lastHeight + paddingBottom;
        int w = resolveMeasuredSize(widthMeasureSpec);

        setMeasuredDimension(w, totalHeight);
    }
}
