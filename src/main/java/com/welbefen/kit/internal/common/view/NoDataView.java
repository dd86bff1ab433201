/*
 * Empty-state view showing a vertical column with a centered icon above a centered description.
 * Both values come from the nodata styleable attributes and are read once during construction.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

public class NoDataView extends LinearLayout {
    private int iconResource;
    private String description;

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.nodata);

        // Falls back to the default empty-search drawable when the attribute is absent; a missing
        // description leaves the text view blank.
        iconResource = a.getResourceId(R.styleable.nodata_no_data_icon,
                R.drawable.mx_empty_search_default);

        description = a.getString(R.styleable.nodata_despriction);

        // Recycled once both values are read; the array must not be used after this.
        a.recycle();

        this.setOrientation(LinearLayout.VERTICAL);

        ImageView icon = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        try {
            // The generic no-data drawable is swapped for its no-text variant; any other resource
            // is used as given.
            if (iconResource != R.drawable.mx_comm_nodata) {
                icon.setBackgroundResource(iconResource);
            } else {
                icon.setBackgroundResource(R.drawable.mx_comm_nodata_no_text);
            }
        } catch (Exception e) {
            // If the resource cannot be set, the icon is hidden and the error is logged, leaving
            // only the description visible.
            icon.setVisibility(View.GONE);
            MXLog.e("mx_app_warning",e);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 14sp to pixels and rounds by adding 0.5: at scaledDensity 2 this gives 28 + 0.5
        // = 28.5.
        float pix = 14 * dm.scaledDensity;
        TextView descriptionView = new MXVariableTextView(context,
                0, pix + 0.5f);
        descriptionView.setText(description);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams descriptionViewLayoutParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionViewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        // Puts a 10dp gap between the icon and the text.
        descriptionViewLayoutParam.topMargin = WindowUtils.dip2px(
                getContext(), 10);
        descriptionView.setTextColor(context.getResources().getColor(
                R.color.mx_color_font_tertiary));

        addView(icon, layoutParams);
        addView(descriptionView, descriptionViewLayoutParam);
    }

}
