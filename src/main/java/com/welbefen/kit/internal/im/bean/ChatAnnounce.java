/*
 * Serializable bean holding two string ids, a last message id and a notice id, both null until
 * set.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class ChatAnnounce implements Serializable {

    private String            last_message_id;
    private String            notice_id;

    public String getLast_message_id() {
        return last_message_id;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setLast_message_id(String last_message_id) {
        this.last_message_id = last_message_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

}
