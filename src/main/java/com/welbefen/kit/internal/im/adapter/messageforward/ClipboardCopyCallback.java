/*
 * Copies a long-pressed message's text to the system clipboard when the user picks the copy entry
 * from the menu that LongClickCopyListener opens.
 */
package com.welbefen.kit.internal.im.adapter.messageforward;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import unnamed.ItemSelectListener;

class ClipboardCopyCallback implements ItemSelectListener {
    final LongClickCopyListener listener;

    ClipboardCopyCallback(LongClickCopyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(int position, String text) {
        // The text is read from the listener's view at selection time, whatever position or text
        // the menu reports; with no clipboard service nothing is copied.
        ClipboardManager clipboard = (ClipboardManager) listener.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", listener.view.getText());
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }
}
