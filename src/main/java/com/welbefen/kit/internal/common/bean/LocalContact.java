/*
 * Describes one address-book entry by id, name and phone, and gives contacts a natural order so
 * lists of them can be sorted.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import unnamed.NameUtils;

/**
 * A contact of the phone's address book. Contacts sort by the pinyin of their names.
 */
public class LocalContact implements Serializable, Comparable<LocalContact> {
    private String id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int compareTo(LocalContact another) {
        // Compares the pinyin strings that NameUtils.getPinyin gives for the two names; contacts
        // whose names give the same pinyin compare as equal, whatever their id or phone.
        return NameUtils.getPinyin(name).compareTo(NameUtils.getPinyin(another.name));
    }
}
