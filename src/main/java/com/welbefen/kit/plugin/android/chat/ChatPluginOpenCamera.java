/*
 * Shows a two-item chooser, camera or record, and passes the pick to the chat plugin listener held
 * by the UI engine's ChatManager. inData is ignored, and nothing is shown when no listener is
 * registered.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXDialog;

public class ChatPluginOpenCamera extends MXPlugin{
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        showDialog(ctx);
    }
    public static void showDialog(final Context context ) {
        // The listener is read once here and captured by the click handler, so a listener set
        // while the dialog is open is not the one called.
        final MXUIEngine sdk = MXUIEngine.getInstance();
        ChatManager chatManager = sdk.getChatManager();
        final ChatManager.OnChatPluginFunctionListener listener = chatManager
                .getOnChatPluginFunctionListener();

        if (listener == null) {
            return ;
        }

        // Labels come from string resources so the click handler can match the chosen label
        // against the same resources.
        final String[] items = new String[] {
                context.getString(R.string.mx_app_panel_item_camera),
                context.getString(R.string.mx_app_panel_item_record) };

        new MXDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes items: 0 is the camera label and calls onCamera, 1 is the record
                // label and calls onVideo.
                String value = items[which];
                if (TextUtils.equals(value,
                        context.getString(R.string.mx_app_panel_item_camera))) {
                    listener.onCamera();
                } else if (TextUtils.equals(value, context
                        .getString(R.string.mx_app_panel_item_record))) {
                    listener.onVideo();
                }
            }
        }).setCancelable(true).create().show();
    }
}
