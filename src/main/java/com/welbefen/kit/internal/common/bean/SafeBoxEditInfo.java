/*
 * Holds the editable state of an item: the input text, an image path, a FileType, a file id and a
 * size. The fields are only set and read, with no validation or links between them.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;

import java.io.Serializable;

public class SafeBoxEditInfo implements Serializable {
    private String inputStr;
    private String imagePath;
    /**
     * May be null until setType is called. Callers that switch on it must check for null first.
     */
    private FileType type;
    private int fileId;
    /**
     * An int, so sizes above Integer.MAX_VALUE cannot be represented here.
     */
    private int fileSize;

    public int getFileId() {
        return fileId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getInputStr() {
        return inputStr;
    }

    public FileType getType() {
        return type;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public void setType(FileType type) {
        this.type = type;
    }
}
