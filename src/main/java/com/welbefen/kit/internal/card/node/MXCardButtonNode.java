/*
 * Adds a button's fields to MXCardNode as plain get and set pairs, storing each string exactly as
 * set; no method here parses a color, a size or a link.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * Button card node: its label, look (status, colors, icon, font size), links and enabled state.
 * It gives no copy text.
 */
public class MXCardButtonNode extends MXCardNode implements Serializable {
    private String status;
    private String color;
    /**
     * Colors are kept as strings and nothing here checks their format, so whatever form was set is
     * what a reader gets back.
     */
    private String bgColor;
    private String borderColor;
    private String label;
    private String url;
    /**
     * url and app_url are two separate links with their own getters and setters; neither falls
     * back to the other.
     */
    private String app_url;
    private String icon;
    /**
     * A primitive, so disabled is false until setDisabled is called.
     */
    private boolean disabled;
    /**
     * Font size is a String, not a number, and is returned unparsed.
     */
    private String fontSize;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getColor() {
        return color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
