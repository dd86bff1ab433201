/*
 * Holds one media entry picked from local storage, either an image or a video according to
 * mediaType, with its file and thumbnail paths, MIME type, size, duration and selection flags. All
 * fields are set through plain setters, and nothing is checked or derived except isImage and
 * isVideo. Identity comes from id alone, so lists and hash sets treat two entries with the same id
 * as one item whatever their other fields hold.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.Objects;

public class GalleryItem implements Serializable {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private String id;
    private String sdcardPath;
    private String sdcardThumbnailPath;
    private String editThumbnailPath;
    private String mimeType;
    /**
     * Starts at TYPE_IMAGE, so a new item reports isImage() true until setMediaType changes it;
     * any value other than the two constants makes both isImage() and isVideo() false.
     */
    private int mediaType = TYPE_IMAGE;
    private long length;
    private long duration;
    private boolean isOriginal = false;
    private boolean isChecked = false;
    private String thum_id;

    public long getDuration() {
        return duration;
    }

    public String getEditThumbnailPath() {
        return editThumbnailPath;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMimeType() {
        return mimeType;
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

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isImage() {
        return mediaType == TYPE_IMAGE;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
        this.sdcardThumbnailPath = sdcardThumbnailPath;
    }

    public void setEditThumbnailPath(String editThumbnailPath) {
        this.editThumbnailPath = editThumbnailPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setThum_id(String thum_id) {
        this.thum_id = thum_id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Two items are equal when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Two items whose ids are both null are equal as well, and because the check uses
        // instanceof, an instance of a subclass can equal a plain GalleryItem.
        return o instanceof GalleryItem && Objects.equals(((GalleryItem) o).getId(), this.id);
    }

    /**
     * Matches equals by hashing only id; for example, a null id hashes to 31. Changing id while
     * the item sits in a HashSet or is a HashMap key leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public String toString() {
        // Prints only the path and the MIME type, so two entries that differ in id or flags can
        // log alike.
        return "{sdcardPath='" + sdcardPath + "', mimeType='" + mimeType + "'}";
    }

}
