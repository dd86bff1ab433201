/*
 * Stores a video item for a card as three strings: the media address, a ratio and a thumbnail
 * address, all kept as given with no parsing of the ratio; getCopyValue returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardVideoNode extends MXCardNode implements Serializable {

    private String url;
    private String ratio;
    private String thumbnailUrl;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getRatio() {
        return ratio;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
