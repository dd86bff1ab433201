/*
 * Holds a task attachment's fields, including a list of WBTaskItemPO check items that the derived
 * getters read. getCompletedCount and getDirector walk check_items on every call, so their results
 * reflect the current list. getDirector also overwrites the director field with a fresh set each
 * time. setCheck_items takes either a fastjson array, which it converts item by item, or a ready
 * ArrayList.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;
import java.util.HashSet;

public class WBTaskAttachmentPO extends AbstractPO {
    private static final long serialVersionUID = -1648333596274551202L;

    private String api_url;
    private boolean can_modify;
    private ArrayList<WBTaskItemPO> check_items;
    private String created_at;
    private int created_by_id;
    /**
     * Filled only by getDirector, since no setter writes it, and each call replaces the earlier
     * set.
     */
    private HashSet<String> director;
    private String due_date;
    private int finished;
    private int group_id;
    private int id;
    private int mini_app_id;
    private int network_id;
    private String status;
    private int thread_id;
    /**
     * 主题
     */
    private String title;
    private String updated_at;

    public String getApi_url() {
        return api_url;
    }

    public ArrayList<WBTaskItemPO> getCheck_items() {
        return check_items;
    }

    /**
     * 查询已完成的检查项数量
     */
    public int getCompletedCount() {
        // A missing list counts as zero, the same as an empty one; three items of which two are
        // checked gives 2.
        if (check_items == null) {
            return 0;
        }
        int maxCount = 0;
        for (WBTaskItemPO task : check_items) {
            if (task.isChecked()) {
                maxCount += 1;
            }
        }
        return maxCount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getCreated_by_id() {
        return created_by_id;
    }

    /**
     * 获取所有的指派人和执行人的ID
     */
    public HashSet<String> getDirector() {
        // Returns null, not an empty set, when check_items is absent, so callers must check for
        // null; an empty list yields an empty set.
        if (check_items == null) {
            return null;
        }
        director = new HashSet<String>();
        for (WBTaskItemPO task : check_items) {
            String assignee = task.getAssignee_id();
            String completer = task.getCompleter_id();
            // Both ids of every item go into one HashSet, so a person who is assignee on several
            // items, or both assignee and completer, appears once.
            director.add(assignee);
            director.add(completer);
        }
        return director;
    }

    public String getDue_date() {
        return due_date;
    }

    public int getFinished() {
        return finished;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getId() {
        return id;
    }

    public int getMini_app_id() {
        return mini_app_id;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getStatus() {
        return status;
    }

    public int getThread_id() {
        return thread_id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public boolean isFinished() {
        // Only the value 1 counts as finished; 0, 2 or any other value returns false.
        return finished == 1;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    @SuppressWarnings("unchecked")
    public void setCheck_items(Object check_items) {
        // A JSONArray is mapped element by element into WBTaskItemPO instances through
        // WBTaskItemPO's collectionConvert.
        if (check_items != null && check_items instanceof JSONArray) {
            this.check_items = (ArrayList<WBTaskItemPO>) new WBTaskItemPO().collectionConvert(check_items, WBTaskItemPO.class);
        } else if (check_items != null && check_items instanceof ArrayList<?>) {
            // An ArrayList is stored as given, by reference and without checking its element type;
            // null or any other type leaves the current list unchanged.
            this.check_items = (ArrayList<WBTaskItemPO>) check_items;
        }
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCreated_by_id(int created_by_id) {
        this.created_by_id = created_by_id;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMini_app_id(int mini_app_id) {
        this.mini_app_id = mini_app_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

}
