/*
 * Extends the file record with a creator, a second status field and a checked flag, and derives a
 * string key from its download and thumbnail URLs.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;

public class DecorateFilePO extends FilePO {

    private String   fileCreator;

    /**
     * Kept apart from the inherited status field, so setting one never changes the other.
     */
    private FileStatus fileStatus;

    /**
     * Starts false and changes only through setChecked.
     */
    private boolean  isChecked = false;

    public String getFileCreator() {

        return this.fileCreator;
    }

    public FileStatus getFileStatus() {

        return this.fileStatus;
    }

    /**
     * Hashes download_url for original images, otherwise thumbnail_url plus "/1280x1280", then
     * folds in download_url with null counting as 1, as 31*(31+h(url))+h(download) in wrapping int
     * arithmetic, returned as decimal text. A null thumbnail still gives the non-null text
     * "null/1280x1280".
     */
    public String hashString() {

        final String thubnail_url = (this.isOriginal_image() ? this.getDownload_url()
                           : (this.getThumbnail_url() + "/1280x1280"));
        return Integer.toString(31 * (31 * 1 + (thubnail_url == null ? 1 : thubnail_url.hashCode()))
                                + (this.getDownload_url() == null ? 1 : this.getDownload_url().hashCode()));
    }

    public boolean isChecked() {

        return this.isChecked;
    }

    public void setChecked(boolean isChecked) {

        this.isChecked = isChecked;
    }

    public void setFileCreator(String fileCreator) {

        this.fileCreator = fileCreator;
    }

    public void setFileStatus(FileStatus fileStatus) {

        this.fileStatus = fileStatus;
    }
}
