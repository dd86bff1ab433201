/*
 * Serializable bean recording, for one conversation id, an upcoming item's long id and creation
 * time plus an unread flag.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class ChatLastUpComing implements Serializable {
    private int     conversationId;
    private long    upComingCreateTime;
    private long    upComingId;
    /**
     * Starts as true, so a new instance counts as unread until setUnRead(false) is called.
     */
    private boolean unRead = true;

    public int getConversationId() {
        return conversationId;
    }

    public long getUpComingCreateTime() {
        return upComingCreateTime;
    }

    public long getUpComingId() {
        return upComingId;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public void setUpComingCreateTime(long upComingCreateTime) {
        this.upComingCreateTime = upComingCreateTime;
    }

    public void setUpComingId(long upComingId) {
        this.upComingId = upComingId;
    }
}
