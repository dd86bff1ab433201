/*
 * Card node with no fields of its own, whose getCopyValue always returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardDividerNode extends MXCardNode implements Serializable {

    @Override
    public String getCopyValue() {
        return null;
    }
}
