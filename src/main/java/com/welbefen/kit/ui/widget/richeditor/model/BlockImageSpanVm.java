package com.welbefen.kit.ui.widget.richeditor.model;

/**
 * What an image span of the editor carries: the object it stands for and whether it came from a
 * saved draft.
 */
public class BlockImageSpanVm<T> {

    private T spanObject;
    private boolean isFromDraft;

    public BlockImageSpanVm(T spanObject) {
        this.spanObject = spanObject;
    }

    public T getSpanObject() {
        return spanObject;
    }

    public boolean isFromDraft() {
        return isFromDraft;
    }

    public void setFromDraft(boolean fromDraft) {
        isFromDraft = fromDraft;
    }
}
