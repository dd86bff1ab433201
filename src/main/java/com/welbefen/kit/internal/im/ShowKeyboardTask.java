/*
 * Timer task that asks the input method service to show the soft keyboard for the conversation's
 * input field.
 */
package com.welbefen.kit.internal.im;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask
extends TimerTask {
    final ConversationActivity activity;

    ShowKeyboardTask(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    @Override
    public void run() {
        // The string "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager)this.activity.inputEditText.getContext().getSystemService("input_method");
        inputMethodManager.showSoftInput(this.activity.inputEditText, 0);
    }
}
