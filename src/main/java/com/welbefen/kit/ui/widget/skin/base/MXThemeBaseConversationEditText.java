/*
 * An abstract ConversationEditText base that creates a ThemeDelegate from the XML attributes and
 * lets refreshTheme reach the subclass's innerRefreshTheme only when the delegate supports
 * theming. The delegate exists only after the superclass constructor returns, so subclasses
 * refresh after super().
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.ui.widget.skin.MXTheme;

/**
 * {@link com.welbefen.kit.internal.common.view.ConversationEditText} 控件的主题方案
 */
public abstract class MXThemeBaseConversationEditText extends ConversationEditText implements ThemeSupport, MXTheme {

    private ThemeDelegate mThemeDelegate;

    public MXThemeBaseConversationEditText(Context context) {
        this(context, null);
    }

    public MXThemeBaseConversationEditText(Context context, AttributeSet attrs) {
        // Uses the library's own editTextStyle attribute as the default style for the two-argument
        // constructor.
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXThemeBaseConversationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attrs, so theme support can be configured per view in layout XML.
        mThemeDelegate = new ThemeDelegate(context, attrs);
    }

    protected abstract void innerRefreshTheme(ThemeParams params);

    @Override
    public ThemeDelegate getThemeDelegate() {
        return mThemeDelegate;
    }

    @Override
    public void refreshTheme(ThemeParams params) {
        if(mThemeDelegate.isSupportTheme()) {
            innerRefreshTheme(params);
        }
    }
}
