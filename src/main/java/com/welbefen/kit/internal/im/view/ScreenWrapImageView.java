/*
 * An ImageView that takes the full width its measure spec offers and sets its height from the
 * drawable's aspect ratio, rounding up; with no drawable it measures as a plain ImageView.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScreenWrapImageView extends ImageView {

    public ScreenWrapImageView(Context context) {
        super(context);
    }

    public ScreenWrapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with a 400x300 drawable gives ceil(1080 * 300 / 400) = 810.
            final int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
