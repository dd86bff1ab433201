/*
 * Detects a double tap from touch-down events. A second down within 400 ms of the first calls
 * onDoubleClick and resets the count, while a later one becomes the new first tap. E.g. downs at
 * 1000 and 1300 ms fire; with downs at 1000 and 1500 ms the count restarts from 1500.
 */
package com.welbefen.kit.ui.widget;

import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleClickListener implements View.OnTouchListener {
    private int clickCount = 0;//点击次数
    private long firstClick = 0;//第一次点击时间
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickCount++;
                if (clickCount == 1) {//第一次点击
                    firstClick = System.currentTimeMillis();
                } else if (clickCount == 2) {//第二次点击
                    long secondClick = System.currentTimeMillis();
                    if (secondClick - firstClick <= 400) {//两次点击小于等于400ms 属于双击
                        result = onDoubleClick(v);
                        clickCount = 0;
                        firstClick = 0;
                    } else {//两次点击大于400ms 重新开始记录
                        firstClick = secondClick;
                        clickCount = 1;
                    }
                }

                break;
        }

        return result;
    }
    protected abstract boolean onDoubleClick(View view);
}
