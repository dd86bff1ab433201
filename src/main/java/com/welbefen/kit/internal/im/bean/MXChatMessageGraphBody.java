package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Serializable body of a graph message: size, type, owner id and name, a status code and a nested
 * MXChatMessageGraphAuth. MXChatMessageGraph holds it directly. MXChatMessageGraphRuby carries it
 * as a JSON string and parses it back with fastjson.
 */
public class MXChatMessageGraphBody implements Serializable {

    private int size;

    private MXChatMessageGraphAuth auth;

    private String type;

    private int owner_user_id;

    private String owner_user_name;

    /**
     * Starts at 1, and fastjson builds objects with the no-argument constructor and then sets only
     * the keys present, so parsed JSON that lacks status keeps 1.
     */
    private int status = 1;


    public MXChatMessageGraphAuth getAuth() {
        return auth;
    }

    public int getOwner_user_id() {
        return owner_user_id;
    }

    public String getOwner_user_name() {
        return owner_user_name;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setAuth(MXChatMessageGraphAuth auth) {
        this.auth = auth;
    }

    public void setOwner_user_id(int owner_user_id) {
        this.owner_user_id = owner_user_id;
    }

    public void setOwner_user_name(String owner_user_name) {
        this.owner_user_name = owner_user_name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The nested auth is written as an object, under key auth.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
