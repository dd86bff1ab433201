/*
 * Callback that BlockImageSpan.onClick calls with the clicked span itself.
 */
package com.welbefen.kit.ui.widget.richeditor.callback;

import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

public interface OnImageClickListener {

    void onClick(BlockImageSpan imageSpan);
}
