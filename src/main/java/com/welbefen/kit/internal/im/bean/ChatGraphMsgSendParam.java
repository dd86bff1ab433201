/*
 * Groups a list of MXChatMessageGraph items with the Conversation list they are sent to. Both
 * lists are stored as given and are null until set.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * Unlike the neighbouring beans, it does not implement Serializable.
 */
public class ChatGraphMsgSendParam {
    private List<MXChatMessageGraph> graphList;
    private List<Conversation>       sendToChatList;

    public List<MXChatMessageGraph> getGraphList() {
        return graphList;
    }

    public List<Conversation> getSendToChatList() {
        return sendToChatList;
    }

    public void setGraphList(List<MXChatMessageGraph> graphList) {
        this.graphList = graphList;
    }

    public void setSendToChatList(List<Conversation> sendToChatList) {
        this.sendToChatList = sendToChatList;
    }
}
