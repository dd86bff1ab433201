/*
 * Wraps the base throttle task, built from a key and a Context, with two extra values for its user
 * to set and read: a chat message and a flag saying whether its conversation exists.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.utils.ThrottleTask;

public class NotifyThrottleTask extends ThrottleTask {

	private ChatMessage notifyMessage;
	/**
	 * Stays false until setConversationIsExist is called, because a boolean field defaults to
	 * false.
	 */
	private boolean conversationIsExist;
	public NotifyThrottleTask(String key, Context context) {
		super(key, context);
	}

	public ChatMessage getNotifyMessage() {
		return notifyMessage;
	}

	public boolean isConversationIsExist() {
		return conversationIsExist;
	}

	public void setConversationIsExist(boolean conversationIsExist) {
		this.conversationIsExist = conversationIsExist;
	}

	public void setNotifyMessage(ChatMessage notifyMessage) {
		this.notifyMessage = notifyMessage;
	}
}
