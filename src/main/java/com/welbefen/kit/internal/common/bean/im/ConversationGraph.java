/*
 * Holds the link card shown for a conversation: an int id, a title, a description, an image, the
 * two addresses url and app_url, and a type string. Each has a plain getter and setter with no
 * checks. The class is Serializable with a fixed serialVersionUID, so changing a field's type
 * breaks reading instances serialized earlier.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The link card of a conversation.
 */
public class ConversationGraph implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private String description;
    private String app_url;
    private String image;
    private String url;
    /**
     * Free text; nothing here restricts it.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
