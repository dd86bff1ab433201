/*
 * Serializable holder for one mail record: a user id, a uid, a local id string and a status code,
 * each with a plain getter and setter that does no checking.
 */
package com.welbefen.kit.mail.bean;

import java.io.Serializable;

/**
 * The record of a mail the server forwards: its user, uid, local id and status.
 */
public class MailRecordInfo implements Serializable {
    /**
     * Until a setter runs, the int fields read 0 and localId reads null.
     */
    private int userId;
    private int uid;
    private String localId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
