/*
 * When started with data, this plugin opens one of the circle manager's composer screens, each
 * given its title from a string resource. With no data it opens the send-text screen. Otherwise it
 * reads a menu kind from the data and opens the create-task, activity-setup or poll screen.
 */
package com.welbefen.kit.plugin.android.circle;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class OpenCircleMenuPlugin extends MXPlugin {

    @Override
    public void uninstall(Context context, MXAppInfo app) {
        super.uninstall(context, app);
    }

    @Override
    public void start(Context context, MXAppInfo app, String url) {
        super.start(context, app, url);
    }

    @Override
    public void start(Context context, MXAppInfo app, String url, String data) {
        super.start(context, app, url, data);
        if (data == null) {
            // The context is cast to Activity in every branch, so this overload must be started
            // from an Activity context.
            MXUIEngine.getInstance().getCircleManager()
                    .startSendText((Activity) context, context.getResources().getString(R.string.circle_menu_send_text));
        } else {
            // The kind is the second '='-separated part, so data "type=poll" splits into ["type",
            // "poll"] and selects the poll screen; a kind matching none of the three strings opens
            // nothing.
            String[] strs = data.split("=");
            if ("mini_task".equals(strs[1])) {
                MXUIEngine.getInstance().getCircleManager()
                        .createTask((Activity) context, context.getResources().getString(R.string.circle_menu_create_task));
            } else if ("event".equals(strs[1])) {
                MXUIEngine.getInstance().getCircleManager()
                        .setupActivity((Activity) context, context.getResources().getString(R.string.circle_menu_activity));
            } else if ("poll".equals(strs[1])) {
                MXUIEngine.getInstance().getCircleManager()
                        .poll((Activity) context, context.getResources().getString(R.string.circle_menu_poll));
            }
        }

    }
}
