/*
 * Holds one record of an opened file: its conversation and message ids, user, name, URLs, source
 * and open time, plus a long _id. It offers only getters and setters. The string constants offer
 * values for the chat type and origin, but no code here checks or applies them.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class FileOpenNote implements Serializable {


    /**
     * These three constants list the conversation types; setConversationType accepts any string.
     */
    public static final String CHAT_TYPE_SINGLE = "single";
    public static final String CHAT_TYPE_MULTI = "multi";
    public static final String CHAT_TYPE_OCU = "ocu";
    /**
     * These three constants list the origins; the setters accept any string.
     */
    public static final String ORIGIN_APP = "app";
    public static final String ORIGIN_CHAT = "chat";
    public static final String ORIGIN_CIRCLE = "circle";
    private String conversationType;
    private String conversationId;
    private String messageId;
    private String currentUserId;
    private String fileName;
    private String owaUrl;
    private String downloadUrl;
    private String localUrl;
    private String fileId;
    private String sourceName;
    private String sourceType;
    /**
     * The open time is raw text and is not parsed here.
     */
    private String openTime;
    /**
     * Defaults to 0 until set_id runs; the setter parameter is named id, not _id.
     */
    private long _id;
    public String getConversationId() {
        return conversationId;
    }

    public String getConversationType() {
        return conversationType;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getOwaUrl() {
        return owaUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public long get_id() {
        return this._id;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setOwaUrl(String owaUrl) {
        this.owaUrl = owaUrl;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void set_id(long id) {
        this._id = id;
    }
}
