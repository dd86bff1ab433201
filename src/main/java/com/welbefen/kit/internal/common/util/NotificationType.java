package com.welbefen.kit.internal.common.util;

/**
 * The kind of a work circle notification: about a message, about requests, or about other activity.
 */
public enum NotificationType {
    NOTIFICATION_MESSAGE, NOTIFICATION_REQUEST, NOTIFICATION_OTHERS
}
