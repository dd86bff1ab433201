package com.welbefen.kit.mail.k9.mail;

import java.io.Serializable;

/**
 * A mail attachment handed to another screen: its name and saved path.
 */
public class MailAttachmentInfo implements Serializable {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
