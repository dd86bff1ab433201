/*
 * Base for chat plugins: a plugin carries its key, a display name or name resource, an icon
 * resource and display flags, and subclasses build the plugin's outgoing message, its message-row
 * view and its panel view. handleMessage is a pass-through hook that a subclass can override to
 * rewrite a message. markReadMessage gives subclasses one call that marks a stored message read
 * along the path that fits its conversation type.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import unnamed.ChatDatabase;

public abstract class MXChatPlugin {
	protected String key;

	protected String name;

	protected int nameResStringID;

	protected int drawableResID;

	/**
	 * Defaults to true, while the two display flags below default to false.
	 */
	protected boolean parentViewEnable = true;
	// 在消息输入界面的底部的方案模块
	protected boolean showInIMFooter = false;

	// 是否当前插件发送的消息界面只显示在 单聊中
	protected boolean showOnlySingleChat = false;

	public int getDrawableResID() {
		return drawableResID;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getNameResStringID() {
		return nameResStringID;
	}

	/**
	 * By default returns the given message unchanged.
	 */
	public ConversationMessage handleMessage(Context context,
			ConversationMessage conversationMessage) {
		return conversationMessage;
	}

	public boolean isParentViewEnable() {
		return parentViewEnable;
	}

	protected boolean isSelfSent(int senderID , int currentID) {
		return senderID == currentID;
	}

	public boolean isShowInIMFooter() {
		return showInIMFooter;
	}



	public boolean isShowOnlySingleChat() {
		return showOnlySingleChat;
	}

	/**
	 * Does nothing when no user or identity is signed in, or when the message or its conversation
	 * is not found in the local database under the current identity.
	 */
	protected void markReadMessage(Context context, int msgID) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(null == userAccount || null == userAccount.getCurrentIdentity())
            return;

		ConversationMessage msg = ChatDatabase.getInstance(context)
				.getLatestMessage(String.valueOf(msgID),userAccount.getCurrentIdentity().getId());
		if (msg == null) {
			return;
		}
		Conversation conversation = ChatDatabase.getInstance(context)
				.getConversation(msg.getConversation_id(), userAccount.getCurrentIdentity().getId());
		if (conversation == null) {
			return;
		}
		// Secret chats: if isNotDelSecretMsgByLocal is true the message goes through the
		// destroy-and-sync read call, with its file id as a string; otherwise it is only marked
		// read.
		if (conversation.isSecretChat()) {
			boolean isBurn = MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal();
			if (isBurn) {
				MessageReadMarker.getInstance().destroySyncAfterMarkRead(
						context, msg, String.valueOf(msg.getFile_id()), false,
						msg.isSecretChat(), conversation.isOCUConversation());
			} else {
				MessageReadMarker.getInstance().markRead(context, msg, false,
						msg.isSecretChat(), conversation.isOCUConversation());
			}
		} else if (conversation.isMultiUser()) {
			// Group conversations are marked read through the chat controller, which is told
			// whether the conversation is large.
			ChatController.getInstance().markReadMultiConversationMessage(
					context, msg, conversation.isLarge_conv(), null);
		} else {
			// One-to-one chats: messages sent by the current identity are skipped.
			if (msg.getSender_id() == userAccount.getCurrentIdentity().getId())
				return; // 自己的消息不需要标记为已读
			// Here the multi-user and secret flags are both false, since the earlier branches took
			// those cases; an OCU id above zero sets the last flag.
			MessageReadMarker.getInstance().markRead(context, msgID,
					conversation.isMultiUser(), conversation.isSecretChat(),conversation.getOcu_id()>0);

		}
	}
	
	/**
	 * Subclasses must supply message creation through the given sender, the row view for a plugin
	 * message at a list position, and the plugin's own view.
	 */
	public abstract void createPluginMessage(Context context,MXChatPluginMessageSender messageSender);

	public abstract View getPluginMessageView(Context context, String pkey,
			int position, ConversationMessage message, int itemViewType);

	public abstract View getPluginView(Context context, String pkey, int itemViewType);

	/**
	 * Defaults to true; subclasses may override to return false.
	 */
	public boolean needShowUnreadMarker(){
		return true;
	}

	public void setDrawableResID(int dra) {
		drawableResID = dra;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameResStringID(int nameResStringID) {
		this.nameResStringID = nameResStringID;
	}

	public void setParentViewEnable(boolean parentViewEnable) {
		this.parentViewEnable = parentViewEnable;
	}

	public void setShowInIMFooter(boolean showInIMFooter) {
		this.showInIMFooter = showInIMFooter;
	}

	public void setShowOnlySingleChat(boolean showOnlySingleChat) {
		this.showOnlySingleChat = showOnlySingleChat;
	}


}
