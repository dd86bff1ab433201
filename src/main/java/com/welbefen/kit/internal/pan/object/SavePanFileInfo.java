/*
 * A serializable bean of four strings (file name, type, path and uniqueness) with plain getters
 * and setters, so it can be put into an Intent or a Bundle. No field is checked or derived; each
 * value is stored and returned as given.
 */
package com.welbefen.kit.internal.pan.object;

import java.io.Serializable;

public class SavePanFileInfo implements Serializable {

    private String fileName;
    private String fileType;
    private String filePath;
    private String uniqueness;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }
}
