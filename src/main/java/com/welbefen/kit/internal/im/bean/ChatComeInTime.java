/*
 * Serializable bean pairing a conversation id and a user id with a join_in_at value. The ids are
 * int and join_in_at is long; all read 0 until set.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class ChatComeInTime implements Serializable {
    private int  conversation_id;
    private long join_in_at;
    private int  userId;

    public int getConversation_id() {
        return conversation_id;
    }

    public long getJoin_in_at() {
        return join_in_at;
    }

    public int getUserId() {
        return userId;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setJoin_in_at(long join_in_at) {
        this.join_in_at = join_in_at;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
