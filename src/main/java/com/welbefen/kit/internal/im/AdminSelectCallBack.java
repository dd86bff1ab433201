/*
 * Handles the server reply to a group-owner transfer started from ConversationManagementActivity.
 * On failure it closes the screen. On success it reassigns any cached upcoming items of the
 * conversation to userId and calls changeGroupAdmin, whose ConversationRefreshCallBack finishes
 * the job. With no such items it waits 200 ms and calls removeAdminAndFinish itself.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ChatCacheManager;
import unnamed.ConversationService;

class AdminSelectCallBack extends WBViewCallBack {

    /**
     * Screen whose conversation is read and which gets finished; ConversationRefreshCallBack also
     * reads this field and adminId.
     */
    final ConversationManagementActivity activity;
    final int userId;
    final int adminId;

    AdminSelectCallBack(ConversationManagementActivity activity, Context context, int userId, int adminId) {
        super(context);
        this.activity = activity;
        this.userId = userId;
        this.adminId = adminId;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        activity.finish();
    }

    @Override
    public void success(Object object) {
        super.success(object);
        List<ChatUpComing> upComings = ChatCacheManager.getInstance().getUpComings(ConversationManagementActivity.getConversation(activity).getConversation_id());
        if (upComings != null && !upComings.isEmpty()) {
            for (ChatUpComing upComing : upComings) {
                upComing.setUserId(userId);
            }
            new ConversationService().changeGroupAdmin(userId, ConversationManagementActivity.getConversation(activity).getConversation_id(), new ConversationRefreshCallBack(this, context));
        } else {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }
            // adminId is dropped from the stored admin list, then the screen finishes with a
            // result.
            ConversationManagementActivity.removeAdminAndFinish(activity, adminId);
        }
    }
}
