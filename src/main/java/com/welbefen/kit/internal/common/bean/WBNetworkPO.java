/*
 * Describes one joined network by id, name, external flag, a user id, a unique name and four
 * unread counters. UserAccount.addNetworkInfo and removeNetworkInfo match networks by getId, so id
 * acts as the key of a joined network there, while the other fields are plain data set from
 * outside.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * A network the account has joined, with its unread counters.
 */
public class WBNetworkPO extends AbstractPO {
    /**
     * Key used by UserAccount to replace or remove a joined network; two objects with the same id
     * count as one network there, whatever their other fields.
     */
    private int id;
    private String name;
    private boolean is_external;
    private int with_user_id;
    /**
     * A text name kept apart from the display name; the class does not check that it is unique.
     */
    private String network_unique_name;
    /**
     * These counters match the fields of WBUnreadNetworkNotfiPO except the feed count, named
     * following_feed_count here but following_feed_unseen_count there, so copying counts between
     * the two types must map that field by hand.
     */
    private int unseen_notification_count;
    private int unseen_private_messages_count;
    private int pending_requests_count;
    private int following_feed_count;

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

    public boolean isIs_external() {
        return is_external;
    }

    public void setIs_external(boolean is_external) {
        this.is_external = is_external;
    }

    public int getWith_user_id() {
        return with_user_id;
    }

    public void setWith_user_id(int with_user_id) {
        this.with_user_id = with_user_id;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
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

    public int getFollowing_feed_count() {
        return following_feed_count;
    }

    public void setFollowing_feed_count(int following_feed_count) {
        this.following_feed_count = following_feed_count;
    }
}
