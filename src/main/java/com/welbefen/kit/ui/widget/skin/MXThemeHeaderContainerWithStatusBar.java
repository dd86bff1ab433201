/*
 * A vertical LinearLayout that puts a status-bar-height placeholder view first and paints it, so
 * the header can run under the status bar. The color comes from the mxStatusBarColor attribute and
 * defaults to white. On refresh, white is replaced by the group-3 theme color. Every color change
 * calls MXStatusBarUtils.setStatusBarMode with true for opaque white and false for anything else.
 * In the constructor, the attribute must be read and the placeholder added before the first
 * refreshTheme, because that refresh uses both.
 */
package com.welbefen.kit.ui.widget.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseLinearLayout;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeHeaderContainerWithStatusBar extends MXThemeBaseLinearLayout {
    private View mPlaceHolderView;
    /**
     * Compared with the lower-cased output of colorIntToColorString, so it must stay lowercase
     * with eight hex digits, alpha first.
     */
    private static final String WHITE_COLOR = "#ffffffff";
    @ColorInt
    private int mStatusBarColor = Color.WHITE;

    public MXThemeHeaderContainerWithStatusBar(Context context) {
        this(context, null);
    }

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeHeaderContainerWithStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStatusBarColor(attrs);
        setOrientation(LinearLayout.VERTICAL);
        setupStatusBarPlaceHolderView();
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    /**
     * colorInt转为类似#ffffff的字符串（带透明度就是8个字符串）
     */
    private String colorIntToColorString(@ColorInt int colorInt) {
        // %08X prints the int as eight uppercase hex digits, alpha first: Color.WHITE (0xFFFFFFFF)
        // gives #FFFFFFFF and opaque red gives #FFFF0000.
        return String.format("#%08X", colorInt);
    }

    private void initStatusBarColor(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MXThemeHeaderContainerWithStatusBar);
            mStatusBarColor = typedArray.getColor(R.styleable.MXThemeHeaderContainerWithStatusBar_mxStatusBarColor,
                    Color.WHITE);
            typedArray.recycle();
        }
    }

    /**
     * 白色状态栏使用深色状态栏图标，其它颜色使用浅色图标
     */
    private void setStatusBarMode(@ColorInt int statusBarColor) {
        String hexColor = colorIntToColorString(statusBarColor).toLowerCase();
        // The view's context must be an Activity for this cast. When that activity is embedded in
        // a parent activity, the parent is the one whose status bar mode is set.
        Activity activity = (Activity) getContext();
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }

        // Example: 0xFFFFFFFF becomes "#ffffffff" and matches, so true is passed; half-transparent
        // white 0x80FFFFFF becomes "#80ffffff", does not match, and false is passed.
        if (TextUtils.equals(WHITE_COLOR, hexColor)) {
            MXStatusBarUtils.setStatusBarMode(activity, true);
        } else {
            MXStatusBarUtils.setStatusBarMode(activity, false);
        }

    }

    private void setupStatusBarPlaceHolderView() {
        mPlaceHolderView = new View(getContext());
        int height = MXStatusBarUtils.getStatusBarHeight(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPlaceHolderView.setLayoutParams(lp);
        // Added during construction, before any inflated children, so it sits at index 0, where
        // setStatusBarColorInt looks for it.
        addView(mPlaceHolderView, 0);
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-3");
        // Example: with no attribute, mStatusBarColor is white, so the group-3 color is used; with
        // mxStatusBarColor set to opaque black, black is kept and light icons are requested.
        int colorInt = mStatusBarColor == Color.WHITE ? themeDelegate.getThemeGroupColorInt() : mStatusBarColor;
        mPlaceHolderView.setBackgroundColor(colorInt);
        setStatusBarMode(colorInt);
    }

    public void setStatusBarColorInt(@ColorInt int colorInt) {
        mStatusBarColor = colorInt;
        // Child 0 is the placeholder added in the constructor. The color is stored first, so a
        // later theme refresh keeps it unless it is white.
        View statusBar = getChildAt(0);
        statusBar.setBackgroundColor(colorInt);
        setStatusBarMode(colorInt);
    }

    public void setStatusBarColorRes(@ColorRes int colorResId) {
        int colorInt = ContextCompat.getColor(getContext(), colorResId);
        setStatusBarColorInt(colorInt);
    }
}
