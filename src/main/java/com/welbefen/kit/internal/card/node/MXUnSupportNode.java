/*
 * Marks a node of unknown type; it adds no fields, and getCopyValue returns null.
 */
package com.welbefen.kit.internal.card.node;

/**
 * @ClassName: MXUnSupportNode
 * @Description: 未知节点类型
 */
public class MXUnSupportNode extends MXCardNode {

    @Override
    public String getCopyValue() {
        return null;
    }
}
