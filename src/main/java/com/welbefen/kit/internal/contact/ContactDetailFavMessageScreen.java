/*
 * Adapts the shared message list to bookmarked messages: when a message changes it is dropped if
 * the current identity's id is no longer among its bookmarking ids, the list is redrawn, and the
 * refresh and unread markers are updated.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

import unnamed.ChatSettings;

public class ContactDetailFavMessageScreen extends DetailMessageScreen {
    private Context context;

    public ContactDetailFavMessageScreen(Context context, ProgressBar progressBar, LinearLayout list) {
        super(context, progressBar, list);
        this.context = context;
    }

    @Override
    public void messageDataChange(Object message) {
        // The cast requires every message passed in to be a MessagePO.
        MessageAttributePO messageAttributePO = ((MessagePO) message).getMessageItemPO().getBookmarked_by();
        // Drop the message once the current user no longer has it bookmarked
        if (messageAttributePO != null && !messageAttributePO.getIds().contains(String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()))) {
            // A null bookmark attribute leaves the message in the list.
            getMessages().remove(message);
        }
        // The adapter is refreshed whether or not anything was removed.
        getAdapter().notifyDataSetChanged();
        ChatSettings.getInstance().markPendingRefresh();
        // The unread mark is saved keyed by the current identity's id as a string.
        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
    }
}
