/*
 * Opens MXCollectionNewActivity. start parses key=value&key=value data into a map the same way the
 * other chat plugins do, but openCollection never reads the map.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.collection.MXCollectionNewActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

public class ChatPluginCollection  extends  MXPlugin{
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        Map<String,String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(inData)) {
            String[] kv = inData.split("&");
            if(kv != null && kv.length > 0) {
                for (int i = 0; i < kv.length; i ++) {
                    // Only pairs with exactly one '=' are stored; "a=1" is kept and "a" is
                    // skipped.
                    final String[] param = kv[i].split("=");
                    if (param != null ) {
                        if (param.length == 2) {
                            params.put(param[0],param[1]);
                        }
                    }
                }
            }
        }
        openCollection(ctx,params);
    }

    /**
     * params is ignored, so any data, including null, leads to the same screen with no extras.
     */
    public static void openCollection(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, MXCollectionNewActivity.class);
        context.startActivity(intent);
    }
}
