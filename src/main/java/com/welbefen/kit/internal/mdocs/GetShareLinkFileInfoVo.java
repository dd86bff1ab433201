/*
 * fastjson data classes for a share-link lookup reply: an envelope with a code, a message and a
 * list of file entries, each holding the link, file id, drive id and file name. The JSONField
 * names fix the JSON keys, so renaming the Java fields does not change the wire format.
 */
package com.welbefen.kit.internal.mdocs;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GetShareLinkFileInfoVo {

    @JSONField(name = "code")
    private int code;

    /**
     * code and msg are kept exactly as parsed and nothing here checks them; data stays null when
     * the key is absent.
     */
    @JSONField(name = "data")
    private List<ShareLinkFile> data;

    @JSONField(name = "msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public List<ShareLinkFile> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<ShareLinkFile> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One resolved share link. CloudDocLinkHelper uses its fileId, driveId and fileName to build a
     * clickable file span.
     */
    public static class ShareLinkFile {

        @JSONField(name = "link")
        private String link;

        @JSONField(name = "fileId")
        private String fileId;

        @JSONField(name = "driveId")
        private String driveId;

        @JSONField(name = "fileName")
        private String fileName;

        public String getDriveId() {
            return driveId;
        }

        public void setDriveId(String driveId) {
            this.driveId = driveId;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
