/*
 * Card node that groups nodes in a contents list with a mode string; that list is separate from
 * the parent and child links kept by MXCardNode, and getCopyValue always returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardButtonsNode extends MXCardNode implements Serializable {
    private String mode;
    private List<MXCardNode> contents;

    @Override
    public String getCopyValue() {
        return null;
    }

    public List<MXCardNode> getContents() {
        return contents;
    }

    public String getMode() {
        return mode;
    }

    public void setContents(List<MXCardNode> contents) {
        this.contents = contents;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
