/*
 * An image view whose picture switches between pressed, selected and default icons, each tinted
 * from the theme. The three resource ids live in fields set through setStateDrawable, once from
 * the theme delegate at construction and later by callers. Each such call re-runs refreshTheme
 * with the ThemeParams captured in the constructor. innerRefreshTheme then loads each non-zero
 * resource, tints a mutated drawable and packs them into a StateListDrawable. It does this only
 * for a remote theme or a non-zero title bar style; otherwise the current image is left as it is.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseImageView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;

public class MXThemePressedSelectedNormalStateImageView extends MXThemeBaseImageView {

    private int mStatePressedRes;
    private int mStateSelectedRes;
    private int mStateNormalRes;
    private ThemeParams mThemeParams;

    public MXThemePressedSelectedNormalStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be stored before setStateDrawable below, because that call passes mThemeParams
        // straight to refreshTheme.
        mThemeParams = ThemeParams.getInstance(context);
        ThemeDelegate themeDelegate = getThemeDelegate();
        setStateDrawable(new int[]{themeDelegate.getStatePressedRes(), themeDelegate.getStateSelectedRes(), themeDelegate.getStateNormalRes()});
    }

    public MXThemePressedSelectedNormalStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemePressedSelectedNormalStateImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        // The group is set before getThemeGroupColorInt is read, so the color is looked up for
        // this group.
        themeDelegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme() || MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) != 0) {
            Drawable statePressedDrawable = null;
            Drawable stateSelectedDrawable = null;
            Drawable stateNormalDrawable = null;

            StateListDrawable stateListDrawable = new StateListDrawable();
            int color = themeDelegate.getThemeGroupColorInt();
            // A resource id of 0 means no drawable for that state, so that state simply gets no
            // entry in the list.
            if (mStatePressedRes != 0) {
                statePressedDrawable = ContextCompat.getDrawable(getContext(), mStatePressedRes);
            }
            if (mStateSelectedRes != 0) {
                stateSelectedDrawable = ContextCompat.getDrawable(getContext(), mStateSelectedRes);
            }
            if (mStateNormalRes != 0) {
                stateNormalDrawable = ContextCompat.getDrawable(getContext(), mStateNormalRes);
            }
            if (statePressedDrawable != null) {
                // mutate() gives this drawable its own state, so the filter does not tint other
                // users of the same resource. The pressed tint is derived from the theme color by
                // ThemeUtils rather than used as is.
                statePressedDrawable.mutate().setColorFilter(ThemeUtils.getPressedColorFromNormalColor(color), PorterDuff.Mode.SRC_IN);
                // States are matched in the order added, so pressed is checked before selected.
                // The empty set matches any state and must therefore come last.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, statePressedDrawable);

            }
            if (stateSelectedDrawable != null) {
                stateSelectedDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, stateSelectedDrawable);
            }
            if (stateNormalDrawable != null) {
                stateNormalDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                stateListDrawable.addState(new int[]{}, stateNormalDrawable);
            }
            setImageDrawable(stateListDrawable);
        }
    }

    public void setStateDrawable(int[] statDrawabletArray) {
        // Expects the order [pressed, selected, normal]. Arrays shorter than three are ignored
        // without a refresh, and entries past the third are unused.
        if (statDrawabletArray.length >= 3) {
            mStatePressedRes = statDrawabletArray[0];
            mStateSelectedRes = statDrawabletArray[1];
            mStateNormalRes = statDrawabletArray[2];
            refreshTheme(mThemeParams);
        }
    }
}
