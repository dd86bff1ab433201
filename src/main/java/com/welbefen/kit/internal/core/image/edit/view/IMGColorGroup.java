package com.welbefen.kit.internal.core.image.edit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * The pen colours: a radio group whose buttons carry their colour as button tint.
 */
public class IMGColorGroup extends RadioGroup {

    private static final int DEFAULT_COLOR = Color.RED;

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour of the checked button; red when none is checked. */
    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        if (checked instanceof CompoundButton) {
            ColorStateList tint = ((CompoundButton) checked).getButtonTintList();
            if (tint != null) {
                return tint.getDefaultColor();
            }
        }
        return DEFAULT_COLOR;
    }
}
