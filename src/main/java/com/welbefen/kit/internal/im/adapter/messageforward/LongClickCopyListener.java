/*
 * Opens a one-entry copy menu when a forwarded text message is long-pressed. MenuCallback
 * highlights the text while the menu shows, and ClipboardCopyCallback copies the text on
 * selection.
 */
package com.welbefen.kit.internal.im.adapter.messageforward;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import unnamed.DialogHelper;

class LongClickCopyListener implements View.OnLongClickListener {
    final MessageForwardDetailAdapter adapter;
    final Context context;
    final SpannableTextView view;

    LongClickCopyListener(MessageForwardDetailAdapter adapter, Context context, SpannableTextView view) {
        this.adapter = adapter;
        this.context = context;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // The menu has a single entry, so any selection reaches ClipboardCopyCallback as the copy
        // action.
        String[] data = new String[]{context.getString(R.string.mx_menu_copy)};
        DialogHelper.create(context)
                .setCancelable(false)
                .setCallback(new MenuCallback(this))
                .setItems(data, null, new ClipboardCopyCallback(this))
                .show();
        return false;
    }
}
