/*
 * Carries one option's fields as plain get and set pairs with no checks or conversion, and is
 * Serializable so an option can be passed whole where Java serialization is used.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * One option of a button-pro panel. disable defaults to false; status, color, icon and url stay
 * null unless set.
 */
public class ButtonProOption implements Serializable {
    /**
     * The only primitive field: isDisable and setDisable use a boolean, so it can never be null,
     * while every other field is a String.
     */
    private boolean disable;
    private String title;
    private String description;
    /**
     * value is kept apart from title, so the text shown and the value stored can differ.
     */
    private String value;
    private String status;
    private String color;
    private String icon;
    private String url;

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
