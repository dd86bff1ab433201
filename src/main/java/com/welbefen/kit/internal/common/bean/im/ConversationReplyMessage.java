/*
 * Plain serializable bean of three int ids: a parent message, a node message and the current user.
 * All are set and read only through accessors and default to 0.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class ConversationReplyMessage implements Serializable {
    private int parent_message_id;

    private int node_message_id;

    private int current_user_id;

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public int getNode_message_id() {
        return node_message_id;
    }

    public int getParent_message_id() {
        return parent_message_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setNode_message_id(int node_message_id) {
        this.node_message_id = node_message_id;
    }

    public void setParent_message_id(int parent_message_id) {
        this.parent_message_id = parent_message_id;
    }
}
