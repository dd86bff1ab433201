package com.welbefen.kit.ui.chat;

import java.util.List;

/**
 * Given to MXChatPlugin.createPluginMessage; sends the plugin's messages into the open chat.
 */
public interface MXChatPluginMessageSender {

    void sendMultiMessage(List<MXChatPluginMessge> messages);

    void sendSingleMessage(MXChatPluginMessge message);
}
