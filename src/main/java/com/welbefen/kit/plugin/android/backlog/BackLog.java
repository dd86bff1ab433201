/*
 * Opens the to-do screens once the GTasks feature check passes. The three-argument start forwards
 * null data to the four-argument one, which opens the full list. Data of the form
 * key=value&key=value instead picks out a gtasksId and opens that single item.
 */
package com.welbefen.kit.plugin.android.backlog;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.backlog.AllBackLogActivity;
import com.welbefen.kit.internal.backlog.BackLogActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.plugin.android.MXPlugin;

public class BackLog extends MXPlugin {
    @Override
    public void start(Context context, MXAppInfo app, String empty) {
        super.start(context, app, empty);
        start(context, app, empty, null);
    }

    @Override
    public void start(Context context, MXAppInfo app, String appId, String inData) {
        super.start(context, app, appId, inData);
        MXFeatureEngine engine = MXFeatureEngine.getInstance(context);
        boolean ret = engine.isGTasksEnable();
        // Feature off: the user gets a toast and no screen opens.
        if (!ret) {
            WBSysUtils.toast(context, R.string.mx_license_content, 0);
            return;
        }
        if (TextUtils.isEmpty(inData)) {
            AllBackLogActivity.start(context);
        } else {
            // split drops trailing empty pieces, so data made only of ampersands, such as "&&",
            // gives an empty array and the length check skips any launch.
            String[] kv = inData.split("&");
            if (kv != null && kv.length > 0) {
                String gTasksId = null;
                for (int i = 0; i < kv.length; i++) {
                    if (kv[i].contains("conversation_id")) {
                        int indexValue = kv[i].indexOf("=");
                        String conversationId = kv[i].substring(indexValue + 1, kv[i].length());
                    } else if (kv[i].contains("gtasksId")) {
                        int indexValue = kv[i].indexOf("=");
                        gTasksId = kv[i].substring(indexValue + 1, kv[i].length());
                    }
                }
                // This runs even when no gtasksId pair matched, passing a null id. A later
                // gtasksId pair overwrites an earlier one.
                BackLogActivity.launchById(context, null, 100, -99, -1, gTasksId);
            }
        }
    }
}
