/*
 * Abstract row over MessageViewBase whose subclasses bind it in init and may use a PlayVoiceEngine
 * supplied from outside through setPlayVoiceEngine.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

import unnamed.MessageViewBase;

public abstract class ReceiveVoiceViewHolder
    extends MessageViewBase {

  /**
   * Stays null until setPlayVoiceEngine is called, so subclass code reading it earlier sees null.
   */
  protected PlayVoiceEngine playVoiceEngine = null;

  public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {

    this.playVoiceEngine = playVoiceEngine;
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);

}
