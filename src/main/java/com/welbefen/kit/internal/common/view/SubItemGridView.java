/*
 * Makes a GridView measure itself tall enough to show all of its rows instead of scrolling within
 * a limited height.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SubItemGridView extends GridView {

    public SubItemGridView(Context context){
        super(context);
    }

    public SubItemGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    public SubItemGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits
     * hold the mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Measure with an unbounded height so that all rows are laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
