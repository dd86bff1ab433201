/*
 * Card node that keeps its images as a list of MXCardNode, apart from the child links in
 * MXCardNode; getCopyValue always returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardImageListNode extends MXCardNode implements Serializable {
    private List<MXCardNode> images;

    @Override
    public String getCopyValue() {
        return null;
    }

    public List<MXCardNode> getImages() {
        return images;
    }

    public void setImages(List<MXCardNode> images) {
        this.images = images;
    }
}
