/*
 * Plain serializable bean for an upload-log command: it holds four string values, and fastjson
 * maps each one to and from a snake_case JSON key.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UploadLogCommands implements Serializable{

    /**
     * Each JSONField name fixes the key that fastjson reads and writes, so renaming a Java field
     * leaves the JSON format unchanged.
     */
    @JSONField(name = "action_type")
    private String actionType;
    /**
     * The timestamp is kept as a string, so any number or date format in the JSON is passed
     * through as text.
     */
    @JSONField(name = "timestamp")
    private String timestamp;
    @JSONField(name = "object_id")
    private String objectId;
    @JSONField(name = "url")
    private String url;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside quotes.
        return "UploadLogCommands{" +
                "actionType='" + actionType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", objectId='" + objectId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
