/*
 * Image card node holding an image string, a ratio string and a preview flag; getCopyValue always
 * returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardImageNode extends MXCardNode implements Serializable {
    private boolean preview;
    private String image;
    private String ratio;

    /**
     * preview starts as true for every node built through this constructor and stays so unless
     * setPreview changes it.
     */
    public MXCardImageNode() {
        this.preview = true;
    }

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getImage() {
        return image;
    }

    public String getRatio() {
        return ratio;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
