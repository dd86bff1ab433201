/*
 * Handles the result of a delete request: on success it shows a toast, removes the deleted rows
 * from the fragment's adapter, leaves select mode and refreshes the empty placeholder.
 */
package com.welbefen.kit.internal.collection;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

class DeleteCallback extends WBViewCallBack {
    final DeleteConfirmListener confirmListener;

    DeleteCallback(DeleteConfirmListener confirmListener, Context context) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public void success(Object result) {
        WBSysUtils.shortToast(getContext(), confirmListener.fragment.getString(R.string.mx_commom_delete_success));
        DeleteConfirmListener confirmListener;
        // A single delete with a known row index removes that row; the bar delete, which has
        // position -1, removes every selected item from the data instead.
        if (this.confirmListener.position >= 0 && this.confirmListener.items.size() == 1) {
            confirmListener = this.confirmListener;
            confirmListener.fragment.adapter.remove(this.confirmListener.position);
        } else {
            confirmListener = this.confirmListener;
            List<CollectionObject> data = confirmListener.fragment.adapter.getData();
            data.removeAll(confirmListener.fragment.adapter.getSelectedItems());
            confirmListener.fragment.adapter.setNewData(data);
        }
        CollectionAllFragment.resetSelection(confirmListener.fragment);
        CollectionAllFragment.refreshEmptyView(confirmListener.fragment);
    }
}
