/*
 * Shows a vertically stacked, centred icon above a line of grey text, set up from XML attributes
 * and changeable later through setters. All three constructors chain to the three-argument one,
 * which calls initView once. initView reads the attributes, builds the ImageView and the
 * MXVariableTextView, and adds them as the only children. Each setter stores the new value in its
 * field and pushes it to the matching child view. If an icon resource fails to load, the icon is
 * hidden and the error is logged instead of thrown.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

public class SearchNoResultPlaceholderView extends LinearLayout {
    private ImageView iconView;
    private MXVariableTextView textView;
    private String placeholderText;
    private int placeholderIcon;

    public SearchNoResultPlaceholderView(Context context) {
        this(context, null);
    }

    public SearchNoResultPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchNoResultPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // placeholder_text comes back null when the attribute is absent, and the icon falls back
        // to mx_empty_search_default; the TypedArray is recycled before any child is built.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchNoResultPlaceholder);
        placeholderText = attributes.getString(R.styleable.SearchNoResultPlaceholder_placeholder_text);
        placeholderIcon = attributes.getResourceId(R.styleable.SearchNoResultPlaceholder_placeholder_icon, R.drawable.mx_empty_search_default);
        attributes.recycle();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // If the resource cannot be loaded, the icon is hidden rather than letting construction
        // fail, so only the text remains.
        try{
            iconView.setImageResource(placeholderIcon);
        }catch (Exception e){
            iconView.setVisibility(GONE);
            MXLog.e("mx_app_warning",e);
        }

        // The third argument is 14 times the font scale density plus 0.5, e.g. scaledDensity 3.0
        // gives 42.5.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textView = new MXVariableTextView(context, Typeface.NORMAL, 14 * scaledDensity + 0.5f);
        if (placeholderText != null) {
            textView.setText(placeholderText);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.mx_color_font_tertiary));
        LayoutParams lpForText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpForText.gravity = Gravity.CENTER_HORIZONTAL;
        // The 10dp top margin keeps the text apart from the icon above it.
        lpForText.topMargin = WindowUtils.dip2px(context, 10);
        // The icon is added first, so it sits above the text in the vertical layout.
        addView(iconView, layoutParams);
        addView(textView, lpForText);

    }

    public int getPlaceholderIcon() {
        return placeholderIcon;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    /**
     * Setting VISIBLE after a successful load brings back an icon hidden by an earlier failure.
     */
    public void setPlaceholderIcon(int placeholderIcon) {
        this.placeholderIcon = placeholderIcon;
        if (iconView != null){
            try {
                iconView.setImageResource(placeholderIcon);
                iconView.setVisibility(VISIBLE);
            } catch (Exception e) {
                iconView.setVisibility(GONE);
                MXLog.e("mx_app_warning",e);
            }
        }
    }

    /**
     * A null value is passed on to setText unchanged, unlike initView, which skips setText for
     * null.
     */
    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
        if (textView != null) {
            textView.setText(placeholderText);
        }
    }
}
