/*
 * Describes one work circle notification by its NotificationType, an activity and two lists of
 * messages and requests, on top of AbstractPO. Fields are stored as given; the class does not tie
 * which parts are filled to the notification type.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBActivityPO;
import com.welbefen.kit.internal.common.bean.circle.WBRequestPO;
import com.welbefen.kit.internal.common.util.NotificationType;
import java.util.List;

/**
 * A work circle notification: its kind, the activity, and the messages or requests it concerns.
 */
public class WBNotificationPO extends AbstractPO {
    private NotificationType notificationType;
    private WBActivityPO activityPO;
    /**
     * Held as the caller's list; null until set, so readers must handle a missing list.
     */
    private List<MessagePO> messagePOList;
    /**
     * Like the message list, may be null, and is independent of it.
     */
    private List<WBRequestPO> requestPOList;

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public WBActivityPO getActivityPO() {
        return activityPO;
    }

    public void setActivityPO(WBActivityPO activityPO) {
        this.activityPO = activityPO;
    }

    public List<MessagePO> getMessagePOList() {
        return messagePOList;
    }

    public void setMessagePOList(List<MessagePO> messagePOList) {
        this.messagePOList = messagePOList;
    }

    public List<WBRequestPO> getRequestPOList() {
        return requestPOList;
    }

    public void setRequestPOList(List<WBRequestPO> requestPOList) {
        this.requestPOList = requestPOList;
    }
}
