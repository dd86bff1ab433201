/*
 * Holds a time item for a card: a mode string, start and end labels with their times, and a font
 * size and colour for display. Every field is stored as given, with no parsing of the strings, and
 * getCopyValue returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardTimeNode extends MXCardNode implements Serializable {

    private String mode;
    private String startLabel;
    /**
     * startTime and endTime are plain longs that start at 0; nothing here checks that endTime is
     * not before startTime, so a reader working out a span, such as 5000 minus 2000 giving 3000,
     * must also handle a negative result.
     */
    private long startTime;
    private String endLabel;
    private long endTime;
    private String fontSize;
    private String color;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getColor() {
        return color;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getMode() {
        return mode;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
