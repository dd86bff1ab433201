/*
 * Pairs each of six font-size choices with a text-size constant and a string resource for its
 * label; getSize returns the stored constant and getTitle turns the resource into text through the
 * Context it is given.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

public enum FontStyle {

    Small(Constant.TextSize.SIZE_38, R.string.mx_label_font_style_small), Base(Constant.TextSize.SIZE_48, R.string.mx_label_font_style_base), Larger(
            Constant.TextSize.SIZE_52, R.string.mx_label_font_style_larger), Largest(Constant.TextSize.SIZE_57,
            R.string.mx_label_font_style_largest), Big(Constant.TextSize.SIZE_62, R.string.mx_label_font_style_big), BigX(
            Constant.TextSize.SIZE_67, R.string.mx_label_font_style_very_big);

    private int size;

    private int resId;

    private FontStyle(int fontSize, int id) {
        size = fontSize;
        resId = id;
    }

    public int getSize() {
        return size;
    }

    /**
     * The label is looked up on every call, so it follows the Context's current locale and
     * resources.
     */
    public String getTitle(Context ctx) {
        return ctx.getString(resId);
    }
}
