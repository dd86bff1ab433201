/*
 * Opens ConversationFileAndImageActivity in its image mode. Parsing and extras match the file
 * plugin, except that open_type is conversation_image and no support_forward flag is set.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.im.ConversationFileAndImageActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

public class ChatPluginImage extends MXPlugin{
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        Map<String,String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(inData)) {
            String[] kv = inData.split("&");
            if(kv != null && kv.length > 0) {
                for (int i = 0; i < kv.length; i ++) {
                    // Splitting on '=' keeps only two-part pairs: "conversation_id=9" is stored,
                    // while "conversation_id=" gives one part and is dropped.
                    final String[] param = kv[i].split("=");
                    if (param != null ) {
                        if (param.length == 2) {
                            params.put(param[0],param[1]);
                        }
                    }
                }
            }
        }
        openImage(ctx,params);
    }

    public static void openImage(final Context context, Map<String, String> params) {
        String conversationId = params.get("conversation_id");
        // Absent keys yield null, which is still put into the intent. user_id is passed on as a
        // String and is not parsed.
        String user_id = params.get("user_id");
        Intent intent = new Intent(context, ConversationFileAndImageActivity.class);
        intent.putExtra("Conversation_id", conversationId);
        intent.putExtra("target_user_id", user_id);
        intent.putExtra(
                "open_type",
                "conversation_image");
        context.startActivity(intent);
    }
}
