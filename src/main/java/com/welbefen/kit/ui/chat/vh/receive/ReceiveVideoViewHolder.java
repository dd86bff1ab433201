/*
 * Abstract row over MessageViewBase: subclasses bind it in init and post to viewEventHandler
 * through two helpers, an empty what 99 from handleThumbnailLoadedEvent and what 4 from
 * handleVideoStartEvent.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveVideoViewHolder
    extends MessageViewBase {

  protected void handleThumbnailLoadedEvent() {

    if (viewEventHandler != null) {

      viewEventHandler.sendEmptyMessage(99);
    }
  }

  protected void handleVideoStartEvent(int position) {

    if (viewEventHandler != null) {

      // The position is sent as a String in obj, e.g. 2 becomes "2"; the call does nothing when
      // the handler is null.
      Message message = viewEventHandler.obtainMessage(4, String.valueOf(position));
      viewEventHandler.sendMessage(message);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
