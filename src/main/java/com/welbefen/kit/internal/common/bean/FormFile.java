/*
 * Holds one multipart file part: the field name, file name, raw bytes, content type and an
 * optional local path. The constructor fills all but the path, and the setters can replace any
 * field later.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A file sent in a multipart form: the form field name, the file name, its bytes and content type.
 */
public class FormFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The spelling filname is used as is by the field, getter, setter and constructor parameter.
     */
    private String filname;
    private byte[] data;
    private String contentType;
    /**
     * The constructor never sets this, so it stays null unless setFilePath is called.
     */
    private String filePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilname() {
        return filname;
    }

    public void setFilname(String filname) {
        this.filname = filname;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FormFile(String name, byte[] data, String filname, String contentType) {
        this.name = name;
        // The array reference is stored as given, not copied, so later changes to the caller's
        // array show through getData.
        this.data = data;
        this.filname = filname;
        this.contentType = contentType;
    }
}
