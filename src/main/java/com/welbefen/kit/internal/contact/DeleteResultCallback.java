/*
 * Completes the unsubscribe confirmed in DeleteConfirmListener, reaching
 * ContactPublicGridActivity's state through its static accessors. On success it deletes the local
 * conversation for the current identity and that person id, removes the matching owner, and
 * redraws the grid.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

class DeleteResultCallback extends WBViewCallBack {

    final DeleteConfirmListener listener;


    DeleteResultCallback(DeleteConfirmListener listener, Context context, boolean isShowDialog, String title, String message) {
        super(context, isShowDialog, title, message);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        ContactPublicGridActivity.getOcuService(listener.activity).deleteConversation(mContext,
                ContactPublicGridActivity.getCurrentUser(listener.activity).getCurrentIdentity().getId(),
                listener.personId);
        List<ConversationOCUOwner> ocuOwners = ContactPublicGridActivity.getOcuOwners(listener.activity);
        if (ocuOwners != null && !ocuOwners.isEmpty()) {
            // Only the first owner with that public person id is removed. Breaking right after
            // remove avoids skipping the element that shifts into index i.
            for (int i = 0; i < ContactPublicGridActivity.getOcuOwners(listener.activity).size(); i++) {
                if (listener.personId == ContactPublicGridActivity.getOcuOwners(listener.activity).get(i).getPublic_person_id()) {
                    ContactPublicGridActivity.getOcuOwners(listener.activity).remove(i);
                    break;
                }
            }
        }
        ContactPublicGridActivity.refreshViewOf(listener.activity);
    }
}
