/*
 * Holds one task item while it is being written: its text, the assigned person, a due date kept as
 * a string and a checked flag for selection. It is Serializable and does not extend AbstractPO.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.WBPersonPO;
import java.io.Serializable;

/**
 * A task item being written: its text, owner, due date and selection.
 */
public class WBNewTaskItemPO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Upper-case ID gives accessors getID and setID, unlike getId on WBTaskItemPO.
     */
    private int ID;
    private String taskItemContent;
    private WBPersonPO person;
    /**
     * Stays as text; no date format is enforced here.
     */
    private String completeDate;
    private boolean checked;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTaskItemContent() {
        return taskItemContent;
    }

    public void setTaskItemContent(String taskItemContent) {
        this.taskItemContent = taskItemContent;
    }

    public WBPersonPO getPerson() {
        return person;
    }

    public void setPerson(WBPersonPO person) {
        this.person = person;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
