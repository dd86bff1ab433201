/*
 * Asks the chat plugin listener to open the album, ignoring inData. When ChatManager has no
 * listener registered, the call does nothing.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.chat.ChatManager;

public class ChatPluginSendImage extends MXPlugin{
    @Override
    public void start(Context ctx, MXAppInfo app, String empty, String inData) {
        super.start(ctx, app, empty, inData);
        sendImage(ctx);
    }
    /**
     * Public and static, so callers can open the album without building a plugin or calling start.
     */
    public static void sendImage(final Context context) {
        final MXUIEngine sdk = MXUIEngine.getInstance();
        ChatManager chatManager = sdk.getChatManager();
        final ChatManager.OnChatPluginFunctionListener listener = chatManager
                .getOnChatPluginFunctionListener();

        if (listener == null) {
            return ;
        }
        listener.onAlbum();
    }
}
