/*
 * Bean for the read status of one message, keyed by message_id. It keeps read and unread counts
 * next to the read and unread id lists, plus two UI flags. The counts and lists are set
 * separately, and nothing here keeps them in step.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;
import java.util.List;

/**
 * 读取详情的Message信息
 */
public class ConversationMessageReadInfo implements Serializable {
    // 一次查询是查看多个message,如果这个字段为true表示只统计就简单count.
    private boolean onlyCount;
    // 使用这个标记来最上层的item展示loading状态.
    private boolean loadingStatus;
    /**
     * Snake-case name matches the message_id key, while the other fields use camel case.
     */
    private int message_id;
    private int readCount;
    private int unreadCount;
    /**
     * A list of lists of integers, unlike unread, which is a flat list. What each inner list holds
     * is not defined in this class.
     */
    private List<List<Integer>> read;
    /**
     * Can be null until setUnread is called; unreadCount does not change when this list changes.
     */
    private List<Integer> unread;

    public int getMessage_id() {
        return message_id;
    }

    public List<List<Integer>> getRead() {
        return read;
    }

    public int getReadCount() {
        return readCount;
    }

    public List<Integer> getUnread() {
        return unread;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isLoadingStatus() {
        return loadingStatus;
    }

    public boolean isOnlyCount() {
        return onlyCount;
    }

    public void setLoadingStatus(boolean loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setOnlyCount(boolean onlyCount) {
        this.onlyCount = onlyCount;
    }

    public void setRead(List<List<Integer>> read) {
        this.read = read;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setUnread(List<Integer> unread) {
        this.unread = unread;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
