/*
 * Styles a TextView so that its background and text colors follow its selected state, built by the
 * theme delegate from one theme color and a corner radius read from XML. For a remote theme the
 * color comes from the delegate's "group-4" entry; otherwise it is the locally saved theme color.
 * Both branches then build the same drawable and color list from that color.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseTextView;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

public class MXThemeSelectedTextBgStateTextView extends MXThemeBaseTextView {

    public MXThemeSelectedTextBgStateTextView(Context context) {
        this(context, null);
    }

    public MXThemeSelectedTextBgStateTextView(Context context, AttributeSet attrs) {
        // The two-argument form passes the platform text view style as the default, so inflating
        // from XML keeps normal TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private float mCornerRadius = 0f;

    public MXThemeSelectedTextBgStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before refreshTheme, so the background is built with the XML radius
        // instead of the default 0.
        initAttributes(attrs);
        refreshTheme(ThemeParams.getInstance(getContext()));
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MXThemeSelectedTextBgStateTextView);
        // getDimension returns pixels and falls back to 0 when the attribute is absent. recycle
        // returns the array to the framework's pool, so the array must not be used after that
        // call.
        mCornerRadius = typedArray.getDimension(R.styleable.MXThemeSelectedTextBgStateTextView_cornerRadius, 0);
        typedArray.recycle();
    }

    @Override
    protected void innerRefreshTheme(ThemeParams newThemeParams) {
        ThemeDelegate delegate = getThemeDelegate();
        delegate.setThemeGroup("group-4");
        if (newThemeParams.getIsRemoteTheme()) {
            int color = delegate.getThemeGroupColorInt();
            setBackground(delegate.getSelectedStateDrawable(getContext(), color, mCornerRadius));
            setTextColor(delegate.getSelectedColorList(getContext(), color));
        } else {
            int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
            setBackground(delegate.getSelectedStateDrawable(getContext(), color, mCornerRadius));
            setTextColor(delegate.getSelectedColorList(getContext(), color));
        }
    }
}
