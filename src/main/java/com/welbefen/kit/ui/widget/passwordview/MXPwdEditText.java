/*
 * Password input field that hands the keyboard a TInputConnection wrapper instead of the
 * framework's own connection, so a backspace listener can be attached. Every constructor creates
 * the single wrapper through init, so setBackSpaceListener may be called before any input
 * connection exists.
 */
package com.welbefen.kit.ui.widget.passwordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MXPwdEditText extends EditText {



    public MXPwdEditText(Context context) {
        super(context);
        init();
    }

    public MXPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private TInputConnection inputConnection;
    private void init() {
        inputConnection = new TInputConnection(null, true);
    }

    public void setBackSpaceListener(TInputConnection.BackspaceListener backSpaceListener) {
        inputConnection.setBackspaceListener(backSpaceListener);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each call points the same wrapper at a freshly created framework connection, so the
        // listener set earlier stays in place.
        inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return inputConnection;
    }
}
