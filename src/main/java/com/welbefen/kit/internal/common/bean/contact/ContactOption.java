/*
 * A generic entry with a name, avatar URL, custom key and sort order that can be listed beside
 * people and departments through IContact and sorted by its order value.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

public class ContactOption implements IContact, Serializable, Comparable<ContactOption> {
    private static final long serialVersionUID = 8458959431570463184L;
    private String avatarUrl;
    private String name;
    private String customKey;
    private int order;
    private ContactType mContactType;

    public ContactOption(ContactType type) {
        mContactType = type;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public ContactType getContactType() {
        return mContactType;
    }

    public String getCustomKey() {
        return customKey;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the fixed value -999 instead of any stored department id.
     */
    @Override
    public int getParentDeptID() {
        return -999;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Sorts ascending by order: order 1 against order 3 gives 1 - 3 = -2, so the first comes
     * first; equal orders give 0.
     */
    @Override
    public int compareTo(ContactOption another) {
        return this.getOrder() - another.getOrder();
    }

}
