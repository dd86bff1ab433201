package com.welbefen.kit.internal.circle;

/**
 * The kinds of work circle message; WBSysUtils.getMessageType maps the server's class name to one.
 */
public enum MessageType {
    MESSAGE_TYPE_TEXT,
    MESSAGE_TYPE_TASK,
    MESSAGE_TYPE_ACTIVITY,
    MESSAGE_TYPE_POLL,
    MESSAGE_TYPE_ANNOUCEMENT,
    MESSAGE_TYPE_THIRDPART
}
