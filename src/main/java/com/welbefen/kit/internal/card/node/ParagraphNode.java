/*
 * Pairs a paragraph node with an MXCardDataNode and a list of Runnable tasks. Both are stored by
 * reference and returned as given; nothing in this class runs the tasks, and getCopyValue returns
 * null.
 */
package com.welbefen.kit.internal.card.node;

import java.util.List;

/**
 * @ClassName: ParagraphNode
 * @Description: Text 段落节点
 */
public class ParagraphNode extends MXCardNode {

    private MXCardDataNode dataNode;

    private List<Runnable> requestRunnableList;

    @Override
    public String getCopyValue() {
        return null;
    }

    public MXCardDataNode getDataNode() {
        return dataNode;
    }

    public List<Runnable> getRequestRunnableList() {
        return requestRunnableList;
    }

    public void setDataNode(MXCardDataNode dataNode) {
        this.dataNode = dataNode;
    }

    public void setRequestRunnableList(List<Runnable> requestRunnableList) {
        this.requestRunnableList = requestRunnableList;
    }
}
