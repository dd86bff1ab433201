/*
 * Wraps a single count of allowed video chat connections; the value is stored as given, with no
 * bound, and is zero until set.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The video chat licence: how many connections are allowed.
 */
public class VideoChatInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int video_chat_connections;

    public int getVideo_chat_connections() {
        return video_chat_connections;
    }

    public void setVideo_chat_connections(int video_chat_connections) {
        this.video_chat_connections = video_chat_connections;
    }
}
