package com.welbefen.kit.internal.circle.plugin;

/**
 * The completion filter of a task list: done, not done, or both.
 */
public enum TASKCOMPLETYPE {
    TASK_COMPLETION_YES,
    TASK_COMPLETION_NO,
    TASK_COMPLETION_ALL
}
