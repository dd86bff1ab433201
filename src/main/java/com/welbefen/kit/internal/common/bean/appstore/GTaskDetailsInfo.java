/*
 * Carries only a task's title as a serializable value; the title is null until set and stored as
 * given.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * A task of the unified to-do list.
 */
public class GTaskDetailsInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
