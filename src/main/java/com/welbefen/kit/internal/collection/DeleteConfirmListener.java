/*
 * Sends the delete request when the confirm button is pressed, turning the items into a
 * comma-joined id list and passing itself to DeleteCallback for the follow-up.
 */
package com.welbefen.kit.internal.collection;

import android.content.DialogInterface;

import java.util.List;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CollectionAllFragment fragment;
    /**
     * Raw list of CollectionObject; position is -1 for a multi-select delete.
     */
    final List items;
    final int position;

    DeleteConfirmListener(CollectionAllFragment fragment, List items, int position) {
        this.fragment = fragment;
        this.items = items;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteCallback callback = new DeleteCallback(this, fragment.getContext());
        CollectionAllFragment.getRequester(fragment).deleteCollections(CollectionAllFragment.buildIdListFor(fragment, items), callback);
        dialog.dismiss();
    }
}
