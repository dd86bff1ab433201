/*
 * Holds one item of a task message: its id and number, text, assignee, due date, status,
 * completion time and completer, plus a checked flag. Everything except id, number and checked is
 * a string, so callers do any parsing of dates and ids. Each setter only stores its value.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An item of a task message.
 */
public class WBTaskItemPO extends AbstractPO {
    private int id;
    /**
     * number is held apart from id and is never derived from it here.
     */
    private int number;
    private String content;
    private String assignee_id;
    private String due_date;
    private String status;
    private String completed_at;
    private String completer_id;
    /**
     * checked is independent of status and completed_at; nothing here keeps them in step.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAssignee_id() {
        return assignee_id;
    }

    public void setAssignee_id(String assignee_id) {
        this.assignee_id = assignee_id;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public void setCompleted_at(String completed_at) {
        this.completed_at = completed_at;
    }

    public String getCompleter_id() {
        return completer_id;
    }

    public void setCompleter_id(String completer_id) {
        this.completer_id = completer_id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
