/*
 * Mutable pair of a Conversation and one ConversationMessage, set through setters and read back
 * through getters with no checks, so either value may be null until it is set.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * 图文消息跳转传递给界面的参数模型.
 */
public class MXGraphMessageParam {

    private Conversation conversation;

    /**
     * The message selected for the jump, kept beside its conversation.
     */
    private ConversationMessage graphMessage;

    public Conversation getConversation() {
        return conversation;
    }

    public ConversationMessage getGraphMessage() {
        return graphMessage;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setGraphMessage(ConversationMessage graphMessage) {
        this.graphMessage = graphMessage;
    }
}
