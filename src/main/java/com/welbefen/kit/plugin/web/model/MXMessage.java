/*
 * Carries one chat message between Gson JSON and Java. Every field is marked @Expose, so all of
 * them survive a Gson setup that skips fields without that annotation. Three fields use Java names
 * that differ from their JSON keys.
 */
package com.welbefen.kit.plugin.web.model;

import com.mx.google.gson.annotations.Expose;
import com.mx.google.gson.annotations.SerializedName;

public class MXMessage {
    /**
     * The JSON key "body" is read into and written from body_text.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("body")
    private String body_text;
    /**
     * The JSON key "message_type" maps to content_type.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("message_type")
    private String content_type;
    @Expose(serialize = true, deserialize = true)
    private String created_at;
    @Expose(serialize = true, deserialize = true)
    private String download_url;
    @Expose(serialize = true, deserialize = true)
    private int message_id;
    @Expose(serialize = true, deserialize = true)
    private int sender_id;
    /**
     * The JSON key "file_size" maps to size, which is a long so values beyond the int range fit.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("file_size")
    private long size;
    @Expose(serialize = true, deserialize = true)
    private String thumbnail_url;

    public String getBody_text() {
        return body_text;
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

    public int getMessage_id() {
        return message_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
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

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
