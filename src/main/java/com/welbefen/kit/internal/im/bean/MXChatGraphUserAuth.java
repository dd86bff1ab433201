/*
 * Serializable pair of one user id and an int auth value. MXChatMessageGraph keeps a list of these
 * as userAuths.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class MXChatGraphUserAuth implements Serializable {

    private int userId;

    private int auth;

    public int getAuth() {
        return auth;
    }

    public int getUserId() {
        return userId;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
