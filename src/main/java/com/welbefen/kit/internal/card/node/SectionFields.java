/*
 * Groups the nodes inside a section: one content node, one extra node and a list of further nodes.
 * Because each is an MXCardNode, a section can nest other sections, forming a tree.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class SectionFields implements Serializable {

    private MXCardNode content;
    private MXCardNode extra;
    private List<MXCardNode> list;

    public MXCardNode getContent() {
        return content;
    }

    public MXCardNode getExtra() {
        return extra;
    }

    public List<MXCardNode> getList() {
        return list;
    }

    public void setContent(MXCardNode content) {
        this.content = content;
    }

    public void setExtra(MXCardNode extra) {
        this.extra = extra;
    }

    public void setList(List<MXCardNode> list) {
        this.list = list;
    }
}
