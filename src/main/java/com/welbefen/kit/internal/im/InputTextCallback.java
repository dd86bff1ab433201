/*
 * Receives the text CloudDocLinkHelper prepares and inserts it into the conversation's input
 * field, then raises the soft keyboard.
 */
package com.welbefen.kit.internal.im;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.mdocs.CloudDocLinkHelper;

class InputTextCallback
implements CloudDocLinkHelper.TextResultCallback {
    final ConversationActivity activity;

    InputTextCallback(ConversationActivity conversationActivity) {
        this.activity = conversationActivity;
    }

    @Override
    public void onEditableReady(Editable editable) {
        CloudDocLinkHelper.insertIntoEditText(this.activity.inputEditText, editable);
        WBSysUtils.showSoftInput(this.activity.getApplicationContext(), this.activity.inputEditText);
    }

    @Override
    public void onPlainFallback(String text) {
        // Plain text is wrapped in a SpannableStringBuilder so both paths use the same Editable
        // insert call.
        CloudDocLinkHelper.insertIntoEditText(this.activity.inputEditText, SpannableStringBuilder.valueOf(text));
        WBSysUtils.showSoftInput(this.activity.getApplicationContext(), this.activity.inputEditText);
    }
}
