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

    public DeletableEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo paramEditorInfo) {
        // Wraps every keyboard connection so single deletes arrive as key events; true allows
        // replacing the wrapped target.
        return new DeletableInputConnection(super.onCreateInputConnection(paramEditorInfo), true);
    }

    public DeletableEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public DeletableEditText(Context paramContext) {
        super(paramContext);
    }

    private class DeletableInputConnection
            extends InputConnectionWrapper {

        public DeletableInputConnection(InputConnection paramInputConnection, boolean paramBoolean) {
            super(paramInputConnection, paramBoolean);
        }

        // A single backward delete is turned into a DEL key down/up pair.
        @Override
        public boolean deleteSurroundingText(int paramInt1, int paramInt2) {
            if ((paramInt1 == 1) && (paramInt2 == 0)) {
                // 0 is ACTION_DOWN, 1 ACTION_UP, 67 KEYCODE_DEL. If the down event fails, up is
                // never sent and false is returned.
                if ((sendKeyEvent(new KeyEvent(0, 67))) &&
                        (sendKeyEvent(new KeyEvent(1, 67))))
                    return true;
                return false;
            }
            // Other counts, including multi-character or forward deletes, pass to the wrapped
            // connection unchanged.
            return super.deleteSurroundingText(paramInt1, paramInt2);
        }


        @Override
        public boolean sendKeyEvent(KeyEvent paramKeyEvent) {
            return super.sendKeyEvent(paramKeyEvent);
        }
    }
}
