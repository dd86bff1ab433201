/*
 * Completes an owner transfer after changeGroupAdmin succeeds. It notifies the ChatCacheManager
 * listener if one is set, waits 200 ms, then drops the chosen adminId from the stored admin list
 * and finishes the screen through the AdminSelectCallBack it was given. Failure only runs the base
 * handling, so the screen stays open.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.ChatCacheManager;

class ConversationRefreshCallBack extends WBViewCallBack {

    final AdminSelectCallBack callBack;

    ConversationRefreshCallBack(AdminSelectCallBack callBack, Context context) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object object) {
        super.success(object);
        ChatCacheManager.CacheListener updateListener = ChatCacheManager.getInstance().getListener();
        if (updateListener != null) {
            updateListener.onChanged();
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            MXLog.e("mx_app_warning", e);
        }
        ConversationManagementActivity.removeAdminAndFinish(callBack.activity, callBack.adminId);
    }
}
