/*
 * Holds the unread counts of one network, keyed by its integer id, on top of AbstractPO; every
 * count is an int stored as given, zero until set.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * The unread counters of one network.
 */
public class WBUnreadNetworkNotfiPO extends AbstractPO {
    /**
     * The only link between these counts and a network; the class does no lookup with it.
     */
    private int id;
    private int unseen_notification_count;
    private int unseen_private_messages_count;
    private int pending_requests_count;
    /**
     * Named following_feed_unseen_count here but following_feed_count in WBNetworkPO, so copying
     * counts between the two types cannot rely on matching names for this field.
     */
    private int following_feed_unseen_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnseen_notification_count() {
        return unseen_notification_count;
    }

    public void setUnseen_notification_count(int unseen_notification_count) {
        this.unseen_notification_count = unseen_notification_count;
    }

    public int getUnseen_private_messages_count() {
        return unseen_private_messages_count;
    }

    public void setUnseen_private_messages_count(int unseen_private_messages_count) {
        this.unseen_private_messages_count = unseen_private_messages_count;
    }

    public int getPending_requests_count() {
        return pending_requests_count;
    }

    public void setPending_requests_count(int pending_requests_count) {
        this.pending_requests_count = pending_requests_count;
    }

    public int getFollowing_feed_unseen_count() {
        return following_feed_unseen_count;
    }

    public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
        this.following_feed_unseen_count = following_feed_unseen_count;
    }
}
