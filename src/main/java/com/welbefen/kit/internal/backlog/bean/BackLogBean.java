/*
 * Holds one backlog result: the category list, the permission and the task list, each stored and
 * returned by plain accessors with no checks or copies. It is Serializable, so it can pass through
 * Java serialization.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;
import java.util.List;

import unnamed.BackLogPermission;
import unnamed.TransferState;

public class BackLogBean  implements Serializable{

    /**
     * Page size of 20; nothing in this class applies it.
     */
    public static final int PAGE_LIMIT = 20;

    private List<TransferState> categories;

    private BackLogPermission permission;

    private List<BackLogTask> tasks;

    public List<TransferState> getCategories() {
        return categories;
    }

    public BackLogPermission getPermission() {
        return permission;
    }

    public List<BackLogTask> getTasks() {
        return tasks;
    }

    public void setCategories(List<TransferState> categories) {
        this.categories = categories;
    }

    public void setPermission(BackLogPermission permission) {
        this.permission = permission;
    }

    public void setTasks(List<BackLogTask> tasks) {
        this.tasks = tasks;
    }
}
