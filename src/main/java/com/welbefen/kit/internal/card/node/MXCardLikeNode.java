/*
 * Like card node holding whether it is liked (value), whether it is disabled, and a count;
 * getCopyValue always returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardLikeNode extends MXCardNode implements Serializable {
    private boolean disabled;
    private boolean value;
    /**
     * The count is kept as a String exactly as set, and no arithmetic is done on it here.
     */
    private String count;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getCount() {
        return count;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isValue() {
        return value;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
