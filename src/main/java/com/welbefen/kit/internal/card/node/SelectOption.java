package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * One entry of a select card: the label shown and the value sent back.
 */
public class SelectOption implements Serializable {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
