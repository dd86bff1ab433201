/*
 * Abstract row over ConversationMessageItemBase: subclasses bind it in init and pass an article to
 * handleDetailEvent, which posts what 2 with the article as obj to viewEventHandler.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

import unnamed.ConversationMessageItemBase;

public abstract class CardViewHolder
    extends ConversationMessageItemBase {

  protected void handleDetailEvent(ConversationMessageArticle conversationMessageArticle) {

    // Without a handler the call is a no-op, so nothing is sent.
    if (viewEventHandler != null) {

      Message message = viewEventHandler.obtainMessage(2, conversationMessageArticle);
      viewEventHandler.sendMessage(message);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);

}
