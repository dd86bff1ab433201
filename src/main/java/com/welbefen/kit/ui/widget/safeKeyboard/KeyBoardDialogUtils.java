/*
 * Hosts a KhKeyboardView in a bottom dialog and forwards calls to it. The constructor inflates the
 * dialog layout and builds the keyboard view on its root. show opens the dialog before handing the
 * target SafeKeyBoardEditText to the keyboard, and dismiss hides the keyboard before closing the
 * dialog. The setters and getEncryptContent pass straight through.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

/**
 * Shows the safe keyboard (a {@link KhKeyboardView}) in a dialog at the bottom of the screen that
 * leaves the rest of the screen usable, and hands its calls on to the keyboard.
 */
public class KeyBoardDialogUtils {

    private final Dialog dialog;
    private final KhKeyboardView khKeyboardView;
    private final TextView titleView;

    public KeyBoardDialogUtils(Activity context) {
        View rootView = context.getLayoutInflater().inflate(R.layout.mx_safe_keyboard_dialog, null);
        // Null when the layout has no such id; setKeyboardTitle then does nothing.
        titleView = rootView.findViewById(R.id.keyboard_title);
        dialog = new Dialog(context);
        // The title feature must be requested before setContentView, as the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // getWindow can be null, in which case the dialog keeps its default placement.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind, and
            // clearing FLAG_DIM_BEHIND leaves that window undimmed.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Built after the content is set, on the same root view the dialog shows.
        khKeyboardView = new KhKeyboardView(context, rootView);
    }

    public void show(SafeKeyBoardEditText editText) {
        dialog.show();
        khKeyboardView.showKeyboard(editText);
    }

    public void show(SafeKeyBoardEditText editText, boolean isUseDisorderOnce) {
        dialog.show();
        khKeyboardView.showKeyboard(editText, isUseDisorderOnce);
    }

    public void dismiss() {
        // The keyboard is hidden first, while its dialog is still showing.
        khKeyboardView.hideKeyboard();
        dialog.dismiss();
    }

    public void clearText() {
        khKeyboardView.reset();
    }

    public String getEncryptContent() {
        return khKeyboardView.getEncryptContent();
    }

    public void setSupportType(int supportType) {
        khKeyboardView.setSupportType(supportType);
    }

    public void setIsDisplayPlainText(boolean isDisplayPlainText) {
        khKeyboardView.setIsDisplayPlainText(isDisplayPlainText);
    }

    public void setKeyboardTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setKeyboardRandomKey(@NonNull KeyboardRandomKey keyboardRandomKey) {
        khKeyboardView.setKeyboardRandomKey(keyboardRandomKey);
    }
}
