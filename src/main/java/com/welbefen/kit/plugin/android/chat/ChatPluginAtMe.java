/*
 * Opens the @-mention screen, MXChatAtActivity, for a conversation or a user. start parses
 * key=value&key=value data into a map, keeping only two-part pairs. openAtMe requires a current
 * identity, resets the toolbar @ status and builds an intent that animates in from the bottom. A
 * user_id is sent as an int; otherwise the conversation_id is looked up locally, and the call
 * stops if no conversation is found.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChatDatabase;

public class ChatPluginAtMe extends MXPlugin {
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(inData)) {
            String[] kv = inData.split("&");
            if (kv != null && kv.length > 0) {
                for (int i = 0; i < kv.length; i++) {
                    final String[] param = kv[i].split("=");
                    if (param != null) {
                        if (param.length == 2) {
                            params.put(param[0], param[1]);
                        }
                    }
                }
            }
        }
        openAtMe(ctx, params);
    }

    public static void openAtMe(final Context context,
                                 Map<String, String> extParams) {
        UserAccount account = MXCacheManager.getInstance()
                .getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        int currentUserid = account.getCurrentIdentity().getId();
        // The @ status is reset before any lookup, so it is cleared even when the conversation is
        // missing and nothing opens.
        ChatToolBarHelper.getInstance().updateToolBarAtStatus(context, false);
        Intent intent = new Intent(context, MXChatAtActivity.class);
        intent.putExtra("activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        String conversationId = null;
        String user_id = null;
        // A null map skips both extras and still opens the screen.
        if (extParams != null) {
            conversationId = extParams.get("conversation_id");
            user_id = extParams.get("user_id");
            // An empty or absent user_id falls through to the conversation lookup; an absent
            // conversation_id is passed to the query as null.
            if (TextUtils.isEmpty(user_id)) {


                Conversation conversation = ChatDatabase.getInstance(context)
                        .queryConversation(conversationId, String.valueOf(currentUserid));
                if (conversation == null) {
                    return;
                }

                intent.putExtra("Conversation_id",
                        conversation.getConversation_id());
            } else {
                // user_id must be a decimal int: "15" gives 15, while "abc" throws
                // NumberFormatException before startActivity.
                intent.putExtra("Conversation_user_id", Integer.parseInt(user_id));
            }

        }
        context.startActivity(intent);
    }
}
