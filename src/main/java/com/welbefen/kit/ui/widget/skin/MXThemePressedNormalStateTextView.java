/*
 * A TextView that gets a color selector built from the group-4 theme color under a remote theme or
 * a nonzero title bar style. Pressed and focused states show a pressed color derived through
 * ThemeUtils. In any other case it restores the text colors captured at construction, before the
 * first theme refresh, so a later refresh can undo the selector.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

/**
 * Skin for textview.<br/>
 */
public class MXThemePressedNormalStateTextView extends MXThemeBaseTextView {
    /**
     * The text colors from XML or style, taken before any theme selector is applied; stays null
     * only if getTextColors returned null.
     */
    private ColorStateList mOriginalColorStateList;

    public MXThemePressedNormalStateTextView(Context context) {
        this(context, null);
    }

    public MXThemePressedNormalStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemePressedNormalStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before refreshTheme below; otherwise the captured list could already be the
        // theme selector.
        mOriginalColorStateList = getTextColors();
        refreshTheme(ThemeParams.getInstance(context));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {

        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {//处理远程主题的修改
            int[] textColors = new int[3];
            //获取主题色
            int mainColor = themeDelegate.getThemeGroupColorInt();
            //根据主题色值取“按压”颜色的色值
            int pressedColor = ThemeUtils.getPressedColorFromNormalColor(mainColor);
            textColors[0] = pressedColor;
            textColors[1] = pressedColor;
            //非按压效果，用主题色
            textColors[2] = mainColor;
            // ColorStateList uses the first entry that matches, so order matters: pressed wins
            // over focused, and the empty state set placed last matches every other state. Moved
            // to the front, it would hide the other two.
            int[][] states = new int[3][];
            states[0] = new int[]{android.R.attr.state_pressed};
            states[1] = new int[]{android.R.attr.state_focused};
            states[2] = new int[]{};
            ColorStateList selectorColor = new ColorStateList(states, textColors);
            setTextColor(selectorColor);
        } else {
            if (mOriginalColorStateList != null) {
                setTextColor(mOriginalColorStateList);
            }
        }
    }
}
