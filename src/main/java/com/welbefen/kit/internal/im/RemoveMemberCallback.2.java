package com.welbefen.kit.internal.im;

import android.content.Context;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.GroupAvatarRefreshCoordinator;

/**
 * Applies a confirmed member removal to the activity's lists, the conversation's id string and the
 * title.
 */
class RemoveMemberCallback extends WBViewCallBack {
    final DeleteConfirmListener deleteListener;

    RemoveMemberCallback(DeleteConfirmListener deleteListener, Context context, boolean showProgress, String title, String message) {
        super(context, showProgress, title, message);
        this.deleteListener = deleteListener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object object) {
        ConversationSettingAllUserActivity.setResultChanged(this.deleteListener.listener.activity, true);
        // Copied before the id string is changed, for the avatar comparison.
        Conversation oldConversation = GroupAvatarRefreshCoordinator.copyConversation(ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity));
        // Split from the id string before removal; removeIdFromString builds the remaining ids
        // from this array.
        String[] interlocutor_user_ids_array = ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).getInterlocutor_user_ids().split(",");
        ConversationSettingAllUserActivity.getPersonIds(this.deleteListener.listener.activity).remove(String.valueOf(this.deleteListener.people.getPerson_id()));
        Conversation currentConversation = ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity);
        // Also removes the member from conversationPeople, which the title count below depends on.
        String remainingIds = ConversationSettingAllUserActivity.removeIdFromString(this.deleteListener.listener.activity, interlocutor_user_ids_array, this.deleteListener.people.getPerson_id());
        currentConversation.setInterlocutor_user_ids(remainingIds);
        // Runs after the new id string is set, so it works from the trimmed list.
        ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).convertInterlocutor_user_name(this.mContext);
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            MXLog.log("glide", "[GroupAvatarGenerator] inviteNewPeople, generate from ConversationSettingActivity, convId={}", ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).getConversation_id());
            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(this.deleteListener.listener.activity, ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity), oldConversation)) {
                GroupAvatarRefreshCoordinator.refreshChatListFor(this.deleteListener.listener.activity, ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity));
            }

        });
        // Rebuilt in the same format as in loadInterlocutors so the map entry is found.
        String key = this.deleteListener.people.getPerson_name();
        if (this.deleteListener.people.getShort_pinyin() != null && !"".equals(this.deleteListener.people.getShort_pinyin())) {
            key = key + "|" + this.deleteListener.people.getShort_pinyin();
        }

        if (this.deleteListener.people.getPinyin() != null && !"".equals(this.deleteListener.people.getPinyin())) {
            key = key + "|" + this.deleteListener.people.getPinyin();
        }

        ConversationSettingAllUserActivity.getPersonNameMap(this.deleteListener.listener.activity).remove(key);
        ConversationSettingAllUserActivity.getAllPeople(this.deleteListener.listener.activity).remove(this.deleteListener.people);
        ((TextView) this.deleteListener.listener.activity.findViewById(R.id.title_name)).setText(String.format(this.deleteListener.listener.activity.getString(R.string.mx_message_setting_alluser_title), ConversationSettingAllUserActivity.getConversationPeople(this.deleteListener.listener.activity).size()));
        // The title was set from conversationPeople above; this refills the visible list from
        // allPeople.
        ConversationSettingAllUserActivity.refreshViewData(this.deleteListener.listener.activity);
    }
}
