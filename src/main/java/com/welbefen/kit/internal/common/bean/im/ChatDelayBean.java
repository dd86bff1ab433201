/*
 * Bundles one delayed chat message for display: sender id, name and avatar, conversation id and
 * name, message id, brief, body text and creation time. Every field is set through its own setter,
 * and none is checked or defaulted.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class ChatDelayBean implements Serializable {

    private int senderId;
    private String senderName;
    private String brief;
    /**
     * A long whose unit this class does not fix, so it must be read the same way it was written.
     */
    private long createdAt;
    private String senderAvatar;
    private int conversationId;
    private String bodyText;
    /**
     * An int like the other ids here, so it stays 0 if never set.
     */
    private int messageId;
    private String conversationName;

    public String getBodyText() {
        return bodyText;
    }

    public String getBrief() {
        return brief;
    }

    public int getConversationId() {
        return conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
