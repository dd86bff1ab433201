/*
 * An EditText that wraps the input connection it gives to input methods. A one-character backward
 * delete then reaches the view as DEL key events, so code that watches key events can see
 * backspaces that arrive through deleteSurroundingText.
 */
package com.welbefen.kit.internal.common.view.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class DeletableEditText
        extends EditText {

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass call still fills outAttrs; only the returned connection is wrapped, and
        // it is marked mutable.
        return new DeletableInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletableEditText(Context context) {
        super(context);
    }

    private class DeletableInputConnection
            extends InputConnectionWrapper {

        public DeletableInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        // A single backward delete is turned into a DEL key down/up pair.
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only the exact count of one character before the cursor and none after is converted;
            // every other pair, including 0 and 0, goes to the wrapped connection unchanged.
            if ((beforeLength == 1) && (afterLength == 0)) {
                // Action 0 is down and action 1 is up for key code 67, KEYCODE_DEL; the && sends
                // the up event only if the down event succeeded.
                if ((sendKeyEvent(new KeyEvent(0, 67))) &&
                        (sendKeyEvent(new KeyEvent(1, 67))))
                    return true;
                return false;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }


        /**
         * Passes events to the wrapped connection unchanged; the delete path above also goes
         * through this method.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }
}
