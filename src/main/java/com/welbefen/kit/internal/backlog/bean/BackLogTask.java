/*
 * Holds one backlog task as a Serializable value: title and remark, start, end, create and update
 * times as longs, owner and creator ids, a type, public and completed flags, a url and source,
 * reminder times and category links. Accessors store and return values as given, with no checks.
 * The list getters hand back the stored list itself, so changes made through them alter the task.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;
import java.util.List;

public class BackLogTask implements Serializable{

    private int id;

    private String title;

    private String remark;

    /**
     * Start, end, create and update times are raw longs; this class sets no unit or order among
     * them.
     */
    private long startAt;

    private long endAt;

    private long createAt;

    private long updateAt;

    private int userId;

    private int createUserId;

    /**
     * Stored as given; no range is checked here.
     */
    private int type;

    /**
     * Read by isPublic() and written by setPublic(boolean).
     */
    private boolean isPublic;

    private boolean completed;

    private String url;

    private String source;

    /**
     * Reminder times as Long values; null until set, since no default list is created.
     */
    private List<Long> remindTimes;

    /**
     * Category links for the task; null until set.
     */
    private List<SimpleBackLogCategory> categories;

    public List<SimpleBackLogCategory> getCategories() {
        return categories;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public long getEndAt() {
        return endAt;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public List<Long> getRemindTimes() {
        return remindTimes;
    }

    public String getSource() {
        return source;
    }

    public long getStartAt() {
        return startAt;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getUrl() {
        return url;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setCategories(List<SimpleBackLogCategory> categories) {
        this.categories = categories;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemindTimes(List<Long> remindTimes) {
        this.remindTimes = remindTimes;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
