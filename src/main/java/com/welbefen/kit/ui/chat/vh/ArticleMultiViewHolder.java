/*
 * Abstract base for chat rows that show several articles in one message. Subclasses bind a row
 * through init and report a tapped article through handleDetailEvent.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

import unnamed.ConversationMessageItemBase;

public abstract class ArticleMultiViewHolder
    extends ConversationMessageItemBase {

  /**
   * Posts the tapped article as message code 2, as ArticleSingleViewHolder does.
   */
  protected void handleDetailEvent(ConversationMessageArticle conversationMessageArticle) {
    // With no handler set, the tap is silently dropped.
    if (viewEventHandler != null) {
      Message message = viewEventHandler.obtainMessage(2, conversationMessageArticle);
      viewEventHandler.sendMessage(message);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages);
}
