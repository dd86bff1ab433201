/*
 * A Serializable holder for one custom option: unique key, name, avatar and order. The setters
 * store values as given, without checks. The strings stay null and order stays 0 until set.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class CustomContactOption implements Serializable {

    private String uniqueKey;
    private String name;
    private String avatar;
    private int order;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
