/*
 * Date picker card node holding a mode, a disabled flag, a start and end range, a placeholder and
 * a selected value; getCopyValue always returns null. Nothing here checks that value lies between
 * start and end, and the three long fields are 0 until set.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardDatePickNode extends MXCardNode implements Serializable {
    private String mode;
    private boolean disabled;
    private long start;
    private long end;
    private String placeholder;
    private long value;

    @Override
    public String getCopyValue() {
        return null;
    }

    public long getEnd() {
        return end;
    }

    public String getMode() {
        return mode;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public long getStart() {
        return start;
    }

    public long getValue() {
        return value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
