/*
 * Abstract base that adds theming hooks to SpannableTextView. Each instance owns a ThemeDelegate
 * built from its layout attributes, and refreshTheme forwards to the subclass's innerRefreshTheme
 * only when that delegate reports theme support. Subclasses do their tinting in innerRefreshTheme
 * and call refreshTheme themselves.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.ui.widget.skin.base.ThemeSupport;

public abstract class MXThemeBaseSpannableTextView extends SpannableTextView implements ThemeSupport, MXTheme {


    /**
     * Assigned in the two-argument constructor after the superclass constructor returns, so it is
     * non-null for any call made once construction has finished.
     */
    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseSpannableTextView(Context context) {
        this(context, null);
    }

    public MXThemeBaseSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams themeParams) {
        // When the delegate reports no theme support, a refresh does nothing and the subclass hook
        // is never reached.
        if (mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(themeParams);
        }
    }

    protected abstract void innerRefreshTheme(ThemeParams themeParams);
}
