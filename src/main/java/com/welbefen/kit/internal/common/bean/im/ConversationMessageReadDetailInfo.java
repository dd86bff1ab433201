/*
 * Plain bean for one user row in a read-detail list. It holds an avatar, a name, a time string, a
 * keyword and a numeric person id, all set through setters. toString prints every field.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * 读取详情的用户信息
 */
public class ConversationMessageReadDetailInfo implements Serializable {
    private String avatarUrl;
    private String userName;
    private String time;
    private String keyword;
    /**
     * A primitive int, so it is 0 until set, unlike the String fields, which start as null.
     */
    private int personId;

    public ConversationMessageReadDetailInfo() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPersonId() {
        return personId;
    }

    public String getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order. String fields are quoted, and a null one
        // prints as 'null'.
        return "ConversationMessageReadDetailInfo{" + "avatarUrl='" + avatarUrl + '\'' + ", userName='" + userName
                + '\'' + ", time='" + time + '\'' + ", keyword='" + keyword + '\'' + ", personId=" + personId + '}';
    }
}
