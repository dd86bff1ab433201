/*
 * A single menu cell built in code: a 30dp icon above an 11dp white, centred label, both taken
 * from an OptionsItemBean, with the bean kept so click handlers can read it back through getBean.
 */
package com.welbefen.kit.internal.im.longclickoptions;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

import unnamed.DensityUtils;

public class OptionsDialogItemView extends LinearLayout {


    private final OptionsItemBean item;

    public OptionsDialogItemView(Context context, OptionsItemBean item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.message_long_click_options_item_bg);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.iconResId);
        LayoutParams iconParams = new LayoutParams(DensityUtils.dp2px(getContext(), 30), DensityUtils.dp2px(getContext(), 30));
        iconParams.topMargin = DensityUtils.dp2px(getContext(), 6);
        addView(icon, iconParams);

        TextView textView = new TextView(getContext());
        // textResId is a string resource id, so this int overload resolves the localized text.
        textView.setText(item.textResId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        textView.setTextColor(Color.WHITE);
        textView.setLineSpacing(-2f, 1f);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public OptionsItemBean getBean() {
        return item;
    }
}
