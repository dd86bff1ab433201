/*
 * Passes a start request straight to the chat plugin listener's onSolitaire, ignoring inData and
 * doing nothing when ChatManager has no listener.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.chat.ChatManager;

public class ChatPluginSolitaire extends MXPlugin {

	@Override
	public void start(Context context, MXAppInfo app, String empty,
			String inData) {
		super.start(context, app, empty, inData);
		openSolitaire(context);
	}

	/**
	 * Private, unlike the static helpers in the sibling chat plugins, so it is reached only
	 * through start.
	 */
	private void openSolitaire(final Context context) {
		final MXUIEngine sdk = MXUIEngine.getInstance();
		ChatManager chatManager = sdk.getChatManager();
		final ChatManager.OnChatPluginFunctionListener listener = chatManager
				.getOnChatPluginFunctionListener();

		if (listener == null) {
			return;
		}
		listener.onSolitaire();
	}
}
