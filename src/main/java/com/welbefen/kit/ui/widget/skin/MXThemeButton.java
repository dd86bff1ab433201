/*
 * A button whose rounded, stroked background is rebuilt from the theme color on every refresh. The
 * constructor first reads the corner radius, stroke color, stroke width and disabled fill color
 * from the MXThemeButton styleable attributes into fields, and only then refreshes the theme. The
 * refresh passes those fields, together with a fill color, to the delegate's background builder.
 * The fill color is the group "group-4" color for remote themes and the saved preference color
 * otherwise.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseButton;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeButton extends MXThemeBaseButton {

    private static final float DEFAULT_CORNERS_RADIUS = 0;


    private float mCornerRadius = DEFAULT_CORNERS_RADIUS;
    private int mStrokeColor;
    /**
     * When its attribute is absent, this value and the stroke color both fall back to the
     * mx_btn_disable_color resource.
     */
    private int mSolidDisableColor;
    private float mStrokeWidth = 0;

    public MXThemeButton(Context context) {
        this(context, null);
    }

    public MXThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes must be read before the first refresh, because innerRefreshTheme passes
        // these fields to the delegate. In the reverse order the background would be built from
        // the field defaults: radius 0, width 0 and colors 0.
        initAttributes(attrs);
        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * 初始化属性
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MXThemeButton);
        mCornerRadius = typedArray.getDimension(R.styleable.MXThemeButton_MXCornerRadius, DEFAULT_CORNERS_RADIUS);
        mStrokeColor = typedArray.getColor(R.styleable.MXThemeButton_MXCornerStrokeColor, getContext().getResources().getColor(R.color.mx_btn_disable_color));
        mSolidDisableColor = typedArray.getColor(R.styleable.MXThemeButton_MXCornerSolidDisableColor, getContext().getResources().getColor(R.color.mx_btn_disable_color));
        mStrokeWidth = typedArray.getDimension(R.styleable.MXThemeButton_MXCornerStrokeWidth, 0);
        // All needed values have already been copied into fields, so nothing reads the TypedArray
        // after it is recycled.
        typedArray.recycle();
        // This overrides any gravity given in the layout, because the superclass constructor has
        // already applied the XML attributes.
        setGravity(Gravity.CENTER);

    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (themeParams.getIsRemoteTheme()) {
            delegate.setDisabledGrayPressedTranslucenceBackground(this, delegate.getThemeGroupColorInt(), mCornerRadius, mStrokeColor, mStrokeWidth, mSolidDisableColor);
        } else {
            delegate.setDisabledGrayPressedTranslucenceBackground(this, MXThemeSkinPreferenceUtil.getThemeColor(getContext()), mCornerRadius, mStrokeColor, mStrokeWidth, mSolidDisableColor);
        }
    }

}
