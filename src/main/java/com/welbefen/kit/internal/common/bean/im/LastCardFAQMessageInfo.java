/*
 * Groups a conversation id, the current user id and a used flag with a nested LastMessageInfo that
 * holds a message id and a sender id. The nested class can turn itself into JSON with fastjson on
 * its own. The outer class has no such method.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 此类用于记录当前的card，faq卡片的最近一条信息。
 */
public class LastCardFAQMessageInfo implements Serializable {
    //会话id
    private int conversationId;
    /**
     * Stored beside conversationId so one record is tied to both a conversation and a user.
     */
    private int currentUserId;
    private boolean used;//false:没有使用 ; true:该条已经使用。
    /**
     * Null until setMessageInfo is called.
     */
    private LastMessageInfo messageInfo;

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public LastMessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(LastMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public static class LastMessageInfo implements Serializable {
        private int messageId;
        private int senderId;

        /**
         * Lets the object be created empty and filled through setters.
         */
        public LastMessageInfo() {

        }

        public LastMessageInfo(int messageId, int senderId) {
            this.messageId = messageId;
            this.senderId = senderId;

        }

        public int getMessageId() {
            return messageId;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public int getSenderId() {
            return senderId;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        /**
         * Serialises only this nested object, giving its messageId and senderId, not the outer
         * record.
         */
        public String toJson() {
            return JSON.toJSONString(this);
        }
    }
}
