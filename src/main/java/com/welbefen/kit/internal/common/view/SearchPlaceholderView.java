/*
 * Builds a centred vertical column of an icon over a line of grey text, using the
 * SearchPlaceholder attributes. Every constructor ends in initView, which reads the placeholder
 * text and icon, recycles the TypedArray, creates both children and adds the icon before the text.
 * getPlaceholderIcon and getPlaceholderText return the stored fields. The setters update those
 * fields and refresh the child views. An icon that cannot be loaded leaves the icon view GONE and
 * logs the exception.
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

public class SearchPlaceholderView extends LinearLayout {
    private ImageView iconView;
    private MXVariableTextView textView;
    private String placeholderText;
    private int placeholderIcon;

    public SearchPlaceholderView(Context context) {
        this(context, null);
    }

    public SearchPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // A missing placeholder_text gives null; a missing placeholder_icon gives
        // mx_empty_search_default.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchPlaceholder);
        placeholderText = attributes.getString(R.styleable.SearchPlaceholder_placeholder_text);
        placeholderIcon = attributes.getResourceId(R.styleable.SearchPlaceholder_placeholder_icon, R.drawable.mx_empty_search_default);
        attributes.recycle();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A failed image load hides the icon instead of propagating, leaving the text alone in the
        // column.
        try{
            iconView.setImageResource(placeholderIcon);
        }catch (Exception e){
            iconView.setVisibility(GONE);
            MXLog.e("mx_app_warning",e);
        }

        // This passes 14 scaled by the font scale density, plus 0.5, to the text view constructor;
        // scaledDensity 2.0 yields 28.5.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textView = new MXVariableTextView(context, Typeface.NORMAL, 14 * scaledDensity + 0.5f);
        if (placeholderText != null) {
            textView.setText(placeholderText);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.mx_color_font_tertiary));
        LayoutParams lpForText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpForText.gravity = Gravity.CENTER_HORIZONTAL;
        // The 10dp gap separates the text from the icon.
        lpForText.topMargin = WindowUtils.dip2px(context, 10);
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
     * Visibility is reset to VISIBLE on success, so an icon hidden by an earlier failed load shows
     * again.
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
     * Null is forwarded to setText as is.
     */
    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
        if (textView != null) {
            textView.setText(placeholderText);
        }
    }
}
