/*
 * Opens a conversation's announcement screen from key=value&key=value data. start parses the data
 * into a map. openAnnounce then resolves the current identity, looks the conversation up in the
 * local database and asks ConversationService for its announcement. The callback opens
 * ConversationAnnounceActivity when the announcement has a body or the conversation has admin
 * authority; otherwise it shows a permission toast. Data carrying a non-empty user_id opens
 * nothing.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChatDatabase;
import unnamed.ConversationService;

public class ChatPluginAnnounce extends MXPlugin{
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        Map<String,String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(inData)) {
            String[] kv = inData.split("&");
            if(kv != null && kv.length > 0) {
                for (int i = 0; i < kv.length; i ++) {
                    // Pairs split on every '=', so only exactly two-part pairs are stored. "a=1"
                    // is kept, while "a", "a=" and "a=1=2" are dropped. A repeated key keeps its
                    // last value.
                    final String[] param = kv[i].split("=");
                    if (param != null ) {
                        if (param.length == 2) {
                            params.put(param[0],param[1]);
                        }
                    }
                }
            }
        }
        openAnnounce(ctx,params);
    }
    public static void openAnnounce(final Context context, Map<String, String> params) {
        String conversationId = params.get("conversation_id");
        String userId = params.get("user_id");
        // A non-empty user_id ends the call early, so only conversation_id requests reach the
        // announcement.
        if (!TextUtils.isEmpty(userId)) {
            return ;
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity there is no user id for the lookup, so nothing happens.
        if (account == null || account.getCurrentIdentity() == null) {
            return ;
        }
        int currentUserid = account.getCurrentIdentity().getId();
        if (TextUtils.isEmpty(conversationId)) {
            return ;
        }
        // The lookup is keyed by the conversation id and the current identity id turned into a
        // string.
        final Conversation conversation = ChatDatabase.getInstance(context).queryConversation(conversationId, String.valueOf(currentUserid));

        if (conversation == null) {
            return ;
        }
        final int creatorID = conversation.getCreator_id();
        ConversationService service = new ConversationService();
        // The request completes through the callback, and both branches use mContext from
        // WBViewCallBack.
        service.getConversationAnnounce(conversation
                .getConversation_id(), new WBViewCallBack(context) {

            @Override
            public void failure(MXError error) {
                // A failed request shows the same permission toast as a refusal.
                super.failure(error);
                WBSysUtils.toast(
                        mContext,
                        R.string.mx_conversation_announce_modify_permission,
                        Toast.LENGTH_LONG);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The result is cast to a fastjson JSONObject. Its body field, together with admin
                // authority, decides whether the screen opens.
                JSONObject json = (JSONObject) object;
                String body = json.getString("body");
                // 如果没有内容并且不是管理员不可以发布公告
                if (!TextUtils.isEmpty(body)
                        || conversation
                        .hasAdminAuthority()) {
                    // creatorID was read before the request and is passed along with the
                    // conversation id.
                    ConversationAnnounceActivity.launch(
                            mContext,
                            conversation
                                    .getConversation_id(),
                            creatorID);

                } else {

                    WBSysUtils.toast(
                            mContext,
                            R.string.mx_conversation_announce_modify_permission,
                            Toast.LENGTH_LONG);

                }
            }
        });
    }
}
