/*
 * A horizontal progress bar drawn from two rounded shapes built in code: a stroked background and
 * a clipped fill whose visible width follows the progress level. initAttributes reads radius,
 * stroke width and colors from XML once, falling back to the preference theme color for stroke and
 * fill. innerRefreshTheme rebuilds the layered drawable from those fields alone and does not read
 * the passed ThemeParams. The constructor therefore reads attributes before calling refreshTheme.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseProgressBar;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeProgressBar extends MXThemeBaseProgressBar {
    /**
     * Fallbacks used when MXRadius or MXStrokeWidth is absent; getDimension returns the default as
     * given, so these count as pixels.
     */
    private static final float RADIUS = 15;
    private static final int STROKE = 2;
    private  float mRadius;
    private  int mStrokeColor;
    private float stroke;
    private int mSolidUnselectColor;
    private int mSolidSelectColor;

    public MXThemeProgressBar(Context context) {
        this(context, null);
    }

    public MXThemeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    private void initAttributes(AttributeSet attributeSet) {
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.MXThemeProgressBar);
        mRadius = attributes.getDimension(R.styleable.MXThemeProgressBar_MXRadius, RADIUS);
        stroke = attributes.getDimension(R.styleable.MXThemeProgressBar_MXStrokeWidth, STROKE);
        mStrokeColor = attributes
                .getColor(R.styleable.MXThemeProgressBar_MXStrokeColor, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        mSolidUnselectColor = attributes.getColor(R.styleable.MXThemeProgressBar_MXSolidUnselectColor, Color.WHITE);
        mSolidSelectColor = attributes.getColor(R.styleable.MXThemeProgressBar_MXSolidSelectColor, MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
        attributes.recycle();
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        ClipDrawable progress = null;
        GradientDrawable progressShap = new GradientDrawable();
        progressShap.setColor(mSolidSelectColor);//进度条颜色
        progressShap.setCornerRadius(mRadius);//进度条圆角半径
        // A ClipDrawable shows a share of its shape from the start edge in proportion to its level
        // (0 to 10000). At level 5000, half of the filled shape is drawn.
        progress = new ClipDrawable(progressShap, Gravity.START,
                ClipDrawable.HORIZONTAL);

        //进度条背景
        GradientDrawable bkShap = new GradientDrawable();
        // The float width is truncated, so a 2.7 px stroke becomes a 2 px border.
        bkShap.setStroke((int) stroke, mStrokeColor);
        bkShap.setColor(mSolidUnselectColor);
        bkShap.setCornerRadius(mRadius);

        Drawable[] layers = new Drawable[2];
        layers[0] = bkShap;
        layers[1] = progress;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Insets the progress layer by 8 px on every side so the fill sits inside the background
        // border.
        layerDrawable.setLayerInset(1, 8, 8, 8, 8);
        setProgressDrawable(layerDrawable);
    }
}
