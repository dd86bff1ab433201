/*
 * Abstract base for a sent plugin message row. It decides the read marker by asking the chat
 * plugin registered under the message's plugin key, and subclasses bind the row through init.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;

import java.util.List;

import unnamed.BaseMessageItem;

public abstract class SendPluginViewHolder extends BaseMessageItem {

  /**
   * A plugin message shows the read marker only when its plugin asks for it.
   */
  protected boolean needShowUnreadMarker(ConversationMessage message, String pluginKey) {
    MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
    // An unregistered key gives a null plugin and false; the base needShowUnreadMarker(message)
    // check runs only after the plugin agrees.
    return plugin != null && plugin.needShowUnreadMarker() && needShowUnreadMarker(message);
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean showconversation);
}
