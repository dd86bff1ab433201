package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

/**
 * Top bar of a button-pro option panel: a title and a description.
 */
public class ButtonProHeader implements Serializable {
    private String title;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
