/*
 * Handles the reply to a circle-message delete request. On success it rewrites the body of any
 * shared copy of the deleted message in MXCircleActivity's list to a deleted notice, then removes
 * the message itself from the adapter. It next calls invokeCacheMessageList for the current
 * identity and drops the message from the per-group cached list. Finally it redraws the list and
 * updates the header's empty view. Failure is passed to WBViewCallBack unchanged.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

class DeleteMessageCallBack extends WBViewCallBack {
    /**
     * Supplies the activity and the MessagePO being deleted.
     */
    final DeleteMessageClickListener listener;

    DeleteMessageCallBack(DeleteMessageClickListener deletemessageclicklistener, Context context, boolean showLoading, String title, String msg) {
        super(context, showLoading, title, msg);

        this.listener = deletemessageclicklistener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        List<MessagePO> messages = MXCircleActivity.getAdapter(listener.activity).getMessages();
        // A message that shares the deleted one keeps its place; only the plain and rich bodies of
        // its shared copy are set to the deleted warning.
        for (int i = 0; i < messages.size(); i++) {
            MessageItemPO messagePOTmp = messages.get(i).getSharedMessagePO();
            if (messagePOTmp != null && messagePOTmp.getId() == listener.messagePO.getMessageItemPO().getId()) {
                messagePOTmp.getBody().setPlain(listener.activity.getString(R.string.mx_warnning_message_have_been_deleted));
                messagePOTmp.getBody().setRich(listener.activity.getString(R.string.mx_warnning_message_have_been_deleted));
            }
        }

        MXCircleActivity.getAdapter(listener.activity).removeMessage(listener.messagePO);
        MXCircleActivity.invokeCacheMessageList(listener.activity, MXCircleActivity.getCurrentUserInfo(listener.activity).getCurrentIdentity().getId());
        // The key is identity id + "group" + group id, so identity 12 and group 7 give "12group7".
        String group_cache_user_key = MXCircleActivity.getCurrentUserInfo(listener.activity).getCurrentIdentity().getId() + "group" + listener.messagePO.getMessageItemPO().getGroup_id();
        List<MessagePO> imcach = MXCacheManager.getInstance().cachedMessageList(group_cache_user_key);
        // A null or empty cached list is left as it is.
        if (imcach != null && imcach.size() > 0) {
            for (int i = 0; i < imcach.size(); i++) {
                // Only the cached entry with the deleted message's id is removed before the list
                // is stored back.
                if (listener.messagePO.getMessageItemPO().getId() == imcach.get(i).getMessageItemPO().getId()) {
                    imcach.remove(i);
                    break;
                }
            }
            MXCacheManager.getInstance().cacheMessageList(group_cache_user_key, imcach);
        }
        MXCircleActivity.getAdapter(listener.activity).notifyDataSetChanged();
        CircleHeaderView header = MXCircleActivity.getMCircleHeaderView(listener.activity);
        // header may be null; when it is present, it shows its empty view once the adapter has no
        // rows.
        if (null != header)
            header.showEmptyView(MXCircleActivity.getAdapter(listener.activity).isEmpty());
    }
}
