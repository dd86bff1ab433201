/*
 * Holds a conversation catalog's id, name, avatar address, display type and notify flag as a
 * Serializable bean that does not extend AbstractPO. Every setter only stores its value.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A catalog of conversations and whether it notifies.
 */
public class ConversationCatalog implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String avatar_url;
    /**
     * An int whose values are not checked here.
     */
    private int display_type;
    /**
     * Stays false until set.
     */
    private boolean notify;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
