/*
 * Abstract base for a sent card message row; subclasses bind it from the message list through
 * init.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.BaseMessageItem;

public abstract class SendCardViewHolder extends BaseMessageItem {

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
