/*
 * Hands a conversation fetched from the server back to the detail screen that requested it, so the
 * pin toggle can finish when the data arrives. Failures are handled by the base callback.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class ConversationLoadCallback extends WBViewCallBack {
    final ContactDetailPublicAccountScreen screen;

    ConversationLoadCallback(ContactDetailPublicAccountScreen contactDetailPublicAccountScreen,
                             Context context, boolean isShowProgress, String title, String message) {
        super(context, isShowProgress, title, message);
        this.screen = contactDetailPublicAccountScreen;

    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object data) {
        // A null result ends here, with no toggle and nothing reset.
        Conversation con = (Conversation) data;
        if (con != null) {
            this.screen.toggleTopConversation(con);
        }

    }
}
