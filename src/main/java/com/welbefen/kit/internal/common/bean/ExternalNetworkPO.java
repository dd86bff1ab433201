/*
 * Holds one external network's id, name, avatar address, joined state and permission value. Plain
 * getters and setters store exactly what callers give.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * An external network the user can join; joined holds "true" or "false".
 */
public class ExternalNetworkPO extends AbstractPO {
    private int id;
    private String name;
    private String avatar_url;
    /**
     * A String, not a boolean, so callers compare the text; it is null when never set.
     */
    private String joined;
    /**
     * Defaults to 0 when never set; its values are not interpreted here.
     */
    private int permission;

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

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
