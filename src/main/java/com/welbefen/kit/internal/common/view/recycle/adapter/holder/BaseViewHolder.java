/*
 * A RecyclerView view holder that carries a binder reference and an untyped data object; callers
 * set both public fields directly, and the getters return them.
 */
package com.welbefen.kit.internal.common.view.recycle.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.BaseItemBinder;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseItemBinder item;
    public Object data;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }


    public BaseItemBinder getItem() {
        return item;
    }

    public Object getData() {
        return data;
    }

    /**
     * Forwards getAdapterPosition, which returns RecyclerView.NO_POSITION (-1) while the holder is
     * not bound or its position is still pending.
     */
    public int getItemPosition() {
        return getAdapterPosition();
    }
}
