/*
 * Holds a day and a night background drawable for one view, read from styled attributes, and sets
 * whichever matches the current mode. The mode starts as day, so when attrs are given the
 * constructor applies the day drawable. refresh reapplies the stored mode.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 这是一个View背景通用实现类，用于在亮色调背景与夜晚背景之间动态切换。
 */
public class ThemedBackground<T extends View> {
    private Drawable dayDrawable;
    private Drawable nightDrawable;
    private boolean nightMode = false;
    protected T view;

    public ThemedBackground(Context context, AttributeSet attrs, int defStyleAttr, T view) {
        this.view = view;
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.amap.api.navi.c_2.j.NightMode, defStyleAttr, 0);
            loadDrawables(typedArray);
            typedArray.recycle();
            applyNightMode(nightMode);
        }
    }

    public final void refresh() {
        applyNightMode(nightMode);
    }

    protected void loadDrawables(TypedArray typedArray) {
        // Index 1 of the styled array is the day drawable and index 0 the night one.
        dayDrawable = typedArray.getDrawable(1);
        nightDrawable = typedArray.getDrawable(0);
    }

    /**
     * The mode is recorded even when its drawable is missing, and in that case the view keeps its
     * current background.
     */
    public void applyNightMode(boolean isNight) {
        nightMode = isNight;
        if (isNight) {
            if (nightDrawable != null) {
                view.setBackgroundDrawable(nightDrawable);
            }
        } else {
            if (dayDrawable != null) {
                view.setBackgroundDrawable(dayDrawable);
            }
        }
    }
}
