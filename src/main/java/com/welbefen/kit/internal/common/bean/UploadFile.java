/*
 * Describes one file to upload. It holds the File itself, the name and type, duration, an
 * original-image flag, resource and image address strings, a form id and a resolution array. The
 * constructors set only the file and optionally the name; everything else goes through setters.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;

import java.io.File;
import java.io.Serializable;

public class UploadFile implements Serializable {
    private static final long serialVersionUID = 8147467567907256005L;
    private File file;

    private String fileName;

    private FileType fileType;

    /**
     * Defaults to 0 when never set.
     */
    private int duration;

    /**
     * False unless setOriginal_image(true) is called.
     */
    private boolean original_image = false;

    private String resUrl;

    private String imageUris;

    private String imageThumbnailUris;

    private String formId;

    /**
     * Null until set. The array reference is stored and returned without copying, so changes made
     * by the caller or by a reader show up in this object.
     */
    private int[] resolution;

    public UploadFile(){}

    /**
     * Sets only the file. The name, type and other fields stay at their defaults.
     */
    public UploadFile(File file){
        this.file = file;
    }

    public UploadFile(String fileName,File file){
        // Delegates to the one-argument constructor first, so the file is assigned before the
        // name.
        this(file);
        this.fileName=fileName;
    }

    public int getDuration() {
        return duration;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public String getFormId() {
        return formId;
    }

    public String getImageThumbnailUris() {
        return imageThumbnailUris;
    }

    public String getImageUris() {
        return imageUris;
    }

    public String getResUrl() {
        return resUrl;
    }

    public int[] getResolution() {
        return resolution;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setImageThumbnailUris(String imageThumbnailUris) {
        this.imageThumbnailUris = imageThumbnailUris;
    }

    public void setImageUris(String imageUris) {
        this.imageUris = imageUris;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setResolution(int[] resolution) {
        this.resolution = resolution;
    }
}
