/*
 * Describes one work circle message found by a search by its ids, app type, body text and creation
 * time, as a serializable bean with no logic beyond getters and setters.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A work circle message found by a search.
 */
public class CircleSearchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * Thread, sender and group are integer ids only; the class holds no objects for them and does
     * no lookup.
     */
    private int message_thread_id;
    private int sender_id;
    private int group_id;
    private String app_type;
    /**
     * The message text as given; nothing here trims or marks up the search match.
     */
    private String body;
    /**
     * Kept as text, so no date parsing happens here.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessage_thread_id() {
        return message_thread_id;
    }

    public void setMessage_thread_id(int message_thread_id) {
        this.message_thread_id = message_thread_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
