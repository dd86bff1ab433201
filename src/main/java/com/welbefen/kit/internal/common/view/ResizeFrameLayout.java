package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports the soft keyboard: when the window shrinks it by more than a quarter
 * of the screen, the keyboard counts as shown with that height; when it grows back, as hidden.
 */
public class ResizeFrameLayout extends FrameLayout {
    private KeyboardListener keyboardListener;
    private int keyboardHeight;

    public ResizeFrameLayout(Context context) {
        super(context);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || keyboardListener == null) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            keyboardHeight = oldh - h;
            keyboardListener.onKeyboardShown(keyboardHeight);
        } else if (h - oldh > threshold) {
            keyboardListener.onKeyboardHidden(keyboardHeight);
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    public interface OnKeyboardListener extends KeyboardListener {
    }
}
