/*
 * Serializable bean for one upcoming item of a conversation. It holds a long id and create time;
 * int conversation, message and user ids; content text; and the int fields ansNumber, gtype,
 * status and rStatus, which this class stores without interpreting them.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field changes the computed one and breaks
 * reading earlier serialized instances.
 */
public class ChatUpComing implements Serializable {
    private int  ansNumber;
    private String content;
    private int    conversationId;
    private long    createTime;
    private int  gtype;
    /**
     * id and createTime are long while the other ids are int, so moving a value between them needs
     * a cast and can truncate.
     */
    private long    id;
    private int    messageId;
    private int    status;
    private int    userId;
    /**
     * Accessed through getrStatus and setrStatus, from which bean introspection derives the
     * property name rStatus.
     */
    private int    rStatus;

    public int getAnsNumber() {
        return ansNumber;
    }

    public String getContent() {
        return content;
    }

    public int getConversationId() {
        return conversationId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getGtype() {
        return gtype;
    }

    public long getId() {
        return id;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    public int getrStatus() {
        return rStatus;
    }

    public void setAnsNumber(int ansNumber) {
        this.ansNumber = ansNumber;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setrStatus(int rStatus) {
        this.rStatus = rStatus;
    }
}
