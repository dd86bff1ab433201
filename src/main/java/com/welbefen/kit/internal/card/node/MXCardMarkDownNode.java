/*
 * Markdown card node holding the raw text and a Node2 value; the two are set separately and
 * nothing here keeps them in step. getCopyValue always returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

import unnamed.Node2;

public class MXCardMarkDownNode extends MXCardNode implements Serializable {
    private String text;
    private Node2 node;

    @Override
    public String getCopyValue() {
        return null;
    }

    public Node2 getNode() {
        return node;
    }

    public String getText() {
        return text;
    }

    public void setNode(Node2 node) {
        this.node = node;
    }

    public void setText(String text) {
        this.text = text;
    }
}
