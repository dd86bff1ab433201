/*
 * Handles the server result of removing a member from a group conversation, in one of two modes.
 * The first mode uses a RemoveMemberClickListener from the settings screen; the second uses a
 * DeleteConfirmListener from the all-members screen; each constructor leaves the other listener
 * null. On success it edits the owning activity's conversation in memory, removing the member's id
 * from the interlocutor ids and refreshing names. It then regenerates the group avatar on a pool
 * thread, comparing against a copy taken before the edit. The settings path also rebuilds the
 * member and VIP views and syncs the conversation to the database. The all-members path updates
 * the name map, people list and title count. Failures are left to the base class.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.GroupAvatarRefreshCoordinator;

class RemoveMemberCallback extends WBViewCallBack {
    /**
     * Settings-screen mode: deleteListener is null, so success takes the main path.
     */
    RemoveMemberCallback(RemoveMemberClickListener removeMemberClickListener,Context context, boolean showProgress, String title, String msg) {
        super(context, showProgress, title, msg);
        this.listener=removeMemberClickListener;
        this.deleteListener = null;
    }
    final  RemoveMemberClickListener listener;
    final DeleteConfirmListener deleteListener;

    /**
     * All-members mode: listener is null, so success goes to successAllUser.
     */
    RemoveMemberCallback(DeleteConfirmListener deleteListener, Context context, boolean showProgress, String title, String message) {
        super(context, showProgress, title, message);
        this.deleteListener = deleteListener;
        this.listener = null;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object ret) {
        if (deleteListener != null) {
            successAllUser(ret);
            return;
        }
        ConversationSettingActivity.setDataChanged(listener.handler.activity,true);
        // The copy is taken before any mutation, so refreshOnInterlocutorChange can compare the
        // old and new member sets.
        final Conversation oldConv = GroupAvatarRefreshCoordinator.copyConversation(ConversationSettingActivity.getConversation(listener.handler.activity));
        String[] interlocutor_user_ids = ConversationSettingActivity.getConversation(listener.handler.activity).getInterlocutor_user_ids().split(",");
        // Person ids are stored as strings here, so personId goes through String.valueOf before
        // removal.
        ConversationSettingActivity.getAllPersonIds(listener.handler.activity).remove(String.valueOf(listener.personId));
        // Rebuilds the comma-separated id string without personId from the array split above, then
        // recomputes the display names from the new ids.
        ConversationSettingActivity.getConversation(listener.handler.activity).setInterlocutor_user_ids(ConversationSettingActivity.removeMemberIdString(listener.handler.activity,interlocutor_user_ids, listener.personId));
        ConversationSettingActivity.getConversation(listener.handler.activity).convertInterlocutor_user_name(mContext);
        ConversationSettingActivity.updateMemberCountView(listener.handler.activity);
        ConversationSettingActivity.refreshDisplayedList(listener.handler.activity);
        ConversationSettingActivity.addPlaceholders(listener.handler.activity);
        ConversationSettingActivity.refreshMemberViews(listener.handler.activity);
        // The creator is moved to the front before notifyDataSetChanged, so the redraw shows the
        // final order.
        ConversationSettingActivity.getMembersAdapter(listener.handler.activity).moveToFront(ConversationSettingActivity.getConversation(listener.handler.activity).getCreator_id());
        ConversationSettingActivity.getMembersAdapter(listener.handler.activity).notifyDataSetChanged();

        // Drops the cached image for the full avatar URL (server host plus avatar_url), so the
        // group avatar is reloaded.
        WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + ConversationSettingActivity.getConversation(listener.handler.activity).getAvatar_url());

        // The lambda reads the conversation when it runs, after all the edits above. The chat list
        // is refreshed only when the avatar refresh reports a change.
        ThreadPoolManager.getGlobalThreadPool().execute(() ->{
            MXLog.log(
                    "glide",
                    "[GroupAvatarGenerator] deletePeople, generate from ConversationSettingActivity, convId={}",
                    ConversationSettingActivity.getConversation(listener.handler.activity).getConversation_id()
            );
            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(listener.handler.activity, ConversationSettingActivity.getConversation(listener.handler.activity), oldConv)) {
                GroupAvatarRefreshCoordinator.refreshChatListFor(listener.handler.activity, ConversationSettingActivity.getConversation(listener.handler.activity));
            }
        });

        // VIP lists are edited only if the removed person was a VIP: the id leaves the id list,
        // and vip_ids is rebuilt from what remains.
        if (ConversationSettingActivity.getOrgVipIds(listener.handler.activity).contains(String.valueOf(listener.personId))) {
            ConversationSettingActivity.getOrgVipIds(listener.handler.activity).remove(String.valueOf(listener.personId));
            List<String> orgVipIds = ConversationSettingActivity.getOrgVipIds(listener.handler.activity);
            String[] vip_ids = orgVipIds.toArray(new String[orgVipIds.size()]);
            ConversationSettingActivity.getConversation(listener.handler.activity).setVip_ids(ConversationSettingActivity.removeVipIdString(listener.handler.activity,vip_ids, listener.personId));

            // A new ContactPeople holding just the person id serves as the key for the remove
            // call.
            ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            contactPeople.setPerson_id(listener.personId);
            ConversationSettingActivity.getOrgVipPeople(listener.handler.activity).remove(contactPeople);

            //用原始vip列表重建群vip列表
            ConversationSettingActivity.getVipPeople(listener.handler.activity).clear();
            ConversationSettingActivity.getVipPeople(listener.handler.activity).addAll(ConversationSettingActivity.getOrgVipPeople(listener.handler.activity));

            ConversationSettingActivity.addVipPlaceholdersView(listener.handler.activity);

            // Both branches sync the conversation to the database with the same arguments, so the
            // edit is stored whether or not the person was a VIP.
            ChatDatabase.getInstance(mContext).syncConversation(ConversationSettingActivity.getConversation(listener.handler.activity), false);
        } else {
            ChatDatabase.getInstance(mContext).syncConversation(ConversationSettingActivity.getConversation(listener.handler.activity), false);
        }
    }

    /**
     * All-members success path. It repeats the id removal and avatar refresh, then updates the
     * name map, people list and title.
     */
    private void successAllUser(Object object) {
        ConversationSettingAllUserActivity.setResultChanged(this.deleteListener.listener.activity, true);
        Conversation oldConversation = GroupAvatarRefreshCoordinator.copyConversation(ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity));
        String[] interlocutor_user_ids_array = ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).getInterlocutor_user_ids().split(",");
        ConversationSettingAllUserActivity.getPersonIds(this.deleteListener.listener.activity).remove(String.valueOf(this.deleteListener.people.getPerson_id()));
        Conversation currentConversation = ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity);
        String remainingIds = ConversationSettingAllUserActivity.removeIdFromString(this.deleteListener.listener.activity, interlocutor_user_ids_array, this.deleteListener.people.getPerson_id());
        currentConversation.setInterlocutor_user_ids(remainingIds);
        ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).convertInterlocutor_user_name(this.mContext);
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            MXLog.log("glide", "[GroupAvatarGenerator] inviteNewPeople, generate from ConversationSettingActivity, convId={}", ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity).getConversation_id());
            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(this.deleteListener.listener.activity, ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity), oldConversation)) {
                GroupAvatarRefreshCoordinator.refreshChatListFor(this.deleteListener.listener.activity, ConversationSettingAllUserActivity.getConversation(this.deleteListener.listener.activity));
            }

        });
        // The key is the name plus "|short_pinyin" and "|pinyin" when each is non-empty; for
        // example "Li Lei", "ll" and "lilei" give "Li Lei|ll|lilei". It must equal the stored key
        // for the remove to hit.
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
        ConversationSettingAllUserActivity.refreshViewData(this.deleteListener.listener.activity);
    }
}
