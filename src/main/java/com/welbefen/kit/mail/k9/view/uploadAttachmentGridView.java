package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class uploadAttachmentGridView extends GridView {

    public uploadAttachmentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public uploadAttachmentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public uploadAttachmentGridView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take its full height so it can sit inside a scrolling parent
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, so the largest usable size fits in the remaining thirty.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
