/*
 * Abstract row over MessageViewBase that adds only init, implemented by subclasses to bind the
 * message at position with a showconversation flag.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveFileViewHolder
    extends MessageViewBase {

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
