/*
 * Abstract row over MessageViewBase: subclasses bind the message in init and call
 * handleImageLoadedEvent, which posts an empty message with what 99 to viewEventHandler.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveImageViewHolder
    extends MessageViewBase {

  protected void handleImageLoadedEvent() {

    // Skipped without error when no handler is set.
    if (viewEventHandler != null) {

      viewEventHandler.sendEmptyMessage(99);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
