/*
 * Abstract row over ConversationMessageItemBase that declares only init, which subclasses
 * implement to bind the message at position in the list.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationMessageItemBase;

public abstract class SystemMessageViewHolder
    extends ConversationMessageItemBase {

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);

}
