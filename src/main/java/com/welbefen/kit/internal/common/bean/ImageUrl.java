/*
 * Holds the normal, original and thumbnail URLs of one image, together with a file id, the id of
 * the message it belongs to, and upload and original-image flags. A caller can attach an
 * ImageUrlLoadedListener whose three callbacks each take one kind of URL; this class never invokes
 * them itself. hashString builds a string key from the normal and original URLs only.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ImageUrl implements Serializable {

    private static final long serialVersionUID = -4698135291020300379L;

    private String normalUrl;
    private String orignalUrl;
    private String thumbnailUrl;

    private int mxFileId;

    private boolean original_image = false;

    /**
     * Stays -1 until setMessage_id is called.
     */
    private int message_id = -1;
    private boolean isUpload = false;

    public String getOrignalUrl() {
        return orignalUrl;
    }

    public void setOrignalUrl(String orignalUrl) {
        this.orignalUrl = orignalUrl;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    private ImageUrlLoadedListener listener;

    public ImageUrlLoadedListener getListener() {
        return listener;
    }

    public void setListener(ImageUrlLoadedListener listener) {
        this.listener = listener;
    }

    public interface ImageUrlLoadedListener {
        public void onNormalUrlLoaded(String normalUrl);

        public void onThumbnailUrlLoaded(String thumbnailUrl);

        public void onOrgnalUrlLoaded(String orgnalUrl);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public int getMxFileId() {
        return mxFileId;
    }

    public void setMxFileId(int mxFileId) {
        this.mxFileId = mxFileId;
    }

    /**
     * Combines the normal and original URL hashes with a multiplier of 31, counting a null URL as
     * 1. With both null, the steps give 31 * 1 + 1 = 32, then 31 * 32 + 1 = 993, so the key is
     * "993". thumbnailUrl, the ids and the flags take no part, so two images that differ only
     * there share a key.
     */
    public String hashString() {
        int hashCode = 1;
        hashCode = 31 * hashCode + (normalUrl == null ? 1 : normalUrl.hashCode());
        hashCode = 31 * hashCode + (orignalUrl == null ? 1 : orignalUrl.hashCode());
        return Integer.toString(hashCode);
    }

}
