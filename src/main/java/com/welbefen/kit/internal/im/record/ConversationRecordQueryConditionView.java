/*
 * Draws a filter selector as a label followed by a small icon, with two looks chosen by setValue.
 * In the unset look the label shows a placeholder in dark text beside a down arrow; in the chosen
 * look it shows a value in the theme colour beside a clear icon. Label taps always go to the
 * setOnClickListener listener. Icon taps go to that same listener in the unset look and to the
 * setOnImageClickListener listener in the chosen look. The icon's listener is bound when setValue
 * runs, so a listener set later reaches the icon only after the next setValue call.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.customvideoview.utils.DisplayUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeImageView;

/**
 * Component display queries in conversation records.
 */
public class ConversationRecordQueryConditionView extends LinearLayout {

    private final TextView valueView;
    private final MXThemeImageView arrowView;
    private View.OnClickListener clickListener;
    private View.OnClickListener imageClickListener;

    public ConversationRecordQueryConditionView(Context context) {
        this(context, null);
    }

    public ConversationRecordQueryConditionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationRecordQueryConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.conversation_record_search_user_border_bg);
        // Sizes are in dp: a 20-square icon, 6 of padding on both children and a 3 gap before the
        // icon.
        int arrowWidth = DisplayUtils.dp2px(context, 20);
        int paddingValue = DisplayUtils.dp2px(context, 6);
        int leftMargin = DisplayUtils.dp2px(context, 3);

        // The children get no attrs, so XML attributes on this view stay on this view.
        valueView = new TextView(context, null, defStyleAttr);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        addView(valueView);

        arrowView = new MXThemeImageView(context, null, defStyleAttr);
        arrowView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(arrowWidth, arrowWidth);
        layoutParams.leftMargin = leftMargin;
        addView(arrowView, layoutParams);

        // Starts empty in the unset look; since no listeners exist yet, the icon stays without one
        // until setValue runs again.
        setValue(null, false);
    }

    public void setValue(int prefixId, boolean clickable) {
        setValue(getContext().getString(prefixId), clickable);
    }

    public void setValue(String value, boolean clickable) {
        valueView.setText(value);
        if (!clickable) {
            valueView.setTextColor(0xFF131415);
            arrowView.setImageResource(R.drawable.mx_record_select_arrow_down_black);
            arrowView.setColorFilter(0xFF131415);
            arrowView.setOnClickListener(clickListener);
        } else {
            valueView.setTextColor(WBSysUtils.getThemeColor(getContext()));
            arrowView.setImageResource(R.drawable.mx_record_select_clean_blue);
            arrowView.setColorFilter(WBSysUtils.getThemeColor(getContext()));
            arrowView.setOnClickListener(imageClickListener);
        }
    }

    /**
     * The listener goes to the label only, not to the whole layout, and is kept for the icon to
     * use in the unset look.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        clickListener = listener;
        valueView.setOnClickListener(listener);
    }

    public void setOnImageClickListener(final View.OnClickListener clickListener) {
        this.imageClickListener = clickListener;
    }
}
