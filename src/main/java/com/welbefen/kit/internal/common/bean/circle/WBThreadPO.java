/*
 * Holds a thread record and defines how threads sort. setUpdated_at normalises the incoming
 * timestamp through DateUtils2 and derives the numeric updated_time from it, which compareTo uses
 * by default. The receiver's orderBy picks the mode, and only the exact value "thread" switches
 * ordering to ids.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.List;

import unnamed.DateUtils2;

public class WBThreadPO extends AbstractPO implements Comparable<WBThreadPO> {

    private static final long serialVersionUID = 6080104832600411356L;
    private boolean has_attachments;
    private int id;
    private long last_modified_at;
    private String orderBy;

    public WBThreadStatusPO getStats() {
        return stats;
    }

    private WBThreadStatusPO stats;
    private int thread_starter_id;
    private List<TopicAttachmentPO> topics;
    private String updated_at;
    private long updated_time;
    private String url;

    public int getId() {
        return id;
    }

    public long getLast_modified_at() {
        return last_modified_at;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getThread_starter_id() {
        return thread_starter_id;
    }

    public List<TopicAttachmentPO> getTopics() {
        return topics;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHas_attachments() {
        return has_attachments;
    }

    public void setHas_attachments(boolean has_attachments) {
        this.has_attachments = has_attachments;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_modified_at(long last_modified_at) {
        this.last_modified_at = last_modified_at;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * A JSONObject is mapped into a new WBThreadStatusPO via mapToBean, and a ready
     * WBThreadStatusPO is kept as is; null or any other type leaves stats unchanged.
     */
    public void setStats(Object stats) {
        if (stats != null && stats instanceof JSONObject) {
            this.stats = (WBThreadStatusPO) new WBThreadStatusPO().mapToBean(stats);
        } else if (stats != null && stats instanceof WBThreadStatusPO) {
            this.stats = (WBThreadStatusPO) stats;
        }
    }

    public void setThread_starter_id(int thread_starter_id) {
        this.thread_starter_id = thread_starter_id;
    }

    public void setTopics(List<TopicAttachmentPO> topics) {
        this.topics = topics;
    }

    public void setUpdated_at(String updated_at) {
        // The reformatted string replaces the raw one. updated_time changes only when that string
        // is non-null and non-empty; otherwise the previous updated_time stays.
        this.updated_at = DateUtils2.reformatIsoString(updated_at, null);
        if (this.updated_at != null && !"".equals(this.updated_at)) {
            // Long.parseLong throws NumberFormatException if the reformatted text is not a plain
            // integer.
            this.updated_time = Long.parseLong(this.updated_at);
        }
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(WBThreadPO o) {
        // Null, empty and any value other than "thread" all take this branch, which puts newer
        // updates first. With this at 100 and o at 200, Long.compare(200, 100) = 1, so o sorts
        // first.
        if (orderBy == null || "".equals(orderBy) || !"thread".equals(orderBy)) {
            return Long.compare(o.getUpdated_time(), updated_time);
        }
        // In "thread" mode higher ids come first, and threads with a zero id come before all
        // others.
        if (o == null) {
            return -1;
        }
        // With this id 0 and o id 5 the result is -1, so this sorts first. With ids 7 and 3,
        // Integer.compare(3, 7) = -1 puts 7 first.
        if (id == 0 || o.getId() == 0) {
            return (id == 0 && o.getId() == 0) ? 0 : (id == 0 ? -1 : 1);
        }
        return Integer.compare(o.getId(), id);
    }
}
