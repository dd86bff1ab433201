/*
 * Draws the secure keyboard's special keys on top of the stock KeyboardView rendering. onDraw
 * first lets the superclass paint every key. It then walks the current keyboard's keys and picks a
 * drawable by each key's first code: a delete drawable, a drawable for code -35, or one of two
 * shift drawables chosen by KhKeyboardView.isUpper. Mode-change and code 90001 keys get a blue
 * background, and then drawText paints their label or icon again on top. Both methods log and
 * swallow any exception, so a failure leaves whatever was already on the canvas.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 安全键盘自定义样式
 */

public class CustomKeyboardView extends KeyboardView {

    /**
     * Stored by the constructor; onDraw loads the overlay drawables through its resources.
     */
    private Context context;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Centers a key's label inside the key rectangle, or its icon when the label is null. onDraw
     * calls it only after painting the key background, so the text ends up on top of that
     * background.
     */
    private void drawText(Canvas canvas, Keyboard.Key key) {
        try {
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.keyboard_switch_text_color));
            if (key.label != null) {
                // Labels longer than one character on keys with fewer than two codes are drawn
                // bold; all other labels use the default typeface. Both branches read the same
                // size field.
                if (key.label.toString().length() > 1 && key.codes.length < 2) {
                    int labelTextSize = 0;
                    try {
                        // The text size is a declared field of KeyboardView and is read by
                        // reflection. If the field is missing or cannot be accessed, the size
                        // stays 0 and a warning is logged.
                        Field field = KeyboardView.class.getDeclaredField("mLabelTextSize");
                        field.setAccessible(true);
                        labelTextSize = (int) field.get(this);
                    } catch (NoSuchFieldException e) {
                        MXLog.e("mx_app_warning", e);
                    } catch (IllegalAccessException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    paint.setTextSize(labelTextSize);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    int keyTextSize = 0;
                    try {
                        Field field = KeyboardView.class.getDeclaredField("mLabelTextSize");
                        field.setAccessible(true);
                        keyTextSize = (int) field.get(this);
                    } catch (NoSuchFieldException e) {
                        MXLog.e("mx_app_warning", e);
                    } catch (IllegalAccessException e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    paint.setTextSize(keyTextSize);
                    paint.setTypeface(Typeface.DEFAULT);
                }
                // The label is measured so its height can be used for vertical centering. drawText
                // places the baseline, so half the text height is added to the key's vertical
                // middle: key.y 100, height 60 and text height 20 give a baseline at 140.
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                canvas.drawText(key.label.toString(),
                        key.x + (key.width / 2),
                        (key.y + key.height / 2) + (bounds.height() / 2), paint);
            } else {
                Drawable icon = key.icon;
                if (icon != null) {
                    // The icon is centered at its intrinsic size and is not scaled to the key:
                    // with key.x 0, width 100 and intrinsic width 40, it spans x 30 to 70.
                    icon.setBounds(key.x
                            + (key.width - icon.getIntrinsicWidth()) / 2, key.y
                            + (key.height - key.icon.getIntrinsicHeight()) / 2, key.x
                            + (key.width - key.icon.getIntrinsicWidth()) / 2 + key.icon.getIntrinsicWidth(), key.y
                            + (key.height - key.icon.getIntrinsicHeight()) / 2
                            + key.icon.getIntrinsicHeight());

                    key.icon.draw(canvas);
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass draws all keys first. The loop below paints over matching keys only, so
        // any other key keeps its stock look.
        super.onDraw(canvas);
        try {
            List<Keyboard.Key> keys = getKeyboard().getKeys();
            for (Keyboard.Key key : keys) {
                // Only codes[0] is compared, so a key is matched by its first code alone.
                if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                    // Drawables are loaded from resources on every draw pass and stretched to fill
                    // the whole key rectangle.
                    Drawable buttonDrawable = context.getResources().getDrawable(
                            R.drawable.keyboard_word_del_layerlist);
                    buttonDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    buttonDrawable.draw(canvas);
                } else if (key.codes[0] == -35) {
                    Drawable buttonDrawable = context.getResources().getDrawable(
                            R.drawable.keyboard_word_del_layerlist2);
                    buttonDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    buttonDrawable.draw(canvas);
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    Drawable buttonDrawable = context.getResources().getDrawable(
                            R.drawable.keyboard_word_shift_layerlist);
                    Drawable buttonDrawable2 = context.getResources().getDrawable(
                            R.drawable.keyboard_word_shift_layerlist_da);
                    buttonDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    buttonDrawable2.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    // The shift look follows the static isUpper flag on KhKeyboardView, not any
                    // state held by this view.
                    if (KhKeyboardView.isUpper) {
                        buttonDrawable2.draw(canvas);
                    } else {
                        buttonDrawable.draw(canvas);
                    }
                } else if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE
                        || key.codes[0] == 90001) {
                    Drawable buttonDrawable = context.getResources().getDrawable(
                            R.drawable.keyboard_selector_blue_bg);
                    buttonDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    buttonDrawable.draw(canvas);
                    // The background is drawn over the whole key after the superclass drew the
                    // label, so drawText puts the label back on top.
                    drawText(canvas, key);
                }
            }
        } catch (Exception e) {
            // Any failure, such as getKeyboard() returning null, is logged, and the remaining keys
            // of this pass are not drawn over.
            MXLog.e("mx_app_warning", e);
        }
    }
}
