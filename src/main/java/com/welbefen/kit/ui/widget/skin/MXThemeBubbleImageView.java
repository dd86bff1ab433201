/*
 * An image view whose image is tinted with the delegate's theme group color, once in the
 * constructor and again on each refreshTheme call.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeBubbleImageView extends MXThemeBaseImageView {

    public MXThemeBubbleImageView(Context context) {
        this(context, null);
    }

    public MXThemeBubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeBubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams param) {
        ThemeDelegate delegate = getThemeDelegate();
        // Unlike its sibling widgets, this class sets no group here, so the color comes from
        // whatever group the delegate already holds. ImageView.setColorFilter(int) applies that
        // color in SRC_ATOP mode.
        setColorFilter(delegate.getThemeGroupColorInt());
    }
}
