/*
 * A Serializable card-style message: title, subtitle, description, url, image, origin, target
 * conversation id, the stay flag and coloured tags. The plain getters and setters store values as
 * given. Serializing a message also serializes its tags, so Tag is Serializable too, and the list
 * passed to setTags must be a serializable List implementation such as ArrayList.
 */
package com.welbefen.kit.api.bean;

import java.util.List;

import java.io.Serializable;

public class CustomMessage implements Serializable {

    private String title;
    private String subtitle;
    private String description;
    private String url;
    private String img;
    private String origin;
    /**
     * Defaults to 0 while unset.
     */
    private int conversationId;
    private boolean stay;
    private List<Tag> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isStay() {
        return stay;
    }

    public void setStay(boolean stay) {
        this.stay = stay;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Stores the list by reference, so later edits to the caller's list show in this message.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /** A coloured label shown on the message card. */
    public static class Tag implements Serializable {
        private String value;
        private String color;

        /**
         * Leaves value and color null, to be filled through the setters.
         */
        public Tag() {
        }

        public Tag(String value, String color) {
            this.value = value;
            this.color = color;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
