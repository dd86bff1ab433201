/*
 * Describes one local resource for a web page by name, address, content type, download address,
 * size and thumbnail address; the class only stores and returns these values, with no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A local resource handed to a web page.
 */
public class LocalResource implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String url;
    private String contentType;
    /**
     * Held apart from url; the class never derives either one from the other.
     */
    private String downloadUrl;
    /**
     * A long, zero until set; this class fixes no unit for it.
     */
    private long size;
    private String thumbnailUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
