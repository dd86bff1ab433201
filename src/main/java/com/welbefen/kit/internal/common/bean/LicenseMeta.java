/*
 * Serializable holder pairing a VideoChatInfo object with an identifier string, both set and read
 * through plain accessors and null until set.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LicenseMeta implements Serializable{

    private static final long serialVersionUID = -6779176340991482595L;

    private VideoChatInfo video_chat;
    private String cidentifier;

    public String getCidentifier() {
        return cidentifier;
    }

    public VideoChatInfo getVideo_chat() {
        return video_chat;
    }

    public void setCidentifier(String cidentifier) {
        this.cidentifier = cidentifier;
    }

    public void setVideo_chat(VideoChatInfo video_chat) {
        this.video_chat = video_chat;
    }
}
