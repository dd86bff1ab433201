/*
 * Wraps a message item with its thread, an optional shared item, a group, a notification, a reply
 * list and display flags. Identity comes from the wrapped MessageItemPO: equals and hashCode use
 * its thread id and id. Ordering delegates to the thread objects instead.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBNotificationPO;

import java.util.ArrayList;

public class MessagePO extends AbstractPO implements Comparable<MessagePO> {

    private static final long serialVersionUID = -917910532551135828L;

    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds 0.
     */
    public transient int textState;

    private MessageType type;

    private MessageItemPO messageItemPO;

    private MessageItemPO sharedMessagePO;

    private WBThreadPO threadVO;

    private boolean deleted;

    private boolean isDraftItem;

    private boolean isNewsMarkItem;

    private GroupPO groupPO;

    /**
     * Starts as an empty list, but setReplyList can replace it with any list, including null.
     */
    private ArrayList<MessagePO> replyList = new ArrayList<MessagePO>();

    private WBNotificationPO notification;

    /**
     * Both this object's and the other object's messageItemPO must be set, or getThread_id throws
     * NullPointerException. Two wrappers with the same thread id and item id are equal whatever
     * their other fields hold.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof MessagePO) {
            return messageItemPO.getThread_id() == ((MessagePO) object).getMessageItemPO().getThread_id() &&
                    messageItemPO.getId() == ((MessagePO) object).getMessageItemPO().getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by mixing the same two ids; thread 3 with id 7 gives 31*3+7 = 100.
        return 31 * messageItemPO.getThread_id() + messageItemPO.getId();
    }

    @Override
    public int compareTo(MessagePO messagePO) {
        // Both threadVO fields must be non-null. Because this compares threads while equals
        // compares item ids, two messages can compare as 0 and still be unequal.
        return threadVO.compareTo(messagePO.threadVO);
    }

    public GroupPO getGroupPO() {
        return groupPO;
    }

    public MessageItemPO getMessageItemPO() {
        return messageItemPO;
    }

    public WBNotificationPO getNotification() {
        return notification;
    }

    public ArrayList<MessagePO> getReplyList() {
        return replyList;
    }

    public MessageItemPO getSharedMessagePO() {
        return sharedMessagePO;
    }

    public WBThreadPO getThreadVO() {
        return threadVO;
    }

    public MessageType getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDraftItem() {
        return isDraftItem;
    }

    public boolean isNewsMarkItem() {
        return isNewsMarkItem;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDraftItem(boolean isDraftItem) {
        this.isDraftItem = isDraftItem;
    }

    public void setGroupPO(GroupPO groupPO) {
        this.groupPO = groupPO;
    }

    public void setMessageItemPO(MessageItemPO messageItemPO) {
        this.messageItemPO = messageItemPO;
    }

    public void setNewsMarkItem(boolean isNewsMarkItem) {
        this.isNewsMarkItem = isNewsMarkItem;
    }

    public void setNotification(WBNotificationPO notification) {
        this.notification = notification;
    }

    public void setReplyList(ArrayList<MessagePO> replyList) {
        this.replyList = replyList;
    }

    public void setSharedMessagePO(MessageItemPO sharedMessagePO) {
        this.sharedMessagePO = sharedMessagePO;
    }

    public void setThreadVO(WBThreadPO threadVO) {
        this.threadVO = threadVO;
    }

    public void setType(MessageType type) {
        this.type = type;
    }
}
