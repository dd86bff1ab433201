/*
 * Carries a text run for a card with its colour and font size, both kept as strings exactly as
 * supplied; nothing is parsed or checked, and getCopyValue returns null rather than the text.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardTextNode extends MXCardNode implements Serializable {

    private String text;
    private String color;
    private String fontSize;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getColor() {
        return color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }
}
