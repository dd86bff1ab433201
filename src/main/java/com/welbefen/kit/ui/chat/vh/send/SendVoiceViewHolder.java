/*
 * Abstract base for a sent voice message row; subclasses bind it through init and play through the
 * engine handed in.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

import unnamed.BaseMessageItem;

public abstract class SendVoiceViewHolder extends BaseMessageItem {

  /**
   * Stays null until setPlayVoiceEngine is called, so a subclass playing before that finds no
   * engine.
   */
  protected PlayVoiceEngine playVoiceEngine = null;

  public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
    this.playVoiceEngine = playVoiceEngine;
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
