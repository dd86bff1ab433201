/*
 * Holds one local image or video entry with an id, file path, thumbnail path, MIME type, size and
 * checked flag. It does not override equals or hashCode, so two instances with the same id stay
 * distinct in collections, unlike GalleryItem, which compares by id.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private String id;
    private String sdcardPath;
    private String mimeType;
    /**
     * Has no initializer, but the int default 0 equals TYPE_IMAGE, so a new item reports isImage()
     * true; values other than 0 and 1 make both isImage() and isVideo() false.
     */
    private int mediaType;
    private long length;
    private boolean isChecked = false;
    private String sdcardThumbnailPath;

    public MediaItem() {

    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isImage() {
        return mediaType == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public String getSdcardThumbnailPath() {
        return sdcardThumbnailPath;
    }

    public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
        this.sdcardThumbnailPath = sdcardThumbnailPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

}
