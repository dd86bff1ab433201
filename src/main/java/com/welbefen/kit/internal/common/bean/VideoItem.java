/*
 * Mutable holder for one video entry, pairing its id and length with a file path, the thum_id
 * value and a thumbnail path; every accessor reads or writes its field directly, with no checks or
 * derived values.
 */
package com.welbefen.kit.internal.common.bean;

public class VideoItem {
    private String id;
    /**
     * A long, so values past the int range are kept.
     */
    private long length;
    private String sdcardPath;
    private String thum_id;
    private String sdcardThumbnailPath;

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public String getSdcardThumbnailPath() {
        return sdcardThumbnailPath;
    }

    public String getThum_id() {
        return thum_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
        this.sdcardThumbnailPath = sdcardThumbnailPath;
    }

    public void setThum_id(String thum_id) {
        this.thum_id = thum_id;
    }
}
