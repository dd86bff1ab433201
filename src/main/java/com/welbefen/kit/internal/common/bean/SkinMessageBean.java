/*
 * Stores the fields of one theme skin as strings, an int and a flag, each set and read through
 * plain getters and setters with no checks; strings start as null, type as zero and used as false.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A theme skin: its id, texts, images, the Android skin package and whether it is in use.
 */
public class SkinMessageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String themesId;
    private String name;
    private String description;
    private String uuid;
    private String coverImage;
    /**
     * Kept as text, so no date parsing or time-zone handling happens in this class.
     */
    private String timestamp;
    /**
     * A single string rather than a list; how several preview images are packed into it is up to
     * whoever fills it.
     */
    private String previewImages;
    private String sourcePkgAndroid;
    /**
     * Numeric kind of skin; the class gives its values no meaning.
     */
    private int type;
    /**
     * Changed only through setUsed; setting it on one skin does not touch any other
     * SkinMessageBean.
     */
    private boolean used;

    public String getThemesId() {
        return themesId;
    }

    public void setThemesId(String themesId) {
        this.themesId = themesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPreviewImages() {
        return previewImages;
    }

    public void setPreviewImages(String previewImages) {
        this.previewImages = previewImages;
    }

    public String getSourcePkgAndroid() {
        return sourcePkgAndroid;
    }

    public void setSourcePkgAndroid(String sourcePkgAndroid) {
        this.sourcePkgAndroid = sourcePkgAndroid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
