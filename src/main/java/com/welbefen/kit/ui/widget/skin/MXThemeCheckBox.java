/*
 * A check box whose button drawable is rebuilt on each theme refresh from two state resources
 * named by the delegate. The checked image is tinted with the group "group-4" color string and the
 * unchecked image is left as it is. The delegate then combines the two into one state drawable.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseCheckBox;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeCheckBox extends MXThemeBaseCheckBox {
    public MXThemeCheckBox(Context context) {
        this(context, null);
    }

    public MXThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    private void setCheckBoxDrawable(@Nullable String color) {
        int checkedRes = getThemeDelegate().getStateCheckedRes();
        int normalRes = getThemeDelegate().getStateNormalRes();
        // 0 is never a valid resource id, so if either state has none, the current button drawable
        // is kept unchanged.
        if (checkedRes == 0 || normalRes == 0) {
            return;
        }
        // mutate() gives this drawable its own state, so the color filter does not carry over to
        // other users of the same resource.
        Drawable stateChecked = getResources().getDrawable(checkedRes).mutate();
        if (color != null) {
            // A null color leaves the checked image untinted. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            stateChecked.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        }
        Drawable stateNormal = getResources().getDrawable(normalRes).mutate();
        setButtonDrawable(getThemeDelegate().getCheckBoxStateDrawable(stateChecked, stateNormal));
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        setCheckBoxDrawable(delegate.getThemeGroupColorString());
    }
}
