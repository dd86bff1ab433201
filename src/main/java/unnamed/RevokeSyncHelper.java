/*
 * Applies pending message revocations kept as a JSON array in shared preferences and builds the
 * text shown in place of a revoked message. syncRevokedMessages hands a task to a thread pool; the
 * task walks each stored record, marks the matching local message as revoked, rewrites its body
 * with buildRevokeLabel, updates the database and reply references, and refreshes the open
 * conversation when it is the selected one. Records older than a week or whose message is already
 * revoked are dropped; the rest, including ones just applied, are written back and looked at again
 * on the next run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

public class RevokeSyncHelper {

    /**
     * Equals 604,800,000 ms; the product fits in an int before widening to long.
     */
    public static final long WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000;
    private static RevokeSyncHelper instance;

    private RevokeSyncHelper() {

    }

    private String getPersonName(Context context, int personID) {
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, personID);
        if (cachePerson != null) {
            return cachePerson.getName();
        }
        // Empty string when the person is not in the cache, so labels still build.
        return "";
    }

    public static RevokeSyncHelper getInstance() {
        if (instance == null) {
            instance = new RevokeSyncHelper();
        }
        return instance;
    }

    /**
     * Revoker type 1 is treated as admin and 2 as owner; any other value matches neither.
     */
    private boolean isAdminRevoker(int revoker_type) {
        return revoker_type == 1;
    }

    private boolean isOwnerRevoker(int revoker_type) {
        return revoker_type == 2;
    }

    /**
     * 生成不同情况的撤回消息
     */
    public String buildRevokeLabel(Context context,Conversation conversation,ConversationMessage cm,String networkID,int revoker_type,int revoker_id){


        // Checks run in order and the first match wins. networkID must be numeric text, as
        // Integer.parseInt throws NumberFormatException otherwise; this case needs the revoker to
        // be that id and the message to be the current user's own.
        if(Integer.parseInt(networkID)==revoker_id && cm.getSender_id()==cm.getCurrent_user_id()){
            return context.getString(R.string.mx_conversation_message_revoke_label_by_me)+context.getString(R.string.mx_conversation_message_revoke_label);
        }

        // Owner revoking a message not sent by the conversation creator names the creator, then
        // the sender; a null conversation skips this case.
        if (isOwnerRevoker(revoker_type) && conversation!=null && cm.getSender_id()!=conversation.getCreator_id()){

            return String.format(context.getString(R.string.mx_conversation_message_revoke_by_owner_label),getPersonName(context,conversation.getCreator_id()),getPersonName(context,cm.getSender_id()));

        }

        // Admin revoking a message from a non-admin sender names the revoker, then the sender;
        // otherwise the fallback is the revoker's name plus the plain label.
        if(isAdminRevoker(revoker_type) && !ConversationMessageHelper.getInstance().isAdmin(conversation,cm.getSender_id())){
            return String.format(context.getString(R.string.mx_conversation_message_revoke_by_admin_label),getPersonName(context,revoker_id),getPersonName(context,cm.getSender_id()));
        }
        return getPersonName(context,revoker_id)+context.getString(R.string.mx_conversation_message_revoke_label);
    }

    /**
     * synchronized covers only submitting the task; the work itself runs later on the pool from
     * ThreadPoolManager.
     */
    public synchronized void syncRevokedMessages(final Context context) {
        ThreadPoolManager.getGlobalSingleThreadPool().execute(
                new Runnable() {
                    @Override
                    public void run() {

                        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

                        // Without a current user, or with nothing stored, the stored array is left
                        // as it is.
                        if (user==null){
                            return;
                        }

                        MXSharePreferenceUtils sp = new MXSharePreferenceUtils(
                                context);

                        String camStr = sp
                                .getString(
                                        MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,
                                        "");

                        if (TextUtils.isEmpty(camStr)) {
                            return;
                        }

                        JSONArray revokeSyncArray = JSON.parseArray(camStr);
                        List needRemoveArray = new ArrayList<>();
                        for (int i = 0; i < revokeSyncArray.size(); i++) {
                            JSONObject revokePair = revokeSyncArray
                                    .getJSONObject(i);
                            long cac = revokePair.getLong("local_store_time");
                            long cur = System.currentTimeMillis();
                            // Example: a record stored 8 days ago is 691,200,000 ms old, above
                            // WEEK_MILLIS, so it is dropped without touching the database.
                            if (cur - cac > WEEK_MILLIS) {
                                // 大于一周 移除
                                needRemoveArray.add(revokePair);
                                continue;
                            }

                            int message_id = revokePair.getIntValue("message_id");
                            int conversation_id = revokePair
                                    .getIntValue("conversation_id");
                            int network_id = revokePair.getIntValue("network_id");
                            int revoker_id = revokePair.getIntValue("revoker_id");

                            int revoker_type = revokePair.getIntValue("revoker_type");

                            ChatDatabase chatDatabase = ChatDatabase
                                    .getInstance(context);
                            // The map is keyed by the network id as text; a missing or empty value
                            // skips the record but keeps it stored.
                            String uniqueNetworkId = user.getNetworkIdentifyMap().get(network_id+"");

                            if (uniqueNetworkId==null || "".equals(uniqueNetworkId)){
                                continue;
                            }

                            ConversationMessage cm = chatDatabase.getLatestMessage(
                                    message_id + "", Integer.parseInt(uniqueNetworkId));
                            // A record whose message is not found locally stays stored for a later
                            // run.
                            if (cm != null) {

                                if ("revoked_message".equals(cm
                                        .getMessage_type())) {
                                    // An already revoked message needs no change, so the record is
                                    // removed.
                                    needRemoveArray.add(revokePair);
                                    continue;
                                }

                                cm.setMessage_type("revoked_message");

                                // Conversation is looked up by the message's own ids, for the
                                // owner and admin checks in the label.
                                Conversation conversation = chatDatabase.getConversation(cm.getConversation_id(), cm.getCurrent_user_id());



                                cm.setBody_text(buildRevokeLabel(context,conversation,cm,uniqueNetworkId,revoker_type,revoker_id));


                                // Saves the new type and body, then updates the message's file
                                // status and any messages replying to it.
                                chatDatabase.updateMessageTypeAndBody(cm);


                                chatDatabase.updateChatFileStatus(
                                        cm.getCurrent_user_id(),
                                        cm.getMessage_id(),
                                        2);

                                ChatController.getInstance().updateReplyToMessage(
                                        context, cm, false);

                                // Second lookup uses the record's conversation id and network id;
                                // only if it exists is the open screen considered.
                                Conversation dbConver = chatDatabase
                                        .getConversation(conversation_id,
                                                Integer.parseInt(uniqueNetworkId));

                                if (dbConver != null) {

                                    int cur_id = ChatSettings.getInstance()
                                            .getSelectedIndex();

                                    // Refreshes only when the selected index is not -999 and
                                    // equals the record's conversation id, by updating the message
                                    // cache and sending a refresh broadcast restricted by the
                                    // app's signature permission.
                                    if (cur_id != -999
                                            && String.valueOf(conversation_id)
                                            .equals(cur_id + "")) {

                                        ConversationMessage replyToMessage = new ConversationMessage();
                                        replyToMessage.setMessage_id(message_id);

                                        MessageCache.getInstance().updateMessage(
                                                cm, cm);

                                        Intent messageIntent = new Intent(
                                                "com.welbefen.action.message.refresh");
                                        context.sendBroadcast(messageIntent,MXKit.getInstance().getAppSignaturePermission());
                                    }
                                }
                            }

                        }

                        // Collected records are removed and the rest saved back, even when nothing
                        // changed.
                        revokeSyncArray.removeAll(needRemoveArray);

                        sp.saveString(
                                MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE,
                                revokeSyncArray.toJSONString());

                    }
                });
    }
}
