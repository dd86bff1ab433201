/*
 * Abstract row over MessageViewBase whose subclasses bind it in init and report events through
 * three helpers that post to viewEventHandler. Each helper is a no-op while that handler is null.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveTopicViewHolder extends MessageViewBase {

	protected void handleTopicLoadedEvent() {

		if (viewEventHandler != null) {

			// Empty message with what 99, the same code the image and video rows post.
			viewEventHandler.sendEmptyMessage(99);
		}
	}

	protected void handleShareLinkEvent(int position) {

		if (viewEventHandler != null) {

			// What 9 with the position as a String, e.g. "5" for position 5, matching the
			// share-link row.
			Message message = viewEventHandler.obtainMessage(9, String.valueOf(position));
			viewEventHandler.sendMessage(message);
		}
	}

	protected void handleTopicDetailEvent(ConversationMessage conversationMessage) {

		if (viewEventHandler != null) {

			// Unlike the share event, this one carries the whole ConversationMessage as obj, under
			// what 17, not just its position.
			Message message = viewEventHandler.obtainMessage(17, conversationMessage);
			viewEventHandler.sendMessage(message);
		}
	}

	public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages,
			Boolean showconversation);
}
