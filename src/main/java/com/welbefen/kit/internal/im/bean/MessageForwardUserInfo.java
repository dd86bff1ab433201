package com.welbefen.kit.internal.im.bean;

/**
 * 转发聊天记录的发言人: person id, name and avatar url, read from and written to "forward_senders".
 */
public class MessageForwardUserInfo {

    private int    id;
    private String name;
    private String avatarUrl;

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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
