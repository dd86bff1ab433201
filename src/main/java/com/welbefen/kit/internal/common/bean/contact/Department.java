/*
 * Immutable department record with a numeric id, level, full name and reference id, all final and
 * set only by a constructor. It defines no equals or hashCode, so comparison is by identity.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

public class Department implements Serializable {

    private final String fullName;
    private final int deptId;
    private final int level;
    private final String refId;


    public Department(int deptId, int level, String fullName, String refId) {
        this.deptId = deptId;
        this.fullName = fullName;
        this.refId = refId;
        this.level = level;
    }

    /**
     * Id-only form, used by ContactsParams for its default start department.
     */
    public Department(int deptId) {
        this.deptId = deptId;
        this.fullName = null;
        this.level = 0;
        this.refId = null;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getFullName() {
        return fullName;
    }

    public int getLevel() {
        return level;
    }

    public String getRefId() {
        return refId;
    }
}
