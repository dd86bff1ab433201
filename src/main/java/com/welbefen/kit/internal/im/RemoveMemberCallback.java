package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.MXKit;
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

/**
 * Runs after the server confirms a member removal and updates the settings activity's
 * conversation, member views, VIP lists and stored conversation.
 */
class RemoveMemberCallback extends WBViewCallBack {
    RemoveMemberCallback(RemoveMemberClickListener removeMemberClickListener,Context context, boolean showProgress, String title, String msg) {
        super(context, showProgress, title, msg);
        this.listener=removeMemberClickListener;
    }
    final  RemoveMemberClickListener listener;

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object ret) {
        ConversationSettingActivity.setDataChanged(listener.handler.activity,true);
        // Copied before any change so the avatar refresh can compare the old and new member lists.
        final Conversation oldConv = GroupAvatarRefreshCoordinator.copyConversation(ConversationSettingActivity.getConversation(listener.handler.activity));
        // Split before the id is removed. The removal builds the new id string from this array.
        String[] interlocutor_user_ids = ConversationSettingActivity.getConversation(listener.handler.activity).getInterlocutor_user_ids().split(",");
        ConversationSettingActivity.getAllPersonIds(listener.handler.activity).remove(String.valueOf(listener.personId));
        ConversationSettingActivity.getConversation(listener.handler.activity).setInterlocutor_user_ids(ConversationSettingActivity.removeMemberIdString(listener.handler.activity,interlocutor_user_ids, listener.personId));
        ConversationSettingActivity.getConversation(listener.handler.activity).convertInterlocutor_user_name(mContext);
        ConversationSettingActivity.updateMemberCountView(listener.handler.activity);
        ConversationSettingActivity.refreshDisplayedList(listener.handler.activity);
        ConversationSettingActivity.addPlaceholders(listener.handler.activity);
        ConversationSettingActivity.refreshMemberViews(listener.handler.activity);
        ConversationSettingActivity.getMembersAdapter(listener.handler.activity).setCreatorId(ConversationSettingActivity.getConversation(listener.handler.activity).getCreator_id());
        ConversationSettingActivity.getMembersAdapter(listener.handler.activity).notifyDataSetChanged();

        // Drops the cached group avatar so the next load fetches it again.
        WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + ConversationSettingActivity.getConversation(listener.handler.activity).getAvatar_url());

        // Runs off the main thread and reads the activity's conversation when it runs, not when it
        // was queued.
        ThreadPoolManager.getGlobalThreadPool().execute(() ->{
            MXLog.log(
                    "glide",
                    "[GroupAvatarGenerator] deletePeople, generate from ConversationSettingActivity, convId={}",
                    ConversationSettingActivity.getConversation(listener.handler.activity).getConversation_id()
            );
            // The chat list is refreshed only when the avatar refresh reports a change.
            if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(listener.handler.activity, ConversationSettingActivity.getConversation(listener.handler.activity), oldConv)) {
                GroupAvatarRefreshCoordinator.refreshChatListFor(listener.handler.activity, ConversationSettingActivity.getConversation(listener.handler.activity));
            }
        });

        // Only runs when the removed person was a VIP. The VIP id string and both VIP people lists
        // are then rebuilt without that person.
        if (ConversationSettingActivity.getOrgVipIds(listener.handler.activity).contains(String.valueOf(listener.personId))) {
            ConversationSettingActivity.getOrgVipIds(listener.handler.activity).remove(String.valueOf(listener.personId));
            List<String> orgVipIds = ConversationSettingActivity.getOrgVipIds(listener.handler.activity);
            String[] vip_ids = (String[]) orgVipIds.toArray(new String[orgVipIds.size()]);
            ConversationSettingActivity.getConversation(listener.handler.activity).setVip_ids(ConversationSettingActivity.removeVipIdString(listener.handler.activity,vip_ids, listener.personId));

            ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            contactPeople.setPerson_id(listener.personId);
            // Removal relies on ContactPeople equality for an object that only has a person id
            // set.
            ConversationSettingActivity.getOrgVipPeople(listener.handler.activity).remove(contactPeople);

            //用原始vip列表重建群vip列表
            ConversationSettingActivity.getVipPeople(listener.handler.activity).clear();
            ConversationSettingActivity.getVipPeople(listener.handler.activity).addAll(ConversationSettingActivity.getOrgVipPeople(listener.handler.activity));

            ConversationSettingActivity.addVipPlaceholdersView(listener.handler.activity);

            // Both branches store the updated conversation. This one first updates the VIP ids.
            ChatDatabase.getInstance(mContext).syncConversation(ConversationSettingActivity.getConversation(listener.handler.activity), false);
        } else {
            ChatDatabase.getInstance(mContext).syncConversation(ConversationSettingActivity.getConversation(listener.handler.activity), false);
        }
    }
}
