/*
 * Plain holder for one message shown with a person's name, avatar, brief, link name, body text,
 * times and type strings. It is not Serializable and carries no JSON annotations, so any mapping
 * relies on the property names as they stand. Every member is a direct getter or setter.
 */
package com.welbefen.kit.internal.common.bean.im;

public class PersonalMessageData {

    private String name;
    private String brief;
    private String linkName;
    /**
     * A string, so any ordering on it is textual, e.g. "10" sorts before "9".
     */
    private String localSortId;
    /**
     * The only primitive field; it reads 0 until set, while every other field reads null.
     */
    private int messageID;
    /**
     * Kept as text; nothing here parses or checks the format.
     */
    private String sendTime;
    private String bodyText;
    private String personalAvatarUrl;
    private String contentType;
    private String messageType;

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getLocalSortId() {
        return localSortId;
    }

    public void setLocalSortId(String localSortId) {
        this.localSortId = localSortId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPersonalAvatarUrl() {
        return personalAvatarUrl;
    }

    public void setPersonalAvatarUrl(String personalAvatarUrl) {
        this.personalAvatarUrl = personalAvatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
