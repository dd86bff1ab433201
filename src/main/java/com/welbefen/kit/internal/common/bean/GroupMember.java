/*
 * Holds a group's member list together with two flags about the current user, as a plain
 * serializable bean whose setters store values with no checks.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.bean.contact.IContact;
import java.io.Serializable;
import java.util.List;

/**
 * The members of a group, with the current user's rights in it.
 */
public class GroupMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean admin;
    private boolean freeLeave;
    /**
     * The setter stores the caller's list itself, so later changes to that list show here; null
     * until set.
     */
    private List<IContact> memberData;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isFreeLeave() {
        return freeLeave;
    }

    public void setFreeLeave(boolean freeLeave) {
        this.freeLeave = freeLeave;
    }

    public List<IContact> getMemberData() {
        return memberData;
    }

    public void setMemberData(List<IContact> memberData) {
        this.memberData = memberData;
    }
}
