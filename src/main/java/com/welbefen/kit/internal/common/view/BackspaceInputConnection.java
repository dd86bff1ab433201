package com.welbefen.kit.internal.common.view;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps an editor's input connection and reports backspace to a listener first; when the listener
 * returns true the backspace is consumed.
 */
public class BackspaceInputConnection extends InputConnectionWrapper {
    private OnBackspaceListener onBackspaceListener;

    public BackspaceInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setOnBackspaceListener(OnBackspaceListener listener) {
        onBackspaceListener = listener;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && onBackspaceListener != null && onBackspaceListener.onBackspace()) {
            return true;
        }
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Some keyboards delete text instead of sending the key.
        if (beforeLength == 1 && afterLength == 0 && onBackspaceListener != null && onBackspaceListener.onBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    public interface OnBackspaceListener {
        boolean onBackspace();
    }
}
