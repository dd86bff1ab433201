/*
 * Highlights the long-pressed text while the copy menu is visible and clears the highlight on
 * dismissal, through the adapter's static setHighlightColor.
 */
package com.welbefen.kit.internal.im.adapter.messageforward;

import unnamed.PopupListener;

class MenuCallback implements PopupListener {
    final LongClickCopyListener listener;

    MenuCallback(LongClickCopyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShown() {
        LongClickCopyListener listener2 = listener;
        MessageForwardDetailAdapter.setHighlightColor(listener2.adapter, listener2.view, 0xFFAF1EF4);
    }

    @Override
    public void onDismiss() {
        LongClickCopyListener listener2 = listener;
        // Color 0 is fully transparent in ARGB, so the added background no longer shows.
        MessageForwardDetailAdapter.setHighlightColor(listener2.adapter, listener2.view, 0x0);
    }
}
