/*
 * Abstract row over MessageViewBase: subclasses bind it in init and call handleShareLinkEvent,
 * which posts what 9 to viewEventHandler.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveShareLinkViewHolder
    extends MessageViewBase {

  protected void handleShareLinkEvent(int position) {

    if (viewEventHandler != null) {

      // The position travels as a String in obj, e.g. 3 becomes "3", so the receiver has to parse
      // it back; nothing is sent when the handler is null.
      Message message = viewEventHandler.obtainMessage(9, String.valueOf(position));
      viewEventHandler.sendMessage(message);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
