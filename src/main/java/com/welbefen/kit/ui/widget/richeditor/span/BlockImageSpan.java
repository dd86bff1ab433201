/*
 * Wraps a drawable as an ImageSpan aligned to the bottom of its line, keeping a fixed view model
 * and an optional click listener. Nothing here detects touches: whatever handles them must call
 * onClick, which passes this span to the listener.
 */
package com.welbefen.kit.ui.widget.richeditor.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;

/**
 * An image that takes a whole block of the editor, with what it stands for and its click listener.
 */
public class BlockImageSpan extends ImageSpan {

    private final BlockImageSpanVm blockImageSpanVm;
    private OnImageClickListener onImageClickListener;

    public BlockImageSpan(Drawable drawable, BlockImageSpanVm blockImageSpanVm) {
        super(drawable, ALIGN_BOTTOM);
        this.blockImageSpanVm = blockImageSpanVm;
    }

    public BlockImageSpanVm getBlockImageSpanVm() {
        return blockImageSpanVm;
    }

    public void setOnClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * With no listener set, the click is dropped.
     */
    public void onClick() {
        if (onImageClickListener != null) {
            onImageClickListener.onClick(this);
        }
    }
}
