/*
 * Holds the fields of a link card attached to a message as plain strings. Each getter and setter
 * only returns or stores its field, with no checks, so any field may stay null. The snake_case
 * field names carry into the accessor names, as in getThumbnail_url, so renaming a field also
 * renames its accessors.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A link card attached to a message.
 */
public class GraphAttachmentPO extends AbstractPO {
    private String title;
    private String thumbnail_url;
    /**
     * url and app_url are held separately, and nothing here picks one over the other.
     */
    private String url;
    private String app_url;
    private String description;
    private String source_id;
    private String source_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
