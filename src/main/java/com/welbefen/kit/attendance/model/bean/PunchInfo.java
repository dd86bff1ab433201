/*
 * Holds one punch record: an item sort index, the punch time as text, type and status codes, and
 * an approval flag stored as an int and read as a boolean.
 */
package com.welbefen.kit.attendance.model.bean;

import java.io.Serializable;

public class PunchInfo implements Serializable {

    private static final long serialVersionUID = -5521218842366355207L;

    private int itemSort;
    private String punchTime;
    private int punchType;
    private int status;
    private int canApproval;


    public int getItemSort() {
        return itemSort;
    }

    public String getPunchTime() {
        return punchTime;
    }

    public int getPunchType() {
        return punchType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only when canApproval is exactly 1. setCanApproval accepts any int, so 0, 2 or an unset
     * field all read false.
     */
    public boolean isCanApproval() {
        return canApproval == 1;
    }


    public void setCanApproval(int canApproval) {
        this.canApproval = canApproval;
    }

    public void setItemSort(int itemSort) {
        this.itemSort = itemSort;
    }

    public void setPunchTime(String punchTime) {
        this.punchTime = punchTime;
    }

    public void setPunchType(int punchType) {
        this.punchType = punchType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
