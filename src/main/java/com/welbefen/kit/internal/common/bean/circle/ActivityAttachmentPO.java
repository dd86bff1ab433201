/*
 * Describes an event attached to a message by title, address, times, place, description and
 * answers, on top of AbstractPO. The answers may arrive as a fastjson JSONObject and are turned
 * into an ActivityResponsePO on set, and extra getters taking a Context return the same stored
 * strings as the plain ones.
 */
package com.welbefen.kit.internal.common.bean.circle;

import android.content.Context;
import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An event attached to a message: its title, times, place, description and the answers.
 */
public class ActivityAttachmentPO extends AbstractPO {
    private String title;
    private String api_url;
    /**
     * Times are kept as text, so no parsing or time-zone handling happens here.
     */
    private String start;
    private String end;
    private String confirm_end_time;
    private String location;
    private String description;
    /**
     * Typed field, although its setter takes Object.
     */
    private ActivityResponsePO responses;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getConfirm_end_time() {
        return confirm_end_time;
    }

    public void setConfirm_end_time(String confirm_end_time) {
        this.confirm_end_time = confirm_end_time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActivityResponsePO getResponses() {
        return responses;
    }

    /** The answers as the server sends them (a JSON object, read by mapToBean) or as read already. */
    public void setResponses(Object responses) {
        // A fastjson JSONObject is turned into a new ActivityResponsePO through mapToBean and
        // cast; anything else is cast straight. Null is not a JSONObject, so it passes the cast
        // and leaves responses null; any other type fails with ClassCastException.
        this.responses = responses instanceof com.alibaba.fastjson.JSONObject
                ? (ActivityResponsePO) new ActivityResponsePO().mapToBean(responses) : (ActivityResponsePO) responses;
    }

    /**
     * Each of these Context overloads ignores the context and returns the same stored string as
     * the plain getter.
     */
    public String getStart(Context context) {
        return start;
    }

    public String getEnd(Context context) {
        return end;
    }

    public String getConfirm_end_time(Context context) {
        return confirm_end_time;
    }

    public String getLocation(Context context) {
        return location;
    }

    public String getDescription(Context context) {
        return description;
    }
}
