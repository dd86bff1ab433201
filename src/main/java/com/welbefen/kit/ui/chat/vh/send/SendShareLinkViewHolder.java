/*
 * Abstract base for a sent share-link message row; subclasses bind it through init and report a
 * tap with handleShareLinkEvent.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.BaseMessageItem;

public abstract class SendShareLinkViewHolder extends BaseMessageItem {

  protected void handleShareLinkEvent(int position) {
    if (viewEventHandler != null) {
      // The row position travels as a String object, not in arg1, so the receiver must parse it
      // back to an int.
      Message message = viewEventHandler.obtainMessage(9, String.valueOf(position));
      viewEventHandler.sendMessage(message);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
