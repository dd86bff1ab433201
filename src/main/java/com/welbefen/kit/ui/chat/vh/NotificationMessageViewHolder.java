package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

import unnamed.ConversationMessageItemBase;

public abstract class NotificationMessageViewHolder
    extends ConversationMessageItemBase {

  /**
   * Posts the notification's article as message code 2, as the article holders do.
   */
  protected void handleDetailEvent(ConversationMessageArticle conversationMessageArticle) {
    if (viewEventHandler != null) {
      Message message = viewEventHandler.obtainMessage(2, conversationMessageArticle);
      viewEventHandler.sendMessage(message);
    }
  }

  /**
   * messageId marks the row that shows the new-message mark.
   */
  public abstract void init(Context context, int messageId, int position, List<ConversationMessage> conversationMessages);

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);
}
