/*
 * Extends ConversationMessage with four string fields: a type tip, a type, a cloud file id and a
 * raw JSON string. It also defines two public string constants for cloud document types. Every
 * member is a plain getter or setter, and nothing here reads or parses the stored values.
 */
package com.welbefen.kit.internal.common.bean.im;

/**
 * 云盘文件
 */
public class GuiseConversationMessage extends ConversationMessage {


    private String guiseMessageTypeTip;
    private String guiseMessageType;
    private String cloudFileId;
    /**
     * Kept as an unparsed string; any structure inside it is left to callers.
     */
    private String wpsCloudFileJSON;

    public static final String CLOUD_DOC_TYPE = "yozo_cloud_doc";

    public static final String CLOUD_DOC_TYPE_WPS = "wps_cloud_doc";

    public String getGuiseMessageTypeTip() {
        return guiseMessageTypeTip;
    }

    public void setGuiseMessageTypeTip(String guiseMessageTypeTip) {
        this.guiseMessageTypeTip = guiseMessageTypeTip;
    }

    public String getGuiseMessageType() {
        return guiseMessageType;
    }

    public void setGuiseMessageType(String guiseMessageType) {
        this.guiseMessageType = guiseMessageType;
    }

    public String getCloudFileId() {
        return cloudFileId;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public String getWpsCloudFileJSON() {
        return wpsCloudFileJSON;
    }

    public void setWpsCloudFileJSON(String wpsCloudFileJSON) {
        this.wpsCloudFileJSON = wpsCloudFileJSON;
    }
}
