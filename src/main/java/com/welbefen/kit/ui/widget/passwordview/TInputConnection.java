/*
 * Wraps an InputConnection and intercepts the two ways a backspace can arrive: a
 * deleteSurroundingText request and a DEL key-down event. Each is offered to the listener first.
 * When no listener is set or the listener returns false, the call passes on to the wrapped
 * connection unchanged.
 */
package com.welbefen.kit.ui.widget.passwordview;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Input connection wrapper that reports a backspace to its listener before passing it on; a
 * listener that returns true consumes it.
 */
public class TInputConnection extends InputConnectionWrapper {

    private BackspaceListener backspaceListener;

    public interface BackspaceListener {
        boolean onBackspace();
    }

    public TInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setBackspaceListener(BackspaceListener backspaceListener) {
        this.backspaceListener = backspaceListener;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Any surrounding-text deletion counts as a backspace, whatever its lengths.
        if (backspaceListener != null && backspaceListener.onBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only key-down is offered, so one press is reported once while key-up passes through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && backspaceListener != null && backspaceListener.onBackspace()) {
            return true;
        }
        return super.sendKeyEvent(event);
    }
}
