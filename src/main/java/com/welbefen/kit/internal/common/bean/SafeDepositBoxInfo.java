/*
 * Describes one stored file: its id, size, name and two string locations. Each field is plain
 * state with a getter and a setter, and no checks happen on either side.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class SafeDepositBoxInfo implements Serializable{
    /**
     * Defaults to 0 until set, so a 0 cannot be told apart from an id that was never assigned.
     */
    private int boxfileid;
    private int fileSize;
    private String filename;
    private String prvUrl;
    private String dldfile;

    public int getBoxfileid() {
        return boxfileid;
    }

    public String getDldfile() {
        return dldfile;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFilename() {
        return filename;
    }

    public String getPrvUrl() {
        return prvUrl;
    }

    public void setBoxfileid(int boxfileid) {
        this.boxfileid = boxfileid;
    }

    public void setDldfile(String dldfile) {
        this.dldfile = dldfile;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setPrvUrl(String prvUrl) {
        this.prvUrl = prvUrl;
    }
}
