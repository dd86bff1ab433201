/*
 * Serializable bean for one version of an attachment: its API, download, preview and thumbnail
 * URLs, content type, creation time, size, file pointer, resolution, uploader id and a processed
 * flag. Every field is reached only through a plain getter and setter pair, with no parsing,
 * defaults or checks applied.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

public class AttachmentVersionPo implements Serializable {
    private static final long serialVersionUID = 1860151814577516524L;
    private String api_url;

    private String content_type;

    /**
     * Held as the raw string; nothing here parses or checks it as a date.
     */
    private String created_at;

    private String download_url;

    /**
     * Typed as String, so any size comparison or arithmetic needs parsing by the caller.
     */
    private String file_ize;

    private String file_pointer;

    /**
     * 0 until setId runs.
     */
    private int id;

    /**
     * False until setProcessed(true) is called.
     */
    private boolean processed;

    private String resolution;

    private String thumbnail_url;

    private int uploader_id;

    /**
     * Independent of thumbnail_url; neither getter derives one value from the other.
     */
    private String preview_url;

    public String getApi_url() {
        return api_url;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getFile_ize() {
        return file_ize;
    }

    public String getFile_pointer() {
        return file_pointer;
    }

    public int getId() {
        return id;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getResolution() {
        return resolution;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public int getUploader_id() {
        return uploader_id;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setFile_ize(String file_ize) {
        this.file_ize = file_ize;
    }

    public void setFile_pointer(String file_pointer) {
        this.file_pointer = file_pointer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setUploader_id(int uploader_id) {
        this.uploader_id = uploader_id;
    }

}
